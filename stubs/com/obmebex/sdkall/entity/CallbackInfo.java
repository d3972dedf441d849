package com.obmebex.sdkall.entity;

/**
 * Stand-in for the channel SDK's login result (the real SDK can't be had here).
 */
public class CallbackInfo {
    public String userId;
    public String platformUserId;
    public String platformId;
    public String timestamp;
    public String sign;
    public String desc;
    public int statusCode;
}
