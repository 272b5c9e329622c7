/*
 * Stand-in for the request parameters that the maker's separate recharge SDK repackages: the
 * served android-async-http class of the same name.
 */
package cn.m4399.recharge.thirdparty.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
