package com.obmebex.sdkall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.listener.PrivacyCallback;
import com.obmebex.sdkall.listener.SDKListener;
import com.obmebex.sdkall.sdk.request.UCConstants;
import com.tencent.tmgp.p2y9y.qianyouyx.R;

import java.util.UUID;

/**
 * Stand-in for the channel's sign-in and billing SDK, which can't be had here. Login gives a local
 * guest user kept in SharedPreferences, pay always answers unpaid, the privacy dialog is a plain
 * layout. lastRequest keeps the last request handed in: the init, pay or role object, or the name of
 * the call.
 */
public class QYManager {
    private static final QYManager instance = new QYManager();
    private SDKListener listener;
    private Context context;
    public Object lastRequest;
    /** What the user does on the login screen: 0 signs in, another code cancels, null leaves it open. */
    public Integer loginCode = 0;

    public static QYManager getInstace() {
        return instance;
    }

    public void init(SdkInitInfo info, SDKListener listener) {
        lastRequest = info;
        this.listener = listener;
        context = info.mCtx;
        listener.onInit(0);
    }

    public void login() {
        lastRequest = "login";
        if (loginCode == null) return;
        if (loginCode != 0) {
            listener.onLogin(null, loginCode);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("qy_guest", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("userId", userId).apply();
        }
        CallbackInfo info = new CallbackInfo();
        info.userId = userId;
        info.platformUserId = "guest_" + userId;
        info.platformId = UCConstants.PLATFORM_ID;
        info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        info.sign = Integer.toHexString((userId + info.timestamp).hashCode());
        info.desc = "guest";
        info.statusCode = 0;
        listener.onLogin(info, 0);
    }

    public void logout() {
        lastRequest = "logout";
        listener.onLogout(0);
    }

    public void pay(QYPayInfo info) {
        lastRequest = info;
        listener.onPay(-1);
    }

    public void sdkRoleInfo(RoleInfos info) {
        lastRequest = info;
    }

    public void sdkExit() {
        lastRequest = "sdkExit";
        listener.onExit(0);
    }

    public void sdkDestroy() {
        lastRequest = "sdkDestroy";
    }

    public void showPrivace(Activity activity, final PrivacyCallback callback) {
        lastRequest = "showPrivace";
        final Dialog dialog = new Dialog(activity, R.style.pgame_privacy_style);
        dialog.setContentView(R.layout.pgame_privacy_show);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.pgame_pri_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.Agree(1, Build.MODEL, "");
            }
        });
        dialog.findViewById(R.id.pgame_pri_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.disAgree();
            }
        });
        dialog.show();
    }

    public void onStart(Activity activity) {
        lastRequest = "onStart";
    }

    public void onResume(Activity activity) {
        lastRequest = "onResume";
    }

    public void onPause(Activity activity) {
        lastRequest = "onPause";
    }

    public void onStop(Activity activity) {
        lastRequest = "onStop";
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastRequest = "onActivityResult:" + requestCode;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        lastRequest = "onRequestPermissionsResult:" + requestCode;
    }
}
