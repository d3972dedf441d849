/*
 * Clears the game WebView's cache on request, doing nothing while the view does not exist.
 */
package com.raldenor.txsdk.manager;

import android.webkit.WebView;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 游戏webview的缓存管理
 */
public class WebCacheManager {
    private static final WebCacheManager ins = new WebCacheManager();

    public static WebCacheManager ins() {
        return ins;
    }

    public void clearCacheHandler() {
        WebView webView = RaldenorSDK.ins().gameController.getWebView();
        // true also removes the disk cache, not only the memory cache.
        if (webView != null) webView.clearCache(true);
    }
}
