package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' GeofenceStatusCodes (not served): the status code the SDK
 * checks.
 */
public final class GeofenceStatusCodes {
    public static final int SUCCESS = 0;

    private GeofenceStatusCodes() {
    }
}
