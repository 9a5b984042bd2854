/*
 * Wraps android.util.Log so every message goes to logcat under the ELNOTEC tag, with one method
 * per priority; logException logs at error level with the exception's stack trace.
 */
package com.elnotec.system.logging;

import android.util.Log;

/**
 * The library's log, written to logcat under one tag.
 */
public final class Logger {
    private static final String TAG = "ELNOTEC";

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message, Throwable t) {
        Log.d(TAG, message, t);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void logException(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
