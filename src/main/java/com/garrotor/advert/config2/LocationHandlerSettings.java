/*
 * Reads back the four values LocationHandlerEditor writes to the "LocationHandler.Settings" store.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class LocationHandlerSettings extends PrefsStore<LocationHandlerEditor> {

    LocationHandlerSettings(@NonNull Context context) {
        super(context, LocationHandlerEditor.class);
    }

    @Override
    String getStoreName() {
        return "LocationHandler.Settings";
    }

    @Override
    String getKey() {
        return "<location-handler-key>";
    }

    public long getLastRequestTime() {
        return getLong("LocationHandler.LastRequestTime", 0, true);
    }

    public boolean isDwellValue() {
        return getBoolean("DwellValue", false, true);
    }

    public int getFibonacciValue() {
        return getInt("FibonacciValue", 0, true);
    }

    /**
     * The other getters fall back to 0 or false, but an accuracy limit that was never stored reads
     * as -1, so callers can tell it apart from a stored 0.
     */
    public int getAccuracyLimit() {
        return getInt("AccuracyLimit", -1, true);
    }
}
