/*
 * Stand-in for the HTTP client that the maker's separate recharge SDK repackages; no registry
 * serves that copy, so this is the served android-async-http client of the same name. One
 * setting: when the system property sdk.api.base is set (e.g. http://127.0.0.1:8080), every
 * request goes to that base in place of its URL's scheme, host and port; path and query stay.
 */
package cn.m4399.recharge.thirdparty.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
            HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
            Context context) {
        String base = System.getProperty("sdk.api.base");
        if (base != null && base.length() > 0 && uriRequest instanceof HttpRequestBase) {
            URI uri = uriRequest.getURI();
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            ((HttpRequestBase) uriRequest).setURI(URI.create(base.replaceAll("/+$", "")
                    + uri.getRawPath() + query));
        }
        return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }
}
