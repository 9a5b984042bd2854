/*
 * Writes a last known location into the location store as eight values, each in one of two
 * parallel key sets chosen by isDwell. Every key is built by LocationSettings.buildLocationKey, so
 * the getters there find exactly what these setters write. Each key name here must match its
 * getter's name letter for letter, case included.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class LocationEditor extends SettingsEditorBase implements LocationEditorApi {

    LocationEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    /**
     * Example: setLocProvider("gps", true) writes under "LocationProxy_Dwell_LocProvider", while
     * isDwell false writes under "LocationProxy_LocProvider".
     */
    public LocationEditor setLocProvider(String value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("LocProvider", isDwell), value, true);
        return this;
    }

    /**
     * Latitude and longitude are kept as strings, accuracy, speed and bearing as floats, and time
     * and altitude as longs; LocationSettings reads each back with the same type.
     */
    public LocationEditor setLocLat(String value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("locLat", isDwell), value, true);
        return this;
    }

    public LocationEditor setLocLong(String value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("locLong", isDwell), value, true);
        return this;
    }

    public LocationEditor setLocAccuracy(float value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("locAccuracy", isDwell), value, true);
        return this;
    }

    public LocationEditor setLocTime(long value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("locTime", isDwell), value, true);
        return this;
    }

    public LocationEditor setLocSpeed(float value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("locSpeed", isDwell), value, true);
        return this;
    }

    public LocationEditor setLocBearing(float value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("locBearing", isDwell), value, true);
        return this;
    }

    public LocationEditor setLocAltitude(long value, boolean isDwell) {
        put(LocationSettings.buildLocationKey("locAltitude", isDwell), value, true);
        return this;
    }

    // removes the dwell location values only
    public LocationEditor clearLocation() {
        // The eight names mirror the setters' names with isDwell true; a new setter's key stays
        // behind unless a matching remove is added here.
        remove(LocationSettings.buildLocationKey("LocProvider", true));
        remove(LocationSettings.buildLocationKey("locLat", true));
        remove(LocationSettings.buildLocationKey("locLong", true));
        remove(LocationSettings.buildLocationKey("locAccuracy", true));
        remove(LocationSettings.buildLocationKey("locTime", true));
        remove(LocationSettings.buildLocationKey("locSpeed", true));
        remove(LocationSettings.buildLocationKey("locBearing", true));
        remove(LocationSettings.buildLocationKey("locAltitude", true));
        return this;
    }

}
