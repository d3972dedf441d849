/*
 * Contract that a channel SDK adapter implements. ThirdSDKController calls its login, pay and
 * command methods; MainActivity and the game controller forward activity events to it. Commands
 * that have no method of their own go through methodInvoke by name.
 */
package com.raldenor.txsdk.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * 第三方渠道SDK的代理
 */
public interface IThirdProxy {
    /**
     * The callback carries no data; it only signals that initialization finished.
     */
    void checkSDKInit(RaldeNorCallBackListener<Void> callback);

    /**
     * Starts a channel login; the result comes back through
     * ThirdSDKController.thirdSDKLoginResult.
     */
    void preSDKLogin();

    void startPay(String jsonData);

    String getEnterLink();

    String getPayFlag();

    /**
     * Receives named commands such as "showThirdAgreement" and "exitApp", with a string parameter
     * that may be empty.
     */
    void methodInvoke(String cmd, String params);

    void loginOut(String type);

    void storeReview(String jsonText);

    void queryPurchases();

    void consumeItem(String param);

    void onMainActivityCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onActivityNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityBackPress();

    void onActivityRestart();

    Boolean onKeyDown(int keyCode, KeyEvent event);

    void reportCrash(Throwable ex);
}
