/*
 * Turns the login page's response body into a login result. It cuts out the JSON object, and only
 * a code of "100" together with a result object becomes an OnlineUser dispatched as success;
 * anything else is dispatched as failure.
 */
package cn.m4399.operate.control.login;

import android.webkit.JavascriptInterface;

import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.support.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面回调的JS接口，以"LoginNativeInterface"注册到登录页面。
 */
public class LoginJsBridge {

    /**
     * Takes the JSON object in the page's body, from its first "{" to its last "}".
     */
    @JavascriptInterface
    public void parseLoginResponse(String body) {
        int start = body == null ? -1 : body.indexOf('{');
        int end = body == null ? -1 : body.lastIndexOf('}');
        // A null body, or one with no '{' before a '}', skips parsing and falls through to the
        // failure dispatch; for x{"a":1}y the substring is {"a":1}.
        if (start >= 0 && end > start) {
            try {
                JSONObject response = new JSONObject(body.substring(start, end + 1));
                JSONObject result = response.optJSONObject("result");
                // optString gives "" for a missing code and turns a numeric 100 into "100", so
                // both string and number codes match.
                if ("100".equals(response.optString("code")) && result != null) {
                    OnlineUser user = new OnlineUser(result,
                            SessionManager.getInstance().getUserInfo().getServerSerial());
                    LoginResultDispatcher.dispatch(true, 16, user);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LoginResultDispatcher.dispatch(false, 19, null);
    }
}
