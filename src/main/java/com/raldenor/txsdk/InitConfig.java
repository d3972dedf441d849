/*
 * Reads string settings from the tx_config.properties asset, loading the file on the first lookup
 * and keeping it for the life of the process. Missing keys give an empty string.
 */
package com.raldenor.txsdk;

import com.raldenor.txsdk.utils.MyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets下的配置文件
 */
public class InitConfig {
    public static final String SETTINGS_FILE = "tx_config.properties";
    private static Properties settings;

    public static synchronized String getSetting(String key) {
        // The file is loaded only once. If opening or reading fails, the empty Properties object
        // is kept, so every later lookup returns "" and the file is not read again.
        if (settings == null) {
            settings = new Properties();
            // Reaches the assets through RaldenorSDK.getActivity, so RaldenorSDK.init must have
            // run before the first lookup.
            try (InputStream in = RaldenorSDK.ins().getActivity().getAssets().open(SETTINGS_FILE)) {
                settings.load(in);
            } catch (IOException e) {
                MyLogger.e("读取配置失败:" + e.getMessage());
            }
        }
        return settings.getProperty(key, "");
    }
}
