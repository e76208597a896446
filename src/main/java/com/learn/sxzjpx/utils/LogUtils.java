/*
 * Logs errors under one fixed tag, but debug starts false, so nothing is written until
 * setDebug(true).
 */
package com.learn.sxzjpx.utils;

import android.util.Log;

public class LogUtils {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        if (debug) {
            Log.e("sxzjpx", String.valueOf(msg));
        }
    }
}
