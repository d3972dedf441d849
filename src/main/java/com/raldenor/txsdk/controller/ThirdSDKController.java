/*
 * Holds the channel proxy, the logged-in user and the pending login callback, and passes login,
 * pay and named commands on to the proxy. proxy must be set, as RaldenorSDK.init does, before any
 * call.
 */
package com.raldenor.txsdk.controller;

import android.os.Bundle;

import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * 第三方SDK控制器：把调用转给代理，保存登录用户
 */
public class ThirdSDKController {
    public IThirdProxy proxy;
    public Bundle loginUser;
    private RaldeNorCallBackListener<Bundle> loginCallback;

    public void thirdSDKLogin(RaldeNorCallBackListener<Bundle> callback) {
        // Only the latest callback is kept, so a second login before a result replaces the first
        // caller's callback.
        loginCallback = callback;
        proxy.preSDKLogin();
    }

    //登录结果，失败或超时为null
    public void thirdSDKLoginResult(Bundle user) {
        loginUser = user;
        // The callback is kept after use, so a later result, including null, is delivered to the
        // same callback again.
        if (loginCallback != null) loginCallback.onCallback(user);
    }

    public void thirdStartPay(String params) {
        proxy.startPay(params);
    }

    public void thirdMethodCall(String method, String params) {
        proxy.methodInvoke(method, params);
    }

    public String getEnterLink() {
        return proxy.getEnterLink();
    }
}
