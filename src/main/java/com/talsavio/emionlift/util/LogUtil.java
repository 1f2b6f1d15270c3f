/*
 * Writes debug-level messages to Logcat under one fixed tag.
 */
package com.talsavio.emionlift.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "EmionLift";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
