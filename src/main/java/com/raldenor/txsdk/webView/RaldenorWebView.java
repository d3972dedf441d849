/*
 * WebView used for the game page, with JavaScript turned on as soon as it is built. The Context
 * and AttributeSet constructor is the one used when the view is inflated from a layout.
 */
package com.raldenor.txsdk.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 游戏使用的webview，开启JavaScript
 */
public class RaldenorWebView extends WebView {

    public RaldenorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
