/*
 * A navigation bar view that inflates its own layout into itself when constructed, keeping the
 * title text view and a right-side container; setTitle updates the title text.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 带标题的导航栏
 */
public class NavigationBarView extends LinearLayout {

	LinearLayout rightViewGroup = null;
	TextView titleView = null;

	public NavigationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Passing this as the parent attaches the layout's views as children, so findViewById on
		// root searches this view.
		View root = LayoutInflater.from(context).inflate(
				FtnnRes.RLayout("m4399_ope_view_navigation_bar"), this);
		rightViewGroup = (LinearLayout) root.findViewById(FtnnRes.RId(
				"navigation_right_view_group"));
		titleView = (TextView) root.findViewById(FtnnRes.RId("navigation_title"));
	}

	public void setTitle(String title) {
		// titleView is null when the layout has no view with the title id, and the call then does
		// nothing.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

}
