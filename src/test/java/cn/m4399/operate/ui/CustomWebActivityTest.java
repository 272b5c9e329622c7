/*
 * Runs CustomWebActivity under Robolectric with a URL in the custom.web.url extra and checks its
 * web view, title, back handling, fragment restore and page-event listener. setUp starts the
 * activity through a controller kept in a field so that a test can recreate it. It also keeps the
 * WebView's shadow, whose history and goBack counter let the tests drive and observe navigation.
 * Page events are fired by calling the shadow's WebViewClient directly, as the shadow does not
 * fetch pages.
 */
package cn.m4399.operate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebFragmentListener;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomWebActivityTest {
    private static final String URL = "https://store.gameportal.example/game/40027";
    private ActivityController<CustomWebActivity> controller;
    private CustomWebActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // FtnnRes must be initialized before any view id is looked up by name.
        FtnnRes.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebActivity.class)
                .putExtra("custom.web.url", URL);
        controller = Robolectric.buildActivity(CustomWebActivity.class, intent).setup();
        activity = controller.get();
        web = shadowOf((WebView) activity.findViewById(FtnnRes.RId("web_view")));
    }

    @Test
    public void showsTheGivenUrlUnderTheStoreTitle() {
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(((WebView) activity.findViewById(FtnnRes.RId("web_view"))).getSettings().getJavaScriptEnabled());
        TextView title = (TextView) activity.findViewById(FtnnRes.RId("navigation_title"));
        // The title must be the game-store string, not anything taken from the page.
        assertEquals(FtnnRes.RStringStr("m4399_ope_game_store"), title.getText().toString());
    }

    @Test
    public void backGoesBackInHistoryThenFinishes() {
        // With two history entries goBack can succeed once: the back button steps back to URL and
        // the activity stays open.
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "/detail");
        activity.findViewById(FtnnRes.RId("web_back_button")).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With only the first entry left there is no history to go back to, so the back key
        // finishes the activity without another goBack.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneFragmentThatCloses() {
        // After recreation there must be exactly one fragment, so restoring state must not add a
        // second copy; with no history, its back handling finishes the activity.
        activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        CustomWebFragment fragment = (CustomWebFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.handleBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageEventsReachTheListener() {
        final List<String> events = new ArrayList<String>();
        // The fragment added when the activity started is the first one in the manager.
        CustomWebFragment fragment = (CustomWebFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.setWebFragmentListener(new WebFragmentListener() {
            @Override
            public void onPageStarted(CustomWebFragment f, WebView view, String url, android.graphics.Bitmap favicon) {
                events.add("started " + url);
            }

            @Override
            public void onPageFinished(CustomWebFragment f, WebView view, String url) {
                events.add("finished " + url);
            }
        });
        WebView view = (WebView) activity.findViewById(FtnnRes.RId("web_view"));
        web.getWebViewClient().onPageStarted(view, URL, null);
        web.getWebViewClient().onPageFinished(view, URL);
        // Both events must reach the listener in this order and with the same URL.
        assertEquals("[started " + URL + ", finished " + URL + "]", events.toString());
    }
}
