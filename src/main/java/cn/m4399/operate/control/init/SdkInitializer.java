/*
 * Sets up the recharge SDK's resources on construction. On start it asks SdkConfigProvider for the
 * server config and passes the loaded JSON straight to the caller's listener; a failure is only
 * logged.
 */
package cn.m4399.operate.control.init;

import android.app.Activity;

import cn.m4399.operate.model.callback.Callbacks;
import cn.m4399.operate.support.SdkConfigProvider;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

/**
 * 初始化充值SDK，并请求游戏的服务器配置
 */
public class SdkInitializer {
    private final Activity activity;

    public SdkInitializer(Activity activity) {
        this.activity = activity;
        // Resources are initialised in the constructor, so they are ready before start() triggers
        // any fetch.
        FtnnRes.init(activity);
    }

    /**
     * The listener hears of the config once it arrives (or the cached one); without either it is
     * not called.
     */
    public void start(final Callbacks.OnJsonResponseListener listener) {
        new SdkConfigProvider(activity).fetchConfig(false, new SdkConfigProvider.OnConfigListener() {

            @Override
            public void onConfigLoaded(JSONObject config) {
                listener.onResponse(config);
            }

            @Override
            public void onConfigFailed() {
                FtnnLog.e("SdkInitializer", "No server config, neither fetched nor cached");
            }
        });
    }
}
