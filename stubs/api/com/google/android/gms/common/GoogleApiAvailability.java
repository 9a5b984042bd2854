package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GoogleApiAvailability (not served): only the members the app calls.
 */
public class GoogleApiAvailability {
    /** The Play services client version this code is built against. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 9400000;
}
