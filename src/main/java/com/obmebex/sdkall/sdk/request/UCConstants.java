/*
 * Holds fixed SDK constants, a game identifier, SDK version and platform ID, plus a changeable
 * permission flag.
 */
package com.obmebex.sdkall.sdk.request;

/**
 * SDK 常量 类
 *
 */
public class UCConstants {
    /**
     * 游戏标识
     */
    public static String GAME_ID ="656362";

    public static final String SDK_VERSION = "9.7.12.0";

    public static Boolean PERMISSION = false;

    public static final String PLATFORM_ID = "000255";
}
