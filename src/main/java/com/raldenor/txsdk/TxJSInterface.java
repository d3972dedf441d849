/*
 * Exposes page-to-app calls to JavaScript: each call is posted to the main-thread handler and
 * handed to the game controller as an action code with a string payload. The methods can be
 * entered from a thread other than the UI thread, so no UI work happens here directly.
 */
package com.raldenor.txsdk;

import android.webkit.JavascriptInterface;

/**
 * 网页调用app的桥：window.txApp
 */
public class TxJSInterface {

    //网页事件，在UI线程交给游戏控制器处理
    @JavascriptInterface
    public void callApp(final int action, final String params) {
        // The post moves the work onto the main looper before the controller touches views.
        RaldenorSDK.ins().uiHandler.post(new Runnable() {
            @Override
            public void run() {
                RaldenorSDK.ins().gameController.handlerJSEvent(action, params);
            }
        });
    }

    //游戏登录
    @JavascriptInterface
    public void enterLogin(String params) {
        // A game login arrives as action code 1000 with the page's string unchanged.
        callApp(1000, params);
    }
}
