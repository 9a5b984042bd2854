/*
 * Reads the "PayloadManager.Settings" store; the per-type values use the same key prefixes that
 * PayloadEditor appends the type to.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class PayloadSettings extends PrefsStore<PayloadEditor> {

    PayloadSettings(@NonNull Context context) {
        super(context, PayloadEditor.class);
    }

    @Override
    String getStoreName() {
        return "PayloadManager.Settings";
    }

    @Override
    String getKey() {
        return "<payload-key>";
    }

    public boolean isFirstTime(){
        return getBoolean("PayloadManager.IsFirstTime", false, true);
    }

    public long getLastDeliveryTime(){
        return getLong("PayloadManager.LastDeliveryTime", 0, true);
    }

    public long getCollectPayload(String type) {
        return getLong("SettingsPayloadCollect"+type, 0, true);
    }

    /**
     * True after PayloadEditor.setLatFlag(type) has stored the flag; after removeLat(type), or if
     * the flag was never set, the default false comes back.
     */
    public boolean isLatFlag(String type) {
        return getBoolean("PayloadHandler.LAT"+type, false, true);
    }
}
