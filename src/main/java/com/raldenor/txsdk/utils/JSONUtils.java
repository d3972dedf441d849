/*
 * Converts a Bundle into a flat JSONObject, one entry per key, with values converted by
 * JSONObject.wrap.
 */
package com.raldenor.txsdk.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Bundle转JSON，null得到空对象
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject obj = new JSONObject();
        // A null Bundle gives {} rather than null.
        if (bundle == null) return obj;
        for (String key : bundle.keySet()) {
            try {
                // wrap returns null for a value it cannot convert, and put with null removes the
                // key, so such values are left out. A non-finite double makes put throw, and only
                // that key is skipped.
                obj.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                MyLogger.e("Bundle转JSON失败:" + key);
            }
        }
        return obj;
    }
}
