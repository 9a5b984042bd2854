/*
 * Reads the location values that LocationEditor writes to the "verveapiloc" store, with each
 * getter taking isDwell to pick the dwell or plain key set. It also owns the key scheme that both
 * classes share.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class LocationSettings extends PrefsStore<LocationEditor> {

    LocationSettings(@NonNull Context context) {
        super(context, LocationEditor.class);
    }

    @Override
    String getStoreName() {
        return "verveapiloc";
    }

    @Override
    String getKey() {
        return "<location-key>";
    }

    public String getLocProvider(boolean isDwell) {
        // With nothing stored, the provider reads as "Storage", and latitude and longitude read as
        // the string "0".
        return getString(buildLocationKey("LocProvider", isDwell), "Storage", true);
    }

    public String getLocLat(boolean isDwell) {
        return getString(buildLocationKey("locLat", isDwell), "0", true);
    }

    public String getLocLong(boolean isDwell) {
        return getString(buildLocationKey("locLong", isDwell), "0", true);
    }

    public boolean hasLocLong(boolean isDwell) {
        // A stored longitude of "0" and a missing one both read as "0" from getLocLong; this
        // presence check is what tells them apart.
        return hasKey(buildLocationKey("locLong", isDwell));
    }

    public float getLocAccuracy(boolean isDwell) {
        return getFloat(buildLocationKey("locAccuracy", isDwell), 0.0F, true);
    }

    public long getLocTime(boolean isDwell) {
        return getLong(buildLocationKey("locTime", isDwell), 0L, true);
    }

    public float getLocSpeed(boolean isDwell) {
        return getFloat(buildLocationKey("locSpeed", isDwell), 0.0F, true);
    }

    public float getLocBearing(boolean isDwell) {
        return getFloat(buildLocationKey("locBearing", isDwell), 0.0F, true);
    }

    public long getLocAltitude(boolean isDwell) {
        return getLong(buildLocationKey("locAltitude", isDwell), 0L, true);
    }

    /**
     * Prefixes the name with "LocationProxy_Dwell_" or "LocationProxy_": ("locLat", true) gives
     * "LocationProxy_Dwell_locLat".
     */
    static String buildLocationKey(String key, boolean isDwell) {
        return new StringBuilder((isDwell? "LocationProxy_Dwell_" : "LocationProxy_")).append(key).toString();
    }
}
