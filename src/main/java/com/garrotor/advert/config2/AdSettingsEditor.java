/*
 * Stages encrypted advertising settings that AdSettingsStore reads back under the same keys: the
 * g_id string, the g_isLAT flag and an ad_notifications JSON string. Each setter returns this, so
 * calls can be chained.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class AdSettingsEditor extends SettingsEditorBase implements AdSettingsEditable {
    // Clearing this editor resets the advertising id values.
    @Override
    public SettingsEditor clear() {
        return reset();
    }

    AdSettingsEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    public AdSettingsEditor setGoogleId(String id) {
        put("g_id", id, true);
        return this;
    }

    public AdSettingsEditor setLimitAdTracking(boolean limit) {
        put("g_isLAT", limit, true);
        return this;
    }

    public AdSettingsEditor setAdNotifications(String jsonValue) {
        put("ad_notifications", jsonValue, true);
        return this;
    }

    /**
     * Writes an empty id and a false flag rather than removing the keys, and leaves
     * ad_notifications untouched.
     */
    public AdSettingsEditor reset() {
        setGoogleId("");
        setLimitAdTracking(false);
        return this;
    }
}
