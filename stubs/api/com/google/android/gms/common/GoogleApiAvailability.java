package com.google.android.gms.common;

import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for Google Play services' GoogleApiAvailability (not served): only the members the app calls.
 * The location stand-in is backed by the device's LocationManager, so it is available where that exists.
 */
public class GoogleApiAvailability {
    /** The Play services client version this code is built against. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 9400000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) instanceof LocationManager
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
