/*
 * A user-info panel that inflates its own layout into itself and keeps references to the avatar,
 * nickname, username, account-type icon and a balance InquiryBar. Setters fill these views, taking
 * the username and balance labels from string resources via FtnnRes. The switch-user button
 * forwards clicks to a listener that can be set at any time.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 显示用户信息的 view
 *
 *
 */
public class UserInfoView extends LinearLayout {

	private ImageView avatarView = null;
	private TextView nicknameView = null;
	private TextView usernameView = null;
	private ImageView accountTypeView = null;
	private InquiryBar inquiryBar = null;
	private OnSwitchUserListener switchUserListener;

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View root = LayoutInflater.from(context).inflate(
				FtnnRes.RLayout("m4399_ope_view_user_info"), this);
		avatarView = (ImageView) root.findViewById(FtnnRes.RId("userinfo_avatar"));
		nicknameView = (TextView) root.findViewById(FtnnRes.RId("userinfo_nickname"));
		usernameView = (TextView) root.findViewById(FtnnRes.RId("userinfo_username"));
		// The button is kept only as a local. Its handler reads switchUserListener on each click,
		// so a listener set later still works and a null listener makes the click do nothing.
		Button switchUserView =  (Button) root.findViewById(FtnnRes.RId("userinfo_switch_user"));
		accountTypeView =  (ImageView) root.findViewById(FtnnRes.RId("userinfo_account_type"));
		inquiryBar = (InquiryBar) root.findViewById(FtnnRes.RId("inquiry_bar"));
		switchUserView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if (null != switchUserListener) {
						switchUserListener.onSwitchUser();
					}
			}
			
		});
	}

	public void setNickname(String nickname) {
		if (nicknameView != null) {
			nicknameView.setText(nickname);
		}
	}

	/**
	 * Prefix and suffix are set before the inquiry starts. The whole call does nothing when the
	 * layout has no inquiry bar.
	 */
	public void startYoubiInquiry(String old, String youbiIncrement, 
			String youbi, InquiryBar.OnInquiryFinihsedListener listener) {
		if (inquiryBar != null) {
			inquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_ope_usercenter_youbi_pre_label"));
			inquiryBar.setInquirySuffix(FtnnRes.RStringStr("m4399_ope_usercenter_youbi_unit"));			
			inquiryBar.startInquiry(old, youbiIncrement, youbi, listener);
		}
	}

	/**
	 * Uses the same label resources as startYoubiInquiry but sets the balance directly, without
	 * starting an inquiry.
	 */
	public void setYoubiBalance(String balance) {
		inquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_ope_usercenter_youbi_pre_label"));
		inquiryBar.setInquirySuffix(FtnnRes.RStringStr("m4399_ope_usercenter_youbi_unit"));				
		if (inquiryBar != null) {
			inquiryBar.setYoubiBalance(balance);
		}
	}

	public void setUsername(String username) {
		if (usernameView != null) {
			// The label text is prepended with no separator, and a null username appends the text
			// null.
			usernameView.setText(FtnnRes.RStringStr("m4399_ope_usercenter_username_label") + username);
		}
	}

	public ImageView getAvatarView() {
		return avatarView;
	}

	public void setOnSwitchUserListener(OnSwitchUserListener listener) {
		switchUserListener = listener;
	}

	public interface OnSwitchUserListener {
		public void onSwitchUser();
	}

	/**
	 * Matching is exact and case-sensitive. "4399" hides both the username and the type icon, "qq"
	 * and "weibo" show their own icons, and any other value, e.g. "QQ", shows the unknown icon.
	 * accountType must be non-null, since equals is called on it.
	 */
	public void setAccountType(String accountType) {
		if (accountType.equals("4399")) {
			usernameView.setVisibility(GONE);
			accountTypeView.setVisibility(GONE);
		} else {
			usernameView.setVisibility(VISIBLE);
			accountTypeView.setVisibility(VISIBLE);
			if (accountType.equals("qq")) {
				accountTypeView.setImageResource(FtnnRes.RDrawable("m4399_ope_account_type_qq"));
			} else if (accountType.equals("weibo")) {
				accountTypeView.setImageResource(FtnnRes.RDrawable("m4399_ope_account_type_sina_weibo"));
			} else {
				accountTypeView.setImageResource(FtnnRes.RDrawable("m4399_ope_account_type_unknow"));
			}
		}
	}
}
