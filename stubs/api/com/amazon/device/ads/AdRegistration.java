package com.amazon.device.ads;

import android.content.Context;

/**
 * Stand-in for Amazon DTB's AdRegistration (not served): holds the registered app key and the
 * logging/testing switches that the loader reads.
 */
public class AdRegistration {

    private static AdRegistration sInstance;
    private static boolean sLogging;
    private static boolean sTesting;

    final String mAppKey;
    final Context mContext;

    private AdRegistration(String appKey, Context context) {
        mAppKey = appKey;
        mContext = context;
    }

    /** Registers the app key; an empty key is rejected as by the vendor API. */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("empty app key");
        }
        sInstance = new AdRegistration(appKey, context);
        return sInstance;
    }

    static synchronized AdRegistration current() {
        return sInstance;
    }

    public static void enableLogging(boolean enable) {
        sLogging = enable;
    }

    public static void enableTesting(boolean enable) {
        sTesting = enable;
    }

    static boolean isTesting() {
        return sTesting;
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }
}
