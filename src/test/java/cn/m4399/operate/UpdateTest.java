/*
 * Checks the update flow of SingleOperateCenter: a manual version check, the APK download with its
 * MD5 test and install intent, cancelling through UpdateManager.destroy, and the automatic update
 * dialog shown on init. The local OpenApiServer answers per game key, so each case picks a key.
 * The helpers check and update turn the asynchronous callbacks into values the test can read after
 * MainLooper.waitFor. UpdateManager is destroyed in both setUp and tearDown, so a download left
 * running by one test cannot report into the next. Started activities are read from the shadow
 * application, where the install intent lands.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import apiserver.OpenApiServer;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.model.ApkCheckResult;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.support.MessageTable;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private OpenApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = OpenApiServer.start(0);
        // The server's base URL goes into the sdk.api.base system property, and tearDown clears it
        // after each test.
        System.setProperty("sdk.api.base", server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FtnnRes.init(activity);
        UpdateManager.destroy();
    }

    @After
    public void tearDown() {
        UpdateManager.destroy();
        System.clearProperty("sdk.api.base");
        server.stop();
    }

    private static ShadowApplication app() {
        // Started activities are recorded on the application's shadow; getNextStartedActivity
        // consumes the entry it returns, while peekNextStartedActivity leaves it in place.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** {result, failMsg} of a manual check for the game key */
    private Object[] check(String key) throws Exception {
        // Rebuilding the config with a new key and re-initializing the session lets one test check
        // several keys in a row; the enabled flag is turned off before each manual check.
        new OperateCenterConfig.Builder(activity).setGameKey(key).build();
        SessionManager.getInstance().init(activity);
        SessionManager.getInstance().getGameInfo().setEnabledFlag(false);
        // A lambda cannot assign locals, so the callback writes the result and the message into
        // this two-slot array. The wait ends once a result arrives, and the test fails if none
        // comes within 5000 ms.
        Object[] reply = new Object[2];
        SingleOperateCenter.getInstance().checkUpdateApk(activity, (result, failMsg) -> {
            reply[0] = result;
            reply[1] = failMsg;
        });
        assertTrue(MainLooper.waitFor(() -> reply[0] != null, 5000));
        return reply;
    }

    /** callbacks in order: "start", "rate/total", then the File or the fail code */
    private List<Object> update(GameUpgradeInfo info, boolean destroy) throws Exception {
        // "start" and the progress events are Strings, while the end of a download is a File or an
        // Integer code, so the wait below stops only at that last event.
        List<Object> events = new ArrayList<>();
        SingleOperateCenter.getInstance().doUpdate(activity, info, new Callbacks.OnUpdateListener() {
            public void onUpdateStart() { events.add("start"); }
            public boolean onUpdateSuccess(File f) { events.add(f); return true; }
            public void onUpdateProgress(long rate, long total) { events.add(rate + "/" + total); }
            public void onUpdateFail(int code) { events.add(code); }
        });
        // Destroying right after doUpdate cancels the download. The shorter 1000 ms wait then
        // times out and its result is ignored, so the caller gets whatever events arrived, which
        // destroyedDownloadReportsNothing expects to be none.
        if (destroy) {
            UpdateManager.destroy();
        }
        MainLooper.waitFor(() -> !events.isEmpty() && !(events.get(events.size() - 1) instanceof String), destroy ? 1000 : 5000);
        return events;
    }

    @Test
    public void checkFindsNewerVersionNoneOrServerError() throws Exception {
        // Key 40027 needs an update to version code 2, 40029 needs none, and 99999 makes the check
        // fail. Only the failure carries a message, MessageTable entry 53; the success cases give
        // an empty string.
        Object[] r = check("40027");
        assertEquals(ApkCheckResult.APK_CHECK_SUCCESS_NEED_UPDATE, ((ApkCheckResult) r[0]).getCode());
        assertEquals(2, ((ApkCheckResult) r[0]).getNewApkInfo().getVersionCode());
        assertEquals("", r[1]);
        r = check("40029");
        assertEquals(ApkCheckResult.APK_CHECK_SUCCESS_NOT_NEED_UPDATE, ((ApkCheckResult) r[0]).getCode());
        assertEquals("", r[1]);
        r = check("99999");
        assertEquals(ApkCheckResult.APK_CHECK_ERROR, ((ApkCheckResult) r[0]).getCode());
        assertEquals(MessageTable.messages.get(53), r[1]);
    }

    @Test
    public void downloadFailsOnWrongMd5AndInstallsOnMatch() throws Exception {
        GameUpgradeInfo info = ((ApkCheckResult) check("40027")[0]).getNewApkInfo();
        String md5 = info.getMd5File_Apk();
        // A wrong MD5 ends the download with code 54 and no install intent; the real value is kept
        // so the retry below can use it.
        info.setMd5File_Apk("0");
        List<Object> events = update(info, false);
        assertEquals(54, events.get(events.size() - 1));
        assertNull(app().getNextStartedActivity());

        info.setMd5File_Apk(md5);
        events = update(info, false);
        // The expected bytes are read from a path relative to the directory the tests run in.
        byte[] served = Files.readAllBytes(Paths.get("stubs/apiserver/game-40027-v2.apk"));
        File file = (File) events.get(events.size() - 1);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals("start", events.get(0));
        // A progress event with rate equal to total must have been reported, for example
        // "1024/1024" for a 1024-byte file.
        assertTrue(events.contains(served.length + "/" + served.length));
        // The install intent views the downloaded file's URI with the APK package MIME type.
        Intent intent = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void destroyedDownloadReportsNothing() throws Exception {
        GameUpgradeInfo info = ((ApkCheckResult) check("40027")[0]).getNewApkInfo();
        // Not even "start" may arrive once the manager is destroyed straight after doUpdate.
        assertTrue(update(info, true).isEmpty());
    }

    @Test
    public void autoUpdateDialogOnlyWithFlagOnAndUpdateNowDownloads() throws Exception {
        new OperateCenterConfig.Builder(activity).setGameKey("40027").build();
        // forumId is set to -1 so the wait below can tell when init has refreshed the game info,
        // which for key 40027 brings 27.
        SessionManager.getInstance().getGameInfo().setForumId(-1);
        SingleOperateCenter.getInstance().init(activity, null);
        assertTrue(MainLooper.waitFor(() -> SessionManager.getInstance().getGameInfo().getForumId() == 27, 5000));
        // Key 40027 must show no dialog within 500 ms; key 40028 then shows one whose title is the
        // new version name.
        assertFalse(MainLooper.waitFor(() -> ShadowDialog.getLatestDialog() != null, 500));

        new OperateCenterConfig.Builder(activity).setGameKey("40028").build();
        SingleOperateCenter.getInstance().init(activity, null);
        assertTrue(MainLooper.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.0.0", ((TextView) dialog.findViewById(FtnnRes.RId("tv_dialog_title"))).getText().toString());
        Button now = dialog.findViewById(FtnnRes.RId("btn_dialog_right"));
        assertEquals("立即更新", now.getText().toString());
        // Clicking the right button starts the download, and the install intent's path must name
        // the APK served for key 40028.
        now.performClick();
        assertTrue(MainLooper.waitFor(() -> app().peekNextStartedActivity() != null, 5000));
        assertTrue(app().getNextStartedActivity().getData().getPath().endsWith("/game-40028-v2.apk"));
    }
}
