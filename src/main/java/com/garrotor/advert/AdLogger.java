package com.garrotor.advert;

import android.util.Log;

/**
 * The SDK's log, under one tag; messages below the set level are dropped.
 */
public final class AdLogger {

    private static final String TAG = "VerveAdSDK";
    private static volatile int logLevel = Log.INFO;

    private AdLogger() {
    }

    /**
     * Sets the lowest level (an android.util.Log constant) that is logged.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void e(String message) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, message);
        }
    }

    public static void error(String message) {
        e(message);
    }

    public static void warn(String message) {
        if (logLevel <= Log.WARN) {
            Log.w(TAG, message);
        }
    }

    public static void warning(String message) {
        warn(message);
    }

    public static void info(String message) {
        if (logLevel <= Log.INFO) {
            Log.i(TAG, message);
        }
    }

    public static void debug(String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
