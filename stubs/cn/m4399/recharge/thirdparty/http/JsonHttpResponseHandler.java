/*
 * Stand-in for the JSON response handler that the maker's separate recharge SDK repackages: the
 * served android-async-http class of the same name.
 */
package cn.m4399.recharge.thirdparty.http;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
