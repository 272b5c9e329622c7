/*
 * Checks what SessionManager.init puts into the device JSON after an OperateCenterConfig is built.
 * One test checks for the game key given to the builder together with the SDK version; the other
 * checks for the channel taken from the folder name under assets in the APK.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.m4399.operate.support.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    @Test
    public void channelIsTheApksFolderUnderAssets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OperateCenterConfig.Builder(activity).build();
        // Writes a temporary zip holding only an assets/ entry and an assets/channel7/ folder,
        // then points the package's sourceDir at it so init reads it as the installed APK.
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/"));
            zip.putNextEntry(new ZipEntry("assets/channel7/"));
        }
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        SessionManager.getInstance().init(activity);

        JSONObject device = new JSONObject(SessionManager.getInstance().getDeviceJson());
        // The expected channel is exactly the folder name, without the assets/ prefix or the
        // trailing slash.
        assertEquals("channel7", device.getString("CANAL_IDENTIFIER"));
    }
}
