/*
 * Shows CommonDialog and UserInfoView in a Robolectric activity and checks their views and click
 * wiring. The show helper fills a DialogConfig with a fixed title and message plus the given
 * button texts, passes the right and left listeners to configure, and shows the dialog. Each
 * listener appends to clicks, so the order of calls can be read back from one string. FtnnRes is
 * initialized in setUp because every view is found by resource name.
 */
package cn.m4399.operate.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonWidgetsTest {
    private Activity activity;
    private final StringBuilder clicks = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FtnnRes.init(activity);
    }

    private CommonDialog show(CommonDialog.OnRightButtonListener right,
            CommonDialog.OnLeftButtonListener left, String... buttons) {
        CommonDialog.DialogConfig config = new CommonDialog.DialogConfig();
        config.title = "提示";
        config.message = "有新版本";
        // The number of texts picks the layout: two texts give both buttons, while one gives only
        // the right button.
        config.buttonTexts = buttons;
        CommonDialog dialog = new CommonDialog(activity);
        dialog.configure(config, right, left);
        dialog.show();
        return dialog;
    }

    private static Button button(CommonDialog dialog, String id) {
        return (Button) dialog.findViewById(FtnnRes.RId(id));
    }

    @Test
    public void twoButtonDialogCallsEachListener() {
        CommonDialog dialog = show(() -> clicks.append("right "), () -> clicks.append("left "), "取消", "确定");

        assertEquals("提示", ((TextView) dialog.findViewById(FtnnRes.RId("tv_dialog_title"))).getText().toString());
        // With the texts "取消" and "确定", the second text lands on the right button.
        assertEquals("确定", button(dialog, "btn_dialog_right").getText().toString());
        button(dialog, "btn_dialog_left").performClick();
        button(dialog, "btn_dialog_right").performClick();
        // Clicking left and then right must call each listener once, in that order.
        assertEquals("left right ", clicks.toString());
    }

    @Test
    public void oneButtonDialogShowsOnlyThatButton() {
        // No left listener and one text: the left button is hidden and the single text goes to the
        // right button.
        CommonDialog dialog = show(() -> clicks.append("right "), null, "知道了");

        assertEquals(View.GONE, button(dialog, "btn_dialog_left").getVisibility());
        assertEquals(View.VISIBLE, button(dialog, "btn_dialog_right").getVisibility());
        assertEquals("知道了", button(dialog, "btn_dialog_right").getText().toString());
        button(dialog, "btn_dialog_right").performClick();
        assertEquals("right ", clicks.toString());
    }

    @Test
    public void userInfoViewShowsTheIconOfEachAccountType() {
        UserInfoView view = new UserInfoView(activity, null);
        ImageView icon = (ImageView) view.findViewById(FtnnRes.RId("userinfo_account_type"));
        // Each pair is an account type and the drawable expected for it; an unmatched type such as
        // "163" gets the unknown-type icon. The type is passed as the assertion message to tell
        // which case failed.
        String[][] cases = {{"qq", "m4399_ope_account_type_qq"},
                {"weibo", "m4399_ope_account_type_sina_weibo"}, {"163", "m4399_ope_account_type_unknow"}};
        for (String[] c : cases) {
            view.setAccountType(c[0]);
            assertEquals(c[0], View.VISIBLE, icon.getVisibility());
            assertEquals(c[0], FtnnRes.RDrawable(c[1]), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The "4399" type hides the icon rather than showing one.
        view.setAccountType("4399");
        assertEquals(View.GONE, icon.getVisibility());
    }
}
