package com.obmebex.sdkall.entity;

import android.content.Context;

/**
 * Stand-in for the channel SDK's init parameters (the real SDK can't be had here).
 */
public class SdkInitInfo {
    public Context mCtx;

    public void setmCtx(Context ctx) {
        mCtx = ctx;
    }
}
