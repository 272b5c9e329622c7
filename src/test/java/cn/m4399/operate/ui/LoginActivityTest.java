/*
 * Drives LoginActivity under Robolectric through web login and single sign-on and checks what
 * reaches the session, the account store and the listeners. setUp builds an online-game config,
 * clears any user, and registers listeners that count finishes and record user changes, so each
 * test reads finished and changed. Web login is replayed by hand. The page body is fetched from
 * the local OpenApiServer over HTTP, the callback page's finish is fired on the shadow
 * WebViewClient, and the body is passed straight to the LoginJsBridge the activity registered.
 * Single sign-on is entered by making the package manager resolve an OAuth intent before the
 * activity starts.
 */
package cn.m4399.operate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.webkit.WebView;

import apiserver.OpenApiServer;
import cn.m4399.operate.MainLooper;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateSdk;
import cn.m4399.operate.User;
import cn.m4399.operate.control.login.LoginJsBridge;
import cn.m4399.operate.support.AccountStore;
import cn.m4399.operate.support.ListenerHolder;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The login page URL only has to match what the activity loads; it is never fetched.
     */
    private static final String API = "http://sdk-api.example/openapi/";
    private OpenApiServer server;
    private LoginActivity activity;
    private int finished;
    private final List<String> changed = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        FtnnRes.init(RuntimeEnvironment.getApplication());
        new OperateCenterConfig.Builder(Robolectric.setupActivity(Activity.class))
                .setGameType(OperateCenterConfig.GAME_TYPE_ONLINE).build();
        SessionManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Clearing the user makes each test start logged out, which the user-change counts depend
        // on.
        SessionManager.getInstance().clearUser();
        ListenerHolder.getInstance().setLoginListener(new OperateSdk.OnFinishedListener() {
            public void onFinished() {
                finished++;
            }
        });
        ListenerHolder.getInstance().setUserListener(new OperateSdk.OnUserChangedListener() {
            public void onUserChanged(User user) {
                changed.add(user.toString());
            }
        });
        server = OpenApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the single sign-on test sets this property; clearing it here keeps it from reaching
        // other tests.
        System.clearProperty("sdk.api.base");
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("login_url", API + "oauth.html");
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Plays the login page: the form's answer, the callback page finishing, then its script. */
    private LoginJsBridge webLogin(String password) throws Exception {
        start();
        WebView view = (WebView) activity.findViewById(FtnnRes.RId("web_view"));
        ShadowWebView web = shadowOf(view);
        assertEquals(API + "oauth.html", web.getLastLoadedUrl());
        String body = callbackPage(password);
        // Finishing the callback page makes the activity load a URL whose script calls
        // parseLoginResponse on the page body. The shadow does not run that script, so the bridge
        // is called directly with the fetched body.
        web.getWebViewClient().onPageFinished(view, API + "oauth-callback.html");
        assertTrue(web.getLastLoadedUrl().contains("parseLoginResponse(document.body.innerHTML)"));
        LoginJsBridge bridge = (LoginJsBridge) web.getJavascriptInterface("LoginNativeInterface");
        bridge.parseLoginResponse(body);
        return bridge;
    }

    private String callbackPage(String password) throws Exception {
        // The \A delimiter makes the whole response one token; the username is fixed as testuser1
        // and only the password varies.
        return new Scanner(new URL(server.getBaseUrl() + "/openapi/oauth-callback.html?username=testuser1&password="
                + password).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private IntentForResult startSso() {
        // Registering a resolver for the OAuth action before start makes the activity go to single
        // sign-on. The intent it starts for a result is returned so that the test can answer it.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.m4399.gamecenter";
        app.activityInfo.name = "com.m4399.gamecenter.OAuthActivity";
        Intent oauth = new Intent("com.m4399.gamecenter.action.OAUTH");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(oauth, app);
        start();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void acceptedWebLoginStoresUserAndTellsTheGame() throws Exception {
        LoginJsBridge bridge = webLogin("pass1234");
        // A password the server accepts makes uid 100001 the session user and puts testuser1 first
        // in the store. It also fires one user change and one finish and closes the activity.
        assertEquals("100001", SessionManager.getInstance().getUserInfo().getUid());
        assertEquals("testuser1", AccountStore.getInstance().getAccounts()[0]);
        assertTrue(OperateSdk.getInstance().isLoggedIn());
        assertEquals(1, changed.size());
        assertTrue(changed.get(0).contains("100001"));
        assertEquals(1, finished);
        assertTrue(activity.isFinishing());

        // The same user again: finished again, but no user change.
        bridge.parseLoginResponse(callbackPage("pass1234"));
        assertEquals(1, changed.size());
        assertEquals(2, finished);
    }

    @Test
    public void failedOrClosedWebLoginStaysLoggedOutButFinishes() throws Exception {
        LoginJsBridge bridge = webLogin("wrong");
        assertEquals(1, finished);
        // A body that is not JSON still counts as a finished login, without signing in.
        bridge.parseLoginResponse("<html><body>{not json}</body></html>");
        assertEquals(2, finished);

        start();
        // Closing a fresh login screen with the back key also reports a finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(3, finished);
        assertTrue(activity.isFinishing());
        assertFalse(OperateSdk.getInstance().isLoggedIn());
        assertTrue(changed.isEmpty());
    }

    @Test
    public void singleSignOnWithKnownRefreshTokenLogsIn() throws Exception {
        IntentForResult sso = startSso();
        // The API base is set only after the activity has started, and before the result that
        // triggers the token request.
        System.setProperty("sdk.api.base", server.getBaseUrl());
        // The result carries the refresh token, the uid as a long and the account type. The login
        // it triggers completes asynchronously, hence the wait on finished.
        shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_OK, new Intent()
                .putExtra("refresh_token", "rt-100002-8a4d1e3f").putExtra("uid", 100002L).putExtra("account_type", "4399"));
        MainLooper.waitFor(() -> finished > 0, 5000);
        assertEquals("100002", SessionManager.getInstance().getUserInfo().getUid());
        assertTrue(OperateSdk.getInstance().isLoggedIn());
        assertEquals(1, changed.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledSingleSignOnFails() {
        IntentForResult sso = startSso();
        // During single sign-on the back key is not consumed. The cancelled result with no data
        // then brings the finish count to exactly one and closes the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_CANCELED, null);
        assertFalse(OperateSdk.getInstance().isLoggedIn());
        assertEquals(1, finished);
        assertTrue(activity.isFinishing());
    }
}
