package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

/**
 * Writes geofence flags; most geofence values are only read by GeofenceStore.
 */
public class GeofenceEditor extends SettingsEditorBase implements GeofenceEditable {
    GeofenceEditor(@NonNull SettingsEditor store) {
        super(store);
    }

    // Stores nothing.
    public GeofenceEditor setPlaceholder(boolean v) {
        return this;
    }

    /**
     * Shares its key constant with GeofenceStore so that writes and reads always use the same key.
     */
    public GeofenceEditor setActiveGeofencingFirstLaunch(boolean enabled) {
        putEntry(GeofenceStore.ACTIVE_GEOFENCING_FIRST_LAUNCH, enabled, true);
        return this;
    }
}
