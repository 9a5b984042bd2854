/*
 * Writes the splash values: the "splashad_last" long that SplashSettings reads, and a paused flag
 * under "SplashAdActivity.PausedForSplashAd".
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class SplashEditor extends SettingsEditorBase implements SplashEditorApi {

    SplashEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    public SplashEditor setSplashAdLast(long value) {
        put("splashad_last", value, true);
        return this;
    }

    public SplashEditor setPausedForSplashAd(boolean value) {
        put("SplashAdActivity.PausedForSplashAd", value, true);
        return this;
    }

}
