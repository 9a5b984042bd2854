package com.elnotec.sdk.config;

/**
 * Values set when the engine starts and read by the scanner and utilities.
 */
public final class SdkConstants {
    /** Package name of the host app. */
    public static String appPackageName;
    /** Scanning starts only while location is activated. */
    public static boolean locationActivated;
}
