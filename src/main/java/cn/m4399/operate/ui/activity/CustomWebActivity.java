/*
 * Shows a web page from the "custom.web.url" intent extra in one CustomWebFragment that fills a
 * container built in code. The fragment's close callback finishes the activity, and the back key
 * is passed to the fragment.
 */
package cn.m4399.operate.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebFragmentListener;
import cn.m4399.recharge.utils.common.FtnnRes;

public class CustomWebActivity extends FragmentActivity {

    /**
     * The fixed container id lets findFragmentById locate the same fragment after the activity is
     * recreated.
     */
    private int layoutId = 1134100481;
    private String url;
    CustomWebFragment webFragment = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation comes from the global config and is applied before any content is set.
        setRequestedOrientation(OperateCenterConfig.getConfig().getOrientation());

        // Generate container and set to current layout id.
        LinearLayout fragmentContainer = new LinearLayout(CustomWebActivity.this);
        fragmentContainer.setId(layoutId);
        fragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(fragmentContainer);

        // A recreated activity gets its fragment back from the saved state; it is set up again.
        webFragment = (CustomWebFragment) getSupportFragmentManager().findFragmentById(layoutId);
        // A restored fragment is already attached, so adding it again would stack a second copy in
        // the container.
        boolean restored = webFragment != null;
        if (!restored) {
            webFragment = new CustomWebFragment();
        }
        // Title, URL and listener are applied on both paths, because a restored fragment still
        // needs the new activity's listener.
        webFragment.setTitle(FtnnRes.RStringStr("m4399_ope_game_store"));
        url = this.getIntent().getStringExtra("custom.web.url");
        webFragment.setUrl(url);
        webFragment.setWebFragmentListener(new WebFragmentListener() {

        	@Override
        	public void onClose(CustomWebFragment f) {
        		super.onClose(f);

        		// Closing the page ends the whole activity.
        		finish();
        	}
        });
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(layoutId, webFragment).commit();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webFragment != null) {
			webFragment.handleBackPressed();
        }

		// Returning false reports the key as not consumed, and super.onKeyDown is not called, so
		// the fragment alone handles back.
		return false;
	}
}
