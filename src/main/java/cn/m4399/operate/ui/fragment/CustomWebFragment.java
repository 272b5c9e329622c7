package cn.m4399.operate.ui.fragment;

import android.support.v4.app.Fragment;

// SKELETON: replaced by the web page screen work.
public class CustomWebFragment extends Fragment {

    public void setTitle(String title) {
    }

    public void setUrl(String url) {
    }

    public void setBackButtonText(String text) {
    }

    public void setWebFragmentListener(WebFragmentListener listener) {
    }

    public void loadUrl(String url) {
    }

    public void addJavascriptInterface(Object bridge, String name) {
    }

    public void handleBackPressed() {
    }
}
