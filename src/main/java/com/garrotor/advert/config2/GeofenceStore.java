/*
 * Reads geofence settings, with built-in defaults for absent keys. For the iBeacon flag it prefers
 * the remote configuration over the stored value.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.ConfigLoader;

public final class GeofenceStore extends PrefsStore<GeofenceEditor> {
    /**
     * Shared with GeofenceEditor so the first-launch flag is written and read under one key.
     */
    static final String ACTIVE_GEOFENCING_FIRST_LAUNCH = "activeGeofencingFirstLaunch";

    GeofenceStore(@NonNull final Context context) {
        super(context, GeofenceEditor.class);
    }

    @Override
    String getStoreName() {
        return "verveapi_geofence";
    }

    @Override
    String getKey() {
        return "dsatgtrfr34";
    }

    public boolean isActiveGeofencingEnabled() {
        return getBoolean("activeGeofencingEnabled", true, true);
    }

    public boolean isGeofenceDiagnosticModeEnabled() {
        return getBoolean("geofenceDiagnosticModeEnabled", false, true);
    }

    public long getGeofenceSortPeriod() {
        // The default is 4 hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000.
        return getLong("geofencePeriodForSortTask", 4L * 60L * 60L * 1000L, true);
    }

    public boolean isActiveGeofencingFirstLaunch() {
        return getBoolean(ACTIVE_GEOFENCING_FIRST_LAUNCH, true, true);
    }

    public long getGeofenceDispatchPeriod() {
        // The default is 15 minutes: 15 × 60 × 1000 = 900,000 milliseconds.
        return getLong("geofencePeriodForDispatchEventsTask",15L * 60L * 1000L, true);
    }

    public boolean isIBeaconEnabled(Context context) {
        // Builds a ConfigLoader and loads the config on every call. The stored "iBeaconEnabled"
        // value, which defaults to true, is used only when that load returns null.
        RemoteConfig config = new ConfigLoader().getConfig(context);
        return config != null ? config.getAdConfig().isIbeaconEnabled() : this.getBoolean("iBeaconEnabled", true, true);
    }
}
