package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationServices (not served): the location API handle and its
 * fused location and geofencing entry points.
 */
public class LocationServices {
    public static final Object API = "LocationServices.API";
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
