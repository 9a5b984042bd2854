/*
 * Writes the SDK mode values that SupportSettings reads, through a wrapped editor.
 */
package com.garrotor.advert.config2;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

public class SdkModeEditor extends SettingsEditorBase implements SdkModeEditorApi {

    SdkModeEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    /**
     * IntRange only informs lint and annotation checks; a value outside 0..1 is still stored.
     */
    public SdkModeEditor setSdkMode(@IntRange(from = 0, to = 1) int value) {
        put("VerveAdSDK.SdkMode", value, true);
        return this;
    }

    public SdkModeEditor setOffModeRequestTime(long value) {
        put("VerveAdSDK.OffMode.RequestTime", value, true);
        return this;
    }

    public SdkModeEditor setSdkModeConfigMode(int value) {
        put("VerveAdSDK.SdkMode.ConfigMode", value, true);
        return this;
    }

    /**
     * Stores the config mode, then the SDK mode, and commits neither; call commit or apply
     * afterwards.
     */
    public SdkModeEditor setSdkModes(int configMode, int sdkMode){
        setSdkModeConfigMode(configMode);
        setSdkMode(sdkMode);
        return this;
    }

}
