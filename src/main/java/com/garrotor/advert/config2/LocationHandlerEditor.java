/*
 * Writes the location handler's four values, a last request time, a dwell flag and two ints, to
 * the store that LocationHandlerSettings reads.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class LocationHandlerEditor extends SettingsEditorBase implements LocationHandlerEditorApi {

    LocationHandlerEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    /**
     * The key "LocationHandler.LastRequestTime" must stay equal to the one in
     * LocationHandlerSettings.getLastRequestTime.
     */
    public LocationHandlerEditor setLastRequestTime(long value) {
        put("LocationHandler.LastRequestTime", value, true);
        return this;
    }

    public LocationHandlerEditor setDwellValue(boolean value) {
        put("DwellValue", value, true);
        return this;
    }

    public LocationHandlerEditor setFibonacciValue(int value) {
        put("FibonacciValue", value, true);
        return this;
    }

    public LocationHandlerEditor setAccuracyLimit(int value) {
        put("AccuracyLimit", value, true);
        return this;
    }

}
