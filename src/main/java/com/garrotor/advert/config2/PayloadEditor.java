package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

/**
 * Editor for payload delivery state; some keys end with a caller-supplied suffix.
 */
public class PayloadEditor extends SettingsEditorBase implements PayloadEditorApi {

    PayloadEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    public PayloadEditor setLastDeliveryTime(long value) {
        put("PayloadManager.LastDeliveryTime", value, true);
        return this;
    }

    public PayloadEditor setCollectPayload(String type, long value) {
        put("SettingsPayloadCollect"+type, value, true);
        return this;
    }

    public PayloadEditor setLatFlag(String type) {
        // The type becomes part of the key, and the flag stored is always true; removeLat takes
        // it away.
        put("PayloadHandler.LAT"+type, true, true);
        return this;
    }

    public PayloadEditor removeLat(String type){
        remove("PayloadHandler.LAT"+type);
        return this;
    }

}
