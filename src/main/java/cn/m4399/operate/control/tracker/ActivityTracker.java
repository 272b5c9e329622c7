package cn.m4399.operate.control.tracker;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.ui.widget.SDKPopContentView;

// SKELETON: replaced by the UI controls work.
public class ActivityTracker {
    private static ActivityTracker instance;

    public static ActivityTracker getInstance() {
        synchronized (ActivityTracker.class) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
    }

    public void showPopup(View anchor, SDKPopContentView.LogoSide side) {
    }

    public void hidePopup() {
    }
}
