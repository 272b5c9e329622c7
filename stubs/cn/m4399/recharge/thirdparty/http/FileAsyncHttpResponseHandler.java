/*
 * Stand-in for the file response handler that the maker's separate recharge SDK repackages: the
 * served android-async-http class of the same name.
 */
package cn.m4399.recharge.thirdparty.http;

import java.io.File;

public abstract class FileAsyncHttpResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {

    public FileAsyncHttpResponseHandler(File file) {
        super(file);
    }
}
