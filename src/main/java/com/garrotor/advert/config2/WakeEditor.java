package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

/**
 * One boolean per wake item; the key names must match the settings that WakeStore is queried with.
 */
public class WakeEditor extends SettingsEditorBase implements WakeEditable {
    WakeEditor(@NonNull SettingsEditor store) {
        super(store);
    }

    /**
     * Each setter stores an encrypted boolean under its own key and returns this for chaining.
     */
    public WakeEditor setSettings(boolean enable) {
    	putEntry("settings", enable, true);
    	return this;
    }

    public WakeEditor setDevice(boolean enable) {
        putEntry("device", enable, true);
        return this;
    }

    public WakeEditor setDemographics(boolean enable) {
        putEntry("demographics", enable, true);
        return this;
    }

    public WakeEditor setBattery(boolean enable) {
        putEntry("battery", enable, true);
        return this;
    }

    public WakeEditor setProcesses(boolean enable) {
        putEntry("processes", enable, true);
        return this;
    }

    public WakeEditor setHeading(boolean enable) {
        putEntry("heading", enable, true);
        return this;
    }

    public WakeEditor setStartLocationRequest(boolean enable) {
        putEntry("start_location_request", enable, true);
        return this;
    }

    public WakeEditor setStartDeliver(boolean enable) {
        putEntry("start_deliver", enable, true);
        return this;
    }

    public WakeEditor setStartSwirl(boolean enable) {
        putEntry("start_swirl", enable, true);
        return this;
    }

    public WakeEditor setRequestConfiguration(boolean enable) {
        putEntry("request_configuration", enable, true);
        return this;
    }

    public WakeEditor setGeofenceRequest(boolean enable) {
        putEntry("geofence_request", enable, true);
        return this;
    }

    public WakeEditor setApplicationDetails(boolean enable) {
        putEntry("applicationDetails", enable, true);
        return this;
    }

    public WakeEditor setIntegrationType(boolean enable) {
        putEntry("integrationType", enable, true);
        return this;
    }
}
