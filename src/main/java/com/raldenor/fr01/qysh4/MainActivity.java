/*
 * Creates the game screen by initializing the SDK hub with the QYsh4Proxy channel proxy. It then
 * forwards activity results, permission results and back presses to that proxy or to the game
 * controller. Creation has to run first, because the calls after it reach the proxy through the
 * SDK hub.
 */
package com.raldenor.fr01.qysh4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 游戏主界面：创建框架和渠道代理，转发界面事件
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the next line: init is what stores the proxy in third.proxy, and it also
        // builds the controllers used by the other handlers.
        RaldenorSDK.ins().init(this, new QYsh4Proxy());
        RaldenorSDK.ins().third.proxy.onMainActivityCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RaldenorSDK.ins().third.proxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RaldenorSDK.ins().third.proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity is not closed here; the game controller decides
        // what a back press does.
        RaldenorSDK.ins().gameController.onBackPressed();
    }
}
