/*
 * Drives the SDK the way a game would, under Robolectric. It starts a local API server and sets
 * sdk.api.base to its address, builds the config and initialises SingleOperateCenter, then pumps
 * the main looper until the client id from the server config shows up. It then checks for an
 * update, downloads whatever the check returns, recharges once and destroys the center. HTTP
 * answers are delivered on the paused main looper, so each wait is a bounded loop over idle().
 * Nothing is asserted; results are only printed.
 */
import android.app.Activity;

import apiserver.OpenApiServer;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.model.ApkCheckResult;
import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.operate.util.FileHash;
import cn.m4399.recharge.RechargeOrder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a game does with the SDK, run under Robolectric (the Android host here) against the
 * stand-in API server on this machine. Not a test: it prints what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        OpenApiServer server = OpenApiServer.start(0);
        System.setProperty("sdk.api.base", server.getBaseUrl());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new OperateCenterConfig.Builder(activity).setGameKey("40027").build();
        final SingleOperateCenter center = SingleOperateCenter.getInstance();
        center.init(activity, new SingleOperateCenter.SingleRechargeListener() {
            @Override
            public void onRechargeFinished(int errorCode, String utils) {
                System.out.println("recharge finished: " + errorCode + " " + utils);
            }

            @Override
            public boolean notifyDeliverGoods(boolean issue, RechargeOrder cert) {
                System.out.println("deliver goods: " + issue + " " + cert);
                // Returning true makes RechargeManager confirm the order with the payment service
                // before it reports the recharge as finished.
                return true;
            }
        });
        SessionManager session = SessionManager.getInstance();
        // Up to 500 rounds of about 10 ms each, roughly 5 s in all, ending early once the client
        // id is no longer empty.
        for (int i = 0; i < 500 && session.getGameInfo().getClientId().isEmpty(); i++) {
            idle();
        }
        System.out.println("client id: " + session.getGameInfo().getClientId());
        System.out.println("game store: " + session.getGameStoreUrl());

        // A one-element array, because the anonymous listeners can only capture effectively final
        // locals yet must flag the end of the download.
        final boolean[] updated = {false};
        center.checkUpdateApk(activity, new Callbacks.OnCheckFinishedListener() {
            @Override
            public void onCheckResponse(ApkCheckResult result, String failMsg) {
                System.out.println("update check: " + result + " \"" + failMsg + "\"");
                center.doUpdate(activity, result.getNewApkInfo(), new Callbacks.OnUpdateListener() {
                    @Override
                    public void onUpdateStart() {
                        System.out.println("update start");
                    }

                    @Override
                    public void onUpdateProgress(long rate, long total) {
                        System.out.println("update progress: " + rate + "/" + total);
                    }

                    @Override
                    public boolean onUpdateSuccess(File file) {
                        System.out.println("update downloaded: " + file + ", md5 " + FileHash.md5(file)
                                + ", expected " + result.getNewApkInfo().getMd5File_Apk());
                        // Success and failure both set the flag, so the wait below ends on either
                        // outcome.
                        return updated[0] = true;
                    }

                    @Override
                    public void onUpdateFail(int errCode) {
                        System.out.println("update failed: " + errCode);
                        updated[0] = true;
                    }
                });
            }
        });
        for (int i = 0; i < 500 && !updated[0]; i++) {
            idle();
        }

        center.recharge(activity, "p1", "金币");
        center.destroy();

        server.stop();
    }

    /**
     * Runs the tasks queued on the main looper, then sleeps briefly so the HTTP threads can make
     * progress before the next round.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(10);
    }
}
