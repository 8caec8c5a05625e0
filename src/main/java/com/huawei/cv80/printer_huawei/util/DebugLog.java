/*
 * Static pass-throughs, one per log level, each handing the tag and message unchanged to the
 * matching android.util.Log call.
 */
package com.huawei.cv80.printer_huawei.util;

import android.util.Log;

/**
 * The app's logging, onto android.util.Log.
 */
public class DebugLog {
    /**
     * The private constructor keeps the class static-only.
     */
    private DebugLog() {
    }

    /**
     * Writes at debug level, the same as debug().
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
