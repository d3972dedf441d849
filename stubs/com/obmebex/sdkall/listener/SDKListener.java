package com.obmebex.sdkall.listener;

/**
 * Stand-in for the channel SDK's result listener (the real SDK can't be had here).
 */
public interface SDKListener {
    void onInit(int code);

    void onLogin(Object info, int code);

    void onLogout(int code);

    void onPay(int code);

    void onExit(int code);
}
