/*
 * Reads the SDK mode values from the "VerveSupportSettings.SupportSettings" store, whose editor
 * type is SdkModeEditor rather than one of its own.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class SupportSettings extends PrefsStore<SdkModeEditor> {

    SupportSettings(@NonNull Context context) {
        super(context, SdkModeEditor.class);
    }

    @Override
    String getStoreName() {
        return "VerveSupportSettings.SupportSettings";
    }

    @Override
    String getKey() {
        return "<support-key>";
    }

    public int getSdkMode(){
        // Both mode getters return -1 when nothing is stored, a value outside the 0..1 range that
        // setSdkMode declares.
        return getInt("VerveAdSDK.SdkMode", -1, true);
    }

    public String getPartnerKeyword() {
        return getString("verve_sdk_partner_keyword", null, true);
    }

    public int getSdkModeConfigMode(){
        return getInt("VerveAdSDK.SdkMode.ConfigMode", -1, true);
    }

}
