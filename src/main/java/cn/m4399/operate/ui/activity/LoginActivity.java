/*
 * Signs a user in by one of two routes and reports the outcome to LoginResultDispatcher before
 * finishing. If any app answers the OAUTH action, that app is launched for a result, and the
 * returned refresh token is exchanged by an HTTP POST for the profile, which becomes an
 * OnlineUser. Otherwise a web login page loads in a CustomWebFragment with a JavaScript bridge.
 * When the callback URL finishes loading, the bridge is asked to parse the page body and the
 * activity finishes. The codes sent are 16 for success, 17 for a failed exchange and 18 for a
 * cancel, close or unusable result.
 */
package cn.m4399.operate.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.login.LoginJsBridge;
import cn.m4399.operate.control.login.LoginResultDispatcher;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebFragmentListener;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

    private CustomWebFragment webFragment;

    private String loginUrl;

    private MyProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so all of this
        // runs before either route.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        setRequestedOrientation(OperateCenterConfig.getConfig().getOrientation());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Query SSO Login
        Intent ssoIntent = new Intent("com.m4399.gamecenter.action.OAUTH");
        List<ResolveInfo> ssoList = getPackageManager().queryIntentActivities(ssoIntent, PackageManager.GET_INTENT_FILTERS);

        // No matching app means the web route; one or more means SSO.
        if (ssoList.size() == 0) {
            FtnnLog.i("LoginActivity", "OAuth2 Login...");
            setContentView(FtnnRes.RLayout("m4399_ope_activity_login"));

            loginUrl = getIntent().getStringExtra("login_url");
            setupWebLogin();
        } else {
            FtnnLog.i("LoginActivity", "SSO Login...");
            FtnnLog.d("LoginActivity", "CLIENT_ID:" + SessionManager.getInstance().getGameInfo().getClientId());

            // The SSO app receives the game's client id and answers through onActivityResult.
            ssoIntent.putExtra("client_id", SessionManager.getInstance().getGameInfo().getClientId());

            // THE LAUNCH OF SSO WILL GO TO onActivityResult()
            startActivityForResult(ssoIntent, 0);
        }
    }

    /**
     * Only one request (code 0) is ever started, so requestCode is not checked. A cancel, a
     * missing data intent or any other result code all map to code 18.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            finishWithResult(false, 18, null);
            // RESULT_OK = -1
        }
        else if(resultCode == RESULT_OK) {
            FtnnLog.d("LoginActivity", "RESULT_CODE:RESULT_OK");

            if(data != null)
            {
                // Only whether a token is present is logged, never its value.
                FtnnLog.d("LoginActivity", "REFRESH_TOKEN:" + (data.getStringExtra("refresh_token") == null ? "null" : "***"));
                FtnnLog.d("LoginActivity", "ACCOUNT_TYPE:" + data.getStringExtra("account_type"));

                String refreshToken =  data.getStringExtra("refresh_token");
                String accountType = data.getStringExtra("account_type");
                // The long uid extra becomes text; for example 12345 gives "12345", and a missing
                // extra gives "0".
                requestSsoInfo(refreshToken, data.getLongExtra("uid", 0) + "", accountType);
            }
            else {
                FtnnLog.d("LoginActivity", "RESULT_DATA:NULL");
                finishWithResult(false, 18, null);
            }
        }
        else {
            FtnnLog.d("LoginActivity", "RESULT_CODE:OTHER");
            finishWithResult(false, 18, null);
        }
    }

    private void requestSsoInfo(String refreshToken, String uid, final String accountType) {
        // The activity is hidden while the exchange runs, and the progress dialog stands in for
        // it.
        setVisible(false);

        // The field is assigned before post, so onStart and onFinish below always find a dialog.
        progressDialog = MyProgressDialog.create(this,
                FtnnRes.RStringStr("m4399_ope_loading_page"));

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("refresh_token", refreshToken);
        String device = SessionManager.getInstance().getDeviceJsonWithUid(uid);
        params.add("device", device);

        String requestUrl = "https://sdk-api.example/openapi/oauth-getInfoByRefresh.html";

        FtnnLog.v("LoginActivity", "SSO LOGIN GETINFO PARAMS: device=" + device);
        FtnnLog.v("LoginActivity", "SSO LOGIN GETINFO URL: " + requestUrl);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FtnnLog.d("LoginActivity", "SSO LOGIN SUCCESS RESULT: code=" + response.optString("code"));

                String code = response.optString("code");

                // Only "100" counts as success; any other code, including a missing one read as
                // "", gives 17.
                if (code.equals("100")) {
                    // The current session's server serial carries over. The constructor saves
                    // properties at once, and setAccountType then replaces the stored account type
                    // with the SSO value. It needs a non-null account_type extra.
                    OnlineUser user
                            = new OnlineUser(response.optJSONObject("result"),
                            SessionManager.getInstance().getUserInfo().getServerSerial());

                    user.setAccountType(accountType);
                    finishWithResult(true, 16, user);
                } else {
                    // Refresh the token failed.
                    finishWithResult(false, 17, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FtnnLog.d("LoginActivity", "SSO LOGIN FAILURE RESULT: "+responseString);

                // HTTP or network failure is reported the same way as a rejected token.
                finishWithResult(false, 17, null);
            }

            @Override
            public void onStart() {
                progressDialog.showDialog();
                super.onStart();
            }

            @Override
            public void onFinish() {
                progressDialog.hideDialog();
                super.onFinish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webFragment is only set on the web route, so on the SSO route back does nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
            webFragment.handleBackPressed();
        }

        return false;
    }

    private void setupWebLogin() {
        // The fragment comes from the layout inflated in onCreate, so this must run after that
        // setContentView.
        webFragment =
                (CustomWebFragment) getSupportFragmentManager()
                        .findFragmentById(FtnnRes.RId("login_webview"));
        webFragment.setTitle(FtnnRes.RStringStr("m4399_ope_login_title"));
        webFragment.setBackButtonText(FtnnRes.RStringStr("m4399_ope_back"));
        webFragment
                .addJavascriptInterface(new LoginJsBridge(), "LoginNativeInterface");
        webFragment.setWebFragmentListener(webCallback);
        webFragment.loadUrl(loginUrl);
    }

    private WebFragmentListener webCallback = new WebFragmentListener() {

        @Override
        public void onPageStarted(CustomWebFragment f, WebView view, String url,
                Bitmap favicon) {
            // contains() matches the callback URL even with a query string appended, and the
            // activity is hidden while that page loads.
            if (url.contains("http://sdk-api.example/openapi/oauth-callback.html")) {
                // when page began loading, hide this Activity
                f.getActivity().setVisible(false);
            }

            super.onPageStarted(f, view, url, favicon);
        }

        @Override
        public void onPageFinished(CustomWebFragment f,
                WebView view,
                String url) {
            if (url.contains("http://sdk-api.example/openapi/oauth-callback.html")) {
                FtnnLog.d("LoginActivity", "onPageFinished:Finish URL=" + url);
                // Handle the login result for login response parse.
                view.loadUrl("javascript:window.LoginNativeInterface.parseLoginResponse(document.body.innerHTML);");

                // finish this activity
                finish();
            }

            super.onPageFinished(f, view, url);
        }

        @Override
        public void onClose(CustomWebFragment f) {
            // Closing the web page counts as a cancel and sends code 18.
            finishWithResult(false, 18, null);
        }
    };

    private void finishWithResult(boolean loginSucceeded, int resultCode, OnlineUser data) {
        // Dispatch runs before finish, so each SSO outcome and web close is reported before the
        // activity ends.
        LoginResultDispatcher.dispatch(loginSucceeded, resultCode, data);
        finish();
    }
}
