package com.obmebex.sdkall.listener;

/**
 * Stand-in for the channel SDK's privacy-dialog callback (the real SDK can't be had here).
 */
public interface PrivacyCallback {
    void Agree(int statu, String device, String phone);

    void disAgree();
}
