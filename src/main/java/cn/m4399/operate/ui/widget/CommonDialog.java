/*
 * Builds a themed, title-less dialog whose content is inflated from a shared layout and filled
 * from a DialogConfig: a title with an optional logo, a message and up to two buttons. A configure
 * call drives everything in a fixed order. It stores the config and listeners, inflates and
 * attaches the layout, binds the text and logo, then picks which buttons show and wires their
 * clicks to the left and right callbacks.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Common dialog with a title, a message and up to two buttons.
 *
 *
 */
public class CommonDialog extends Dialog {
	
	/**
	 * Plain holder that each configure call reads. buttonTexts is read with no null check, so a
	 * dialog without buttons needs an empty array.
	 */
	public static class DialogConfig {
		public String title;
		public String message;
		/* button는 0개, 1개, 2개만 허용 */
		public String[] buttonTexts;
		
		public boolean cancelable = true;
		
		/* 사용하지 않으면 0 설정 */
		public int logoResId;
	}
	
	public interface OnRightButtonListener {
		public void onRightClick();
	}	
	public interface OnLeftButtonListener {
		public void onLeftClick();
	}
	
	protected TextView titleView;
	protected TextView messageView;
	protected ImageView logoView;
	protected Button leftButton;
	protected Button rightButton;
	private LinearLayout titleContainer;
	
	protected Context mContext;
	protected DialogConfig config;
	protected OnRightButtonListener rightListener;
	protected OnLeftButtonListener leftListener;
	protected View contentView;

	/* 이 메소드를 사용하지 않는 경우, 사용자가 직접 button의 click listener를 달아야 한다. */ 
	public void configure(DialogConfig config) {
		this.config = config;
		// init must run first because it creates contentView, which both bind steps search. The
		// listeners here are whatever the setters stored earlier, or null.
		init();
		bindContentViews();
		bindButtons();
	}
	
	public void configure(DialogConfig config, OnRightButtonListener rightListener, OnLeftButtonListener leftListener) {
		this.config = config;
		this.rightListener = rightListener;
		this.leftListener = leftListener;
		// Listeners are stored before binding because bindButtons checks which one is non-null to
		// decide where a single button goes.
		init();
		bindContentViews();
		bindButtons();
	}	
	
	/**
	 * A listener replaced after configure still takes effect on an already bound button, since the
	 * click handler reads the field at click time. It does not change which button a one-button
	 * dialog shows.
	 */
	public void setOnRightButtonListener(OnRightButtonListener listener) {
		rightListener = listener;
	}
	
	public void setOnLeftButtonListener(OnLeftButtonListener listener) {
		leftListener = listener;
	}
	
	private void bindContentViews() {
		titleContainer = (LinearLayout)contentView.findViewById(FtnnRes.RId("dialog_title_container"));
		messageView = (TextView) contentView.findViewById(FtnnRes.RId("tv_dialog_msg"));
		// Title and logo are looked up inside the title container, not the whole content view.
		titleView = (TextView)titleContainer.findViewById(FtnnRes.RId("tv_dialog_title"));
		logoView = (ImageView)titleContainer.findViewById(FtnnRes.RId("iv_dialog_title_logo"));
		messageView.setText(config.message);
		titleView.setText(config.title);
		if (config.logoResId == 0) {
			logoView.setVisibility(View.GONE);
		} else {
			logoView.setVisibility(View.VISIBLE);
			logoView.setImageResource(config.logoResId);
		}
	}
	
	protected void bindButtons() {
		int buttonNum = config.buttonTexts.length;
		leftButton = (Button) contentView.findViewById(FtnnRes.RId("btn_dialog_left"));
		rightButton = (Button) contentView.findViewById(FtnnRes.RId("btn_dialog_right"));
		switch (buttonNum) {
		case 0:
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);		
			break;
		case 1:
			// With one button, the left button wins whenever a left listener exists, even if a
			// right one is also set. For example, texts {"OK"} with only a right listener show the
			// right button labelled OK.
			if (leftListener != null) {
				rightButton.setVisibility(View.GONE);
				leftButton.setText(config.buttonTexts[0]);				
				bindLeftClickListener();
			} else if (rightListener != null) {
				leftButton.setVisibility(View.GONE);
				rightButton.setText(config.buttonTexts[0]);				
				bindRightClickListener();
			}
			break;
		case 2:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);			
			// With two buttons, text index 0 labels the left button and index 1 the right.
			leftButton.setText(config.buttonTexts[0]);
			rightButton.setText(config.buttonTexts[1]);
			bindRightClickListener();
			bindLeftClickListener();
			break;
		}
	}
	
	private void bindLeftClickListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// leftListener is read on each click, not captured when the handler is bound.
				leftListener.onLeftClick();
			}
		});
	}
	
	private void bindRightClickListener() {
		rightButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rightListener.onRightClick();
			}
		});
	}

	public CommonDialog(Context context) {
		super(context, FtnnRes.RStyle("m4399DialogStyle"));
		// Window features must be requested before any content is added, so this happens in the
		// constructor, ahead of init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}

	/**
	 * Calls with a layout id are ignored, so content is attached only through the View overload
	 * that init uses.
	 */
	@Override
	public void setContentView(int layoutResId) {
	}

	private void init() {
		// Inflated with a null parent, so a fresh view tree is built on every configure call.
		contentView = LayoutInflater.from(mContext).inflate(
				FtnnRes.RLayout("m4399_ope_dialog_common"), null);
		setContentView(contentView);
	}

}
