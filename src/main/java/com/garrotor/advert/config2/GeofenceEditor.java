/*
 * Stages encrypted geofence flags that GeofenceStore reads back.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class GeofenceEditor extends SettingsEditorBase implements GeofenceEditable {
    GeofenceEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    /**
     * Writes the key that isActiveGeofencingEnabled reads, so this setter controls that flag.
     */
    public GeofenceEditor setAttributionEnabled(boolean v) {
        put("activeGeofencingEnabled", v, true);
        return this;
    }

    public GeofenceEditor setActiveGeofencingFirstLaunch(boolean enabled) {
        put(GeofenceStore.ACTIVE_GEOFENCING_FIRST_LAUNCH, enabled, true);
        return this;
    }
}
