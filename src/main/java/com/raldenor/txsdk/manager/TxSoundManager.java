/*
 * Pauses and resumes the game WebView through its own onPause and onResume, as the way to pause
 * and resume background audio. Both calls do nothing while the game view does not exist yet.
 */
package com.raldenor.txsdk.manager;

import android.webkit.WebView;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 背景音乐由游戏网页播放：暂停/恢复游戏webview
 */
public class TxSoundManager {
    private static final TxSoundManager instance = new TxSoundManager();

    public static TxSoundManager getInstance() {
        return instance;
    }

    public void pauseBackgroundMusic() {
        WebView webView = RaldenorSDK.ins().gameController.getWebView();
        // getWebView is null until the game page has been created, for example before the
        // agreement is accepted.
        if (webView != null) webView.onPause();
    }

    public void resumeBackgroundMusic() {
        WebView webView = RaldenorSDK.ins().gameController.getWebView();
        if (webView != null) webView.onResume();
    }
}
