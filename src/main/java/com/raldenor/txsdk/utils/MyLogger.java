/*
 * Writes messages to logcat under one tag and also keeps each one in memory as "level/message".
 * postAppLog reads these lines back for upload.
 */
package com.raldenor.txsdk.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志输出，同时保存日志行以便上传
 */
public class MyLogger {
    public static final String TAG = "RaldenorSDK";
    /**
     * Only keep adds to this list, so the lines build up for the life of the process.
     */
    private static final List<String> lines = new ArrayList<>();

    public static void i(String msg) {
        Log.i(TAG, msg);
        keep("I", msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
        keep("W", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        keep("E", msg);
    }

    /**
     * Synchronized together with getLines, because messages can be logged from the upload thread
     * while another thread reads.
     */
    private static synchronized void keep(String level, String msg) {
        lines.add(level + "/" + msg);
    }

    //取出已保存的日志
    public static synchronized String getLines() {
        // Lines are joined with "\n", for example "I/a\nE/b"; with no lines the result is "".
        return String.join("\n", lines);
    }
}
