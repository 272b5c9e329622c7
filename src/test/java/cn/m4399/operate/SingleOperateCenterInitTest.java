/*
 * Runs SDK initialisation against a local API server and checks which server config arrives: the
 * one for the configured game key, or the cached config when the server gives none. Each test gets
 * a fresh server and Activity, with sdk.api.base set to the server for the test's requests and
 * cleared afterwards.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.OpenApiServer;
import cn.m4399.operate.control.init.SdkInitializer;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.support.SessionManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleOperateCenterInitTest {
    private OpenApiServer server;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        server = OpenApiServer.start(0);
        System.setProperty("sdk.api.base", server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty("sdk.api.base");
        server.stop();
    }

    @Test
    public void initAppliesTheServerConfig() throws Exception {
        new OperateCenterConfig.Builder(activity).setGameKey("40028").build();
        SingleOperateCenter.getInstance().init(activity, null);
        SessionManager session = SessionManager.getInstance();
        // waitFor's result is ignored; if the client id never arrives within 5 s, the assertEquals
        // below reports the failure.
        MainLooper.waitFor(() -> "1765800028".equals(session.getGameInfo().getClientId()), 5000);

        assertEquals("1765800028", session.getGameInfo().getClientId());
        assertEquals("https://store.gameportal.example/game/40028", session.getGameStoreUrl());
        assertTrue(session.getGameInfo().isEnabledFlag());
    }

    @Test
    public void unknownGameKeyHandsOnTheCachedConfig() throws Exception {
        // The first fetch, with a known key, must succeed so that a config is cached; the unknown
        // key then gets that same client id back.
        assertEquals("1765800027", fetchConfig("40027").getString("client_id"));
        assertEquals("1765800027", fetchConfig("99999").getString("client_id"));

        // Code 100 without a result object: the cached config too.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            byte[] body = "{\"code\":\"100\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        System.setProperty("sdk.api.base", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            assertEquals("1765800027", fetchConfig("40027").getString("client_id"));
        } finally {
            // Stopped in finally with no delay, so the server closes even when the assertion
            // fails; @After clears the property it replaced.
            bare.stop(0);
        }
    }

    private JSONObject fetchConfig(String gameKey) throws Exception {
        new OperateCenterConfig.Builder(activity).setGameKey(gameKey).build();
        SessionManager.getInstance().init(activity);
        final List<JSONObject> configs = new ArrayList<JSONObject>();
        new SdkInitializer(activity).start(new Callbacks.OnJsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                configs.add(response);
            }
        });
        MainLooper.waitFor(() -> !configs.isEmpty(), 5000);
        // When no config arrives within 5 s, the list stays empty and get(0) throws, which fails
        // the test.
        return configs.get(0);
    }
}
