/*
 * Checks the upgrade endpoint for a newer version, then downloads, verifies and installs the APK,
 * all through one process-wide instance. A check posts the device JSON and version code and turns
 * each outcome into an ApkCheckResult plus a fail message. init() runs such a check itself and
 * offers the dialog, whose confirm button calls setUpgradeInfo, setOnUpdateListener and
 * startUpdate in that order. Callers driving the download themselves must likewise set the upgrade
 * info and the update listener before startUpdate. Every callback first asks isCurrent(), which is
 * how destroy() silences requests already in flight.
 */
package cn.m4399.operate.control.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.model.ApkCheckResult;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.support.MessageTable;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.operate.ui.widget.CommonDialog;
import cn.m4399.operate.util.FileHash;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.FileAsyncHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 更新管理器：检查新版本，下载并校验APK后调起系统安装；服务器开启自动更新时弹窗提示更新。
 * 回调都在主线程；destroy()之后，旧实例不再回调。
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final String UPGRADE_URL = "https://api.gameportal.example/openapi/game-upgrade.html";

    private static UpdateManager instance;

    /**
     * The application context is taken in the constructor, so the long-lived singleton holds no
     * Activity; the same context tags every request, which is what destroy() cancels by.
     */
    private final Context context;
    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Read only by checkUpdate(); it stays null until setOnCheckFinishedListener is called.
     */
    private Callbacks.OnCheckFinishedListener checkListener;
    private GameUpgradeInfo upgradeInfo;
    private Callbacks.OnUpdateListener updateListener;

    /**
     * 自动更新时使用：下载校验成功后直接安装。
     */
    private final Callbacks.OnUpdateListener autoUpdateListener = new Callbacks.OnUpdateListener() {
        @Override
        public void onUpdateStart() {
        }

        @Override
        public boolean onUpdateSuccess(File updateFile) {
            // Returning true is what makes startUpdate install the verified file.
            return true;
        }

        @Override
        public void onUpdateProgress(long rate, long total) {
        }

        @Override
        public void onUpdateFail(int errCode) {
            FtnnLog.e(TAG, "Auto update failed: " + MessageTable.messages.get(errCode));
        }
    };

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; later calls return the same instance whatever context
     * they pass, until destroy() clears it.
     */
    public static UpdateManager getInstance(Context context) {
        synchronized (UpdateManager.class) {
            if (instance == null) {
                instance = new UpdateManager(context);
            }
        }
        return instance;
    }

    /**
     * 释放实例并取消进行中的请求
     */
    public static void destroy() {
        synchronized (UpdateManager.class) {
            if (instance != null) {
                // Cancels the requests sent with this instance's context. Clearing instance
                // afterwards makes isCurrent() false for any callback still queued, and the next
                // getInstance builds a fresh manager.
                instance.client.cancelRequests(instance.context, true);
            }
            instance = null;
        }
    }

    /**
     * 服务器开启自动更新时检查更新，有新版本则弹窗提示
     */
    public void init(final Activity activity) {
        // When the game info's enabled flag is off, no check is made and no dialog appears.
        if (!SessionManager.getInstance().getGameInfo().isEnabledFlag()) {
            return;
        }
        check(new Callbacks.OnCheckFinishedListener() {
            @Override
            public void onCheckResponse(ApkCheckResult result, String failMsg) {
                // Only the need-update code opens the dialog; error and up-to-date results are
                // dropped here.
                if (result.getCode() == ApkCheckResult.APK_CHECK_SUCCESS_NEED_UPDATE) {
                    showUpdateDialog(activity, result.getNewApkInfo());
                }
            }
        });
    }

    public void setOnCheckFinishedListener(Callbacks.OnCheckFinishedListener listener) {
        checkListener = listener;
    }

    public void checkUpdate() {
        check(checkListener);
    }

    public void setUpgradeInfo(GameUpgradeInfo info) {
        upgradeInfo = info;
    }

    public void setOnUpdateListener(Callbacks.OnUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * 下载upgradeInfo的APK到应用自己的目录，校验MD5，onUpdateSuccess返回true时调起安装
     */
    public void startUpdate() {
        // The fields are copied into finals, so a later setUpgradeInfo or setOnUpdateListener does
        // not change a download that has already started.
        final GameUpgradeInfo info = upgradeInfo;
        final Callbacks.OnUpdateListener listener = updateListener;
        String url = info.getDownApkUrl();
        // Saves into the app's external files directory, or into its internal files directory when
        // the external one is null. The file is named after the URL's last path segment, so a path
        // ending in /dl/game-2.apk gives game-2.apk.
        File dir = context.getExternalFilesDir(null);
        File target = new File(dir != null ? dir : context.getFilesDir(), Uri.parse(url).getLastPathSegment());
        client.get(context, url, new FileAsyncHttpResponseHandler(target) {

            @Override
            public void onStart() {
                if (isCurrent()) {
                    listener.onUpdateStart();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (isCurrent()) {
                    listener.onUpdateProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (!isCurrent()) {
                    return;
                }
                // A mismatch fails with 54, and so does a null hash from an unreadable file. The
                // expected hash is compared case-insensitively against the lower-case hex.
                if (!info.getMd5File_Apk().equalsIgnoreCase(FileHash.md5(file))) {
                    listener.onUpdateFail(54);
                } else if (listener.onUpdateSuccess(file)) {
                    install(file);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (isCurrent()) {
                    // A network failure reports the same 54 as a hash mismatch.
                    listener.onUpdateFail(54);
                }
            }
        });
    }

    /**
     * 失败信息：检查成功为空，服务器返回错误为53，请求失败为-2
     */
    private void check(final Callbacks.OnCheckFinishedListener listener) {
        RequestParams params = new RequestParams();
        params.put("device", SessionManager.getInstance().getDeviceJson());
        params.put("versioncode", SessionManager.getInstance().getGameInfo().getVersionCode());
        client.post(context, UPGRADE_URL, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ApkCheckResult result;
                try {
                    result = new ApkCheckResult(response);
                } catch (RuntimeException e) {
                    // 回复为空，或code缺失、不是数字
                    result = errorResult();
                }
                // A parsed response carrying the error code gets message 53; every other code,
                // whether it needs an update or not, comes with an empty message.
                boolean failed = result.getCode() == ApkCheckResult.APK_CHECK_ERROR;
                reply(listener, result, failed ? MessageTable.messages.get(53) : "");
            }

            // Both failure overloads give the same error result: this one for a JSON error body,
            // the next for a non-JSON body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                reply(listener, errorResult(), MessageTable.messages.get(-2));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                reply(listener, errorResult(), MessageTable.messages.get(-2));
            }
        });
    }

    /**
     * An empty result marked with the error code, so listeners get a non-null result on all three
     * failure paths.
     */
    private static ApkCheckResult errorResult() {
        ApkCheckResult result = new ApkCheckResult();
        result.setCode(ApkCheckResult.APK_CHECK_ERROR);
        return result;
    }

    private void reply(Callbacks.OnCheckFinishedListener listener, ApkCheckResult result, String failMsg) {
        // Logs before the isCurrent() test, so results dropped after destroy() still show in the
        // log.
        FtnnLog.v(TAG, "Check finished: " + result + ", " + failMsg);
        if (isCurrent()) {
            listener.onCheckResponse(result, failMsg);
        }
    }

    /**
     * destroy()之后为false
     */
    private boolean isCurrent() {
        return instance == this;
    }

    /**
     * 强制更新只有“立即更新”，否则还有“稍后再说”
     */
    private void showUpdateDialog(Activity activity, final GameUpgradeInfo info) {
        final CommonDialog dialog = new CommonDialog(activity);
        CommonDialog.DialogConfig config = new CommonDialog.DialogConfig();
        config.title = info.getVersion();
        config.message = info.getUpdateMsg();
        String now = FtnnRes.RStringStr("m4399_ope_update_result_update_now");
        // Only a compel value of exactly 1 forces the update. Any other value, such as 0 or 2,
        // leaves the dialog cancelable, with "later" on the left and "now" on the right.
        config.cancelable = info.isCompel() != 1;
        config.buttonTexts = config.cancelable
                ? new String[]{FtnnRes.RStringStr("m4399_ope_update_later"), now} : new String[]{now};
        dialog.configure(config, new CommonDialog.OnRightButtonListener() {
            @Override
            public void onRightClick() {
                // The setters run before startUpdate because it reads both fields; the auto
                // listener then installs the APK once its MD5 matches.
                dialog.dismiss();
                setUpgradeInfo(info);
                setOnUpdateListener(autoUpdateListener);
                startUpdate();
            }
        }, !config.cancelable ? null : new CommonDialog.OnLeftButtonListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(config.cancelable);
        dialog.show();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
