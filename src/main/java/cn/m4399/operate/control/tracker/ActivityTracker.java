package cn.m4399.operate.control.tracker;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.m4399.operate.support.SessionManager;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.SDKPopContentView;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Holds the game's Activity (handed in by OperateCenterConfig.Builder) and shows the floating
 * logo's popup menu beside the logo.
 */
public class ActivityTracker {
    private static ActivityTracker instance;

    private Activity activity;
    private PopupWindow popup;

    public static ActivityTracker getInstance() {
        synchronized (ActivityTracker.class) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the menu on the screen's inner side of the edge the logo sits on: right of the anchor
     * for LEFT, left of it for RIGHT, below it for TOP and above it for BOTTOM.
     */
    public void showPopup(View anchor, SDKPopContentView.LogoSide side) {
        hidePopup();
        View menu = LayoutInflater.from(activity).inflate(FtnnRes.RLayout("m4399_ope_pop_menu"), null);
        menu.findViewById(FtnnRes.RId("pop_menu_game_store")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                Intent intent = new Intent(activity, CustomWebActivity.class);
                intent.putExtra("custom.web.url", SessionManager.getInstance().getGameStoreUrl());
                activity.startActivity(intent);
            }
        });
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        switch (side) {
            case LEFT:
                x += anchor.getWidth();
                break;
            case RIGHT:
                x -= menu.getMeasuredWidth();
                break;
            case TOP:
                y += anchor.getHeight();
                break;
            default:
                y -= menu.getMeasuredHeight();
                break;
        }
        popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
