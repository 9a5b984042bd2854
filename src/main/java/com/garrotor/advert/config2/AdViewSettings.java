/*
 * Read side of the AdView settings: a PrefsStore named "Configuration.AdView" whose editor is
 * AdViewConfigEditor, so the BaseUrl key written there is read back here.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class AdViewSettings extends PrefsStore<AdViewConfigEditor> {

    AdViewSettings(@NonNull Context context) {
        super(context, AdViewConfigEditor.class);
    }

    @Override
    String getStoreName() {
        return "Configuration.AdView";
    }

    @Override
    String getKey() {
        return "<adview-key>";
    }

    @Nullable
    public String getBaseUrl() {
        // Null when BaseUrl was never stored.
        return getString("BaseUrl", null, true);
    }

}
