/*
 * Hosts a WebView under a navigation bar and a back button, and passes the page's start, finish
 * and close events to a WebFragmentListener. Each setter stores its value and, once onCreateView
 * has found the views, also applies it directly, so callers may configure the fragment before or
 * after it is shown. The back button walks the WebView's history and asks the listener to close
 * only when none is left.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.m4399.operate.ui.widget.NavigationBarView;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;
import java.util.Map;

/**
 * 带导航栏和返回按钮的网页，布局为m4399_ope_fragment_web。
 * <p>
 * Title, url, back text, listener and JavaScript interfaces set before the view exists are kept
 * and applied when it is created; afterwards the setters act on the views at once.
 */
public class CustomWebFragment extends Fragment {

    private String title;
    private String url;
    private String backButtonText;
    /**
     * Starts as the base class, whose methods do nothing, so page events have somewhere to go
     * before setWebFragmentListener is called.
     */
    private WebFragmentListener listener = new WebFragmentListener();
    /**
     * Keyed by interface name, so adding a second bridge under the same name replaces the first in
     * the map.
     */
    private Map<String, Object> jsInterfaces = new HashMap<String, Object>();

    private NavigationBarView navigationBar;
    private Button backButton;
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(FtnnRes.RLayout("m4399_ope_fragment_web"), container, false);
        navigationBar = (NavigationBarView) root.findViewById(FtnnRes.RId("web_navigation_bar"));
        backButton = (Button) root.findViewById(FtnnRes.RId("web_back_button"));
        webView = (WebView) root.findViewById(FtnnRes.RId("web_view"));

        // The login page's bridge needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted(CustomWebFragment.this, view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished(CustomWebFragment.this, view, url);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        // Bridges are registered before loadUrl, so they already exist when the first page loads;
        // bridges added later through addJavascriptInterface go to the WebView directly.
        for (Map.Entry<String, Object> e : jsInterfaces.entrySet()) {
            webView.addJavascriptInterface(e.getValue(), e.getKey());
        }
        // The title is passed on even when null, unlike the back text.
        navigationBar.setTitle(title);
        // A null text keeps the label from the layout.
        if (backButtonText != null) {
            backButton.setText(backButtonText);
        }
        if (url != null) {
            webView.loadUrl(url);
        }
        return root;
    }

    public void setTitle(String title) {
        this.title = title;
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    /**
     * Loads the url at once when the view exists, else when it is created.
     */
    public void setUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void setBackButtonText(String text) {
        backButtonText = text;
        if (backButton != null) {
            backButton.setText(text);
        }
    }

    public void setWebFragmentListener(WebFragmentListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        setUrl(url);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object bridge, String name) {
        jsInterfaces.put(name, bridge);
        // Before the view exists, the bridge only waits in the map for onCreateView.
        if (webView != null) {
            webView.addJavascriptInterface(bridge, name);
        }
    }

    /**
     * Goes back in the page's history, or with none left tells the listener to close.
     */
    public void handleBackPressed() {
        // Before the view is created, webView is null and back goes straight to onClose.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            listener.onClose(this);
        }
    }
}
