/*
 * Holds the game account data as a Bundle in one shared instance; the account Bundle is created
 * once and filled by other code.
 */
package com.raldenor.txsdk.controller;

import android.os.Bundle;

/**
 * 游戏账号数据
 */
public class TxGameData {
    private static final TxGameData ins = new TxGameData();
    public Bundle account = new Bundle();

    public static TxGameData getIns() {
        return ins;
    }
}
