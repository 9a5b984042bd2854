/*
 * Reads back what LatInfoEditor writes to the "Settings.LatInfo" store, using the same three key
 * strings.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class LatInfoSettings extends PrefsStore<LatInfoEditor> {

    LatInfoSettings(@NonNull Context context) {
        super(context, LatInfoEditor.class);
    }

    @Override
    String getStoreName() {
        return "Settings.LatInfo";
    }

    @Override
    String getKey() {
        return "<lat-info-key>";
    }

    /**
     * An absent entry reads as false here and as "" in the two string getters below.
     */
    public boolean isLatEnabled() {
        return getBoolean("LatEnabled", false, true);
    }

    public String getLatSource() {
        return getString("LatSource", "", true);
    }

    public String getLatDeviceId() {
        return getString("LatDeviceId", "", true);
    }
}
