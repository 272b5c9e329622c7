/*
 * Base listener for CustomWebFragment whose three methods are empty, so a subclass overrides only
 * the events it needs.
 */
package cn.m4399.operate.ui.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * CustomWebFragment的事件监听，默认什么也不做，调用方按需覆写。
 */
public class WebFragmentListener {

    public void onPageStarted(CustomWebFragment f, WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(CustomWebFragment f, WebView view, String url) {
    }

    public void onClose(CustomWebFragment f) {
    }
}
