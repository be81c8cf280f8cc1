/*
 * Passes a debug message under the given tag to Android's Log.d.
 */
package com.velsavex.common;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
