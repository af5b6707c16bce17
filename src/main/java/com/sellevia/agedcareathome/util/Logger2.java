/*
 * Every level sends its message through one shared tag after String.valueOf, so a null message is
 * logged as the text "null". The debugMode flag is read again on each call, so changing it at
 * runtime takes effect at once.
 */
package com.sellevia.agedcareathome.util;

import android.util.Log;

import com.sellevia.agedcareathome.base.MyApplication;

/**
 * Log wrapper, silent unless MyApplication.debugMode is set. The short names are aliases of
 * debug, info, w and error.
 */
public class Logger2 {

    /**
     * All levels use this one tag, so a single logcat filter shows all of the app's output.
     */
    private static final String TAG = "AgedCare";

    public static void debug(String msg) {
        if (MyApplication.debugMode) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (MyApplication.debugMode) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (MyApplication.debugMode) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (MyApplication.debugMode) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }
}
