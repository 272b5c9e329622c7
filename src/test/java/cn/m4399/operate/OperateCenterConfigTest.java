package cn.m4399.operate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.m4399.operate.support.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperateCenterConfigTest {

    @Test
    public void builtGameKeyReachesTheDeviceJson() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OperateCenterConfig.Builder(activity).setGameKey("40029").build();
        SessionManager.getInstance().init(activity);

        JSONObject device = new JSONObject(SessionManager.getInstance().getDeviceJson());
        assertEquals("40029", device.getString("GAME_KEY"));
        assertEquals(OperateSdk.getVersion(), device.getString("SDK_VERSION"));
    }
}
