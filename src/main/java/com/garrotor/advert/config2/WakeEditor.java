/*
 * Stages encrypted on/off flags, one per key such as "settings", "battery" or "start_deliver",
 * each written as the text "true" or "false". WakeStore.getSettingOrDefault reads any of them back
 * when given the same key name, so the key strings here and at call sites must match exactly.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class WakeEditor extends SettingsEditorBase implements WakeEditable {
    WakeEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    public WakeEditor setSettings(boolean enable) {
    	// Nothing is persisted until the store's shared editor is applied or committed; calls can
    	// be chained because each setter returns this.
    	put("settings", enable, true);
    	return this;
    }

    public WakeEditor setDevice(boolean enable) {
        put("device", enable, true);
        return this;
    }

    public WakeEditor setDemographics(boolean enable) {
        put("demographics", enable, true);
        return this;
    }

    public WakeEditor setBattery(boolean enable) {
        put("battery", enable, true);
        return this;
    }

    public WakeEditor setProcesses(boolean enable) {
        put("processes", enable, true);
        return this;
    }

    public WakeEditor setHeading(boolean enable) {
        put("heading", enable, true);
        return this;
    }

    public WakeEditor setStartLocationRequest(boolean enable) {
        // Keys mix snake_case and camelCase, as in "start_location_request" and
        // "applicationDetails", so readers must use the exact spelling.
        put("start_location_request", enable, true);
        return this;
    }

    public WakeEditor setStartDeliver(boolean enable) {
        put("start_deliver", enable, true);
        return this;
    }

    public WakeEditor setStartSwirl(boolean enable) {
        put("start_swirl", enable, true);
        return this;
    }

    public WakeEditor setRequestConfiguration(boolean enable) {
        put("request_configuration", enable, true);
        return this;
    }

    public WakeEditor setGeofenceRequest(boolean enable) {
        put("geofence_request", enable, true);
        return this;
    }

    public WakeEditor setApplicationDetails(boolean enable) {
        put("applicationDetails", enable, true);
        return this;
    }

    public WakeEditor setIntegrationType(boolean enable) {
        put("integrationType", enable, true);
        return this;
    }
}
