/*
 * Inflates the tx_main layout into the activity and keeps its views: the root RelativeLayout,
 * which others fill with the game view and overlays; the background image; the progress text; the
 * login button; and an optional wait dialog. The login button hides itself and starts a login
 * through the game controller. At most one wait dialog exists at a time, and it stays up until
 * hideWaitDialog is called.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;

/**
 * 主界面：游戏层、背景图、进度文字、登录按钮和等待框
 */
public class BaseController {
    public Activity main;
    /**
     * Shared container: the game WebView and video overlays are added to it from other classes.
     */
    public RelativeLayout relativeLayout;
    private ImageView bgImage;
    private TextView updateText;
    private Button loginBtn;
    /**
     * Null when no wait dialog is shown.
     */
    private AlertDialog waitDialog;

    public BaseController(Activity activity) {
        main = activity;
        // The content view must be set before the findViewById calls below, or they return null.
        main.setContentView(R.layout.tx_main);
        relativeLayout = main.findViewById(R.id.tx_main_layout);
        bgImage = main.findViewById(R.id.tx_bg_image);
        updateText = main.findViewById(R.id.tx_update_text);
        loginBtn = main.findViewById(R.id.tx_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the login starts, so a second tap cannot start a
                // second login.
                loginBtn.setVisibility(View.GONE);
                RaldenorSDK.ins().gameController.callPubSDKLogin();
            }
        });
    }

    public void setTxUpdateText(String text) {
        updateText.setText(text);
    }

    public void showWaitDialog(int msgId) {
        // Any previous dialog is dismissed first, so only one wait dialog is ever shown.
        hideWaitDialog();
        // msgId is a string resource id. The dialog cannot be cancelled, so it closes only through
        // hideWaitDialog.
        waitDialog = new AlertDialog.Builder(main).setMessage(msgId).setCancelable(false).show();
    }

    public void hideWaitDialog() {
        // Safe to call when no dialog is shown; the field is cleared either way.
        if (waitDialog != null) waitDialog.dismiss();
        waitDialog = null;
    }

    public void showBgImage() {
        bgImage.setVisibility(View.VISIBLE);
    }

    public void hideBgImage() {
        bgImage.setVisibility(View.GONE);
    }

    public void showLoginBtn() {
        loginBtn.setVisibility(View.VISIBLE);
    }
}
