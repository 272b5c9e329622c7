package cn.m4399.operate.control.update;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.model.callback.Callbacks;

// SKELETON: replaced by the update work.
public class UpdateManager {
    private static UpdateManager instance;

    public static UpdateManager getInstance(Context context) {
        synchronized (UpdateManager.class) {
            if (instance == null) {
                instance = new UpdateManager();
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public void init(Activity activity) {
    }

    public void setOnCheckFinishedListener(Callbacks.OnCheckFinishedListener listener) {
    }

    public void checkUpdate() {
    }

    public void setUpgradeInfo(GameUpgradeInfo info) {
    }

    public void setOnUpdateListener(Callbacks.OnUpdateListener listener) {
    }

    public void startUpdate() {
    }
}
