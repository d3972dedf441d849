/*
 * Decodes Base64 text and writes the bytes to a path inside the app's files directory, creating
 * any missing parent folders. Errors are logged and not thrown, so the caller cannot tell whether
 * the write succeeded.
 */
package com.raldenor.txsdk.utils;

import android.util.Base64;

import com.raldenor.txsdk.RaldenorSDK;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * 把BASE64数据解码后写入应用files目录下的path
     */
    public static void writeFileByString(String path, String base64Data) {
        // path is relative to getFilesDir; for example, "saves/slot1.txt" becomes
        // <files>/saves/slot1.txt.
        File file = new File(RaldenorSDK.ins().getActivity().getFilesDir(), path);
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below logs, and no
            // file is written.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            file.getParentFile().mkdirs();
            // An existing file at the path is overwritten.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        } catch (Exception e) {
            MyLogger.e("写入文件失败:" + file + " " + e.getMessage());
        }
    }
}
