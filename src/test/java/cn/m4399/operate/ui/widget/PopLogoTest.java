/*
 * Checks the floating logo SDKPopContentView: a tap toggles the popup menu, a drag moves the logo
 * and snaps it to an edge, the icon goes silent after collapsing, and a menu entry opens the store
 * page. setUp builds a config with logo style two and initializes the session, whose device size
 * the drag test reads. It then inflates the pop layout and installs a callback that records the
 * expand state and the last reported position in fields. The main looper is idled after
 * setContentView so the logo is laid out before the tests read its size. The popup is always taken
 * as the latest PopupWindow of the shadow application.
 */
package cn.m4399.operate.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopLogoTest {
    private Activity activity;
    private SDKPopContentView pop;
    private ImageView logo;
    private String state = "";
    private int lastX = -1, lastY = -1;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FtnnRes.init(activity);
        // Style two is what makes the m4399_ope_pop_logo_two_normal drawable appear in the
        // assertions below.
        new OperateCenterConfig.Builder(activity).setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_TWO).build();
        SessionManager.getInstance().init(activity);
        pop = (SDKPopContentView) LayoutInflater.from(activity).inflate(FtnnRes.RLayout("m4399_ope_pop_logo"), null);
        pop.setCallback(new LogoCallback() {
            public void onLogoCollapsed() { state = "collapsed"; }
            public void onLogoExpanded() { state = "expanded"; }
            public void updateLogoPosition(int x, int y, int screenSide, int index) { lastX = x; lastY = y; }
        });
        activity.setContentView(pop);
        ShadowLooper.idleMainLooper();
        logo = (ImageView) pop.findViewById(FtnnRes.RId("pop_window_logo"));
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private int drawable() {
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    /**
     * Events are built with downTime 0 and the current uptime, and they are dispatched to the
     * whole content view rather than to the logo.
     */
    private void touch(int action, int x, int y) {
        pop.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void tapExpandsWithThePopupBesideTheLogoAndSecondTapCollapses() {
        assertEquals(FtnnRes.RDrawable("m4399_ope_pop_logo_two_normal"), drawable());
        logo.performClick();
        assertEquals("expanded", state);
        assertTrue(popup().isShowing());
        // On the left edge the menu opens to the logo's right.
        assertEquals(logo.getWidth(), ((WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams()).x);

        logo.performClick();
        assertEquals("collapsed", state);
        assertFalse(popup().isShowing());
    }

    @Test
    public void dragEndingOnTheRightHalfSnapsToTheRightEdge() {
        int width = SessionManager.getInstance().getDeviceInfo().getWidth();
        int height = SessionManager.getInstance().getDeviceInfo().getHeight();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Two identical moves are sent; after them the logo is centred on the finger. For example,
        // a 720 px width and a 96 px logo give lastX = 540 - 48 = 492.
        touch(MotionEvent.ACTION_MOVE, width * 3 / 4, height / 2);
        touch(MotionEvent.ACTION_MOVE, width * 3 / 4, height / 2);
        assertEquals(width * 3 / 4 - logo.getWidth() / 2, lastX);
        touch(MotionEvent.ACTION_UP, width * 3 / 4, height / 2);

        // Releasing right of the middle puts the logo's right side at or past the screen edge,
        // while y stays centred on the finger and the logo ends collapsed.
        assertTrue(lastX + logo.getWidth() >= width);
        assertEquals(height / 2 - logo.getHeight() / 2, lastY);
        assertEquals("collapsed", state);
    }

    @Test
    public void logoGoesSilentThreeSecondsAfterCollapsing() {
        // Two taps expand and then collapse the logo. The normal icon stays until 3 seconds of
        // looper time have passed, and then the hide icon is shown.
        logo.performClick();
        logo.performClick();
        assertEquals(FtnnRes.RDrawable("m4399_ope_pop_logo_two_normal"), drawable());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(FtnnRes.RDrawable("m4399_ope_pop_logo_hide"), drawable());
    }

    @Test
    public void popupEntryOpensTheGameStore() {
        // The store URL set on the session must be passed to CustomWebActivity in its
        // custom.web.url extra, and choosing the entry also closes the popup.
        SessionManager.getInstance().setGameStoreUrl("http://m.example.test/store");
        logo.performClick();
        popup().getContentView().findViewById(FtnnRes.RId("pop_menu_game_store")).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://m.example.test/store", started.getStringExtra("custom.web.url"));
        assertFalse(popup().isShowing());
    }
}
