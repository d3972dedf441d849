package com.raldenor.txsdk;

/**
 * 运行配置
 */
public class RaldenorConfig {
    //连提审服
    public static boolean isTSTag = false;
    //连测试服
    public static boolean isDebugSvrLink = false;
    //游戏传入的CDN地址
    public static String cdnUrl = "";
}
