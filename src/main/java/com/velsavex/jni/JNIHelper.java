/*
 * Holds one shared SdkConfig and a JSON object of game-supplied local config, read through typed
 * getters with fallback values. Until setLocalConfig succeeds the object is empty, so every key
 * reads as absent.
 */
package com.velsavex.jni;

import com.velsavex.configs.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏与SDK之间的配置桥
 */
public class JNIHelper {
    private static final SdkConfig sdkConfig = new SdkConfig();
    private static JSONObject localConfig = new JSONObject(); //游戏传入的本地配置

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * 游戏传入本地配置 JSON
     */
    public static void setLocalConfig(String json) throws JSONException {
        // Replaces the whole config; if parsing throws, the previous object stays.
        localConfig = new JSONObject(json);
    }

    public static boolean isLocalConfigKey(String key) {
        return localConfig.has(key);
    }

    public static int getLocalConfigInt(String key) {
        // A missing or non-numeric value gives 0; isLocalConfigKey tells a stored 0 apart from
        // absence.
        return localConfig.optInt(key, 0);
    }

    public static boolean getLocalConfigBool(String key) {
        return localConfig.optBoolean(key, false);
    }

    public static JSONArray getLocalConfigJSONArray(String key) {
        // Returns null when the key is missing or its value is not an array.
        return localConfig.optJSONArray(key);
    }
}
