/*
 * Reads the "SplashAd" store that SplashEditor writes; only the "splashad_last" long has a getter
 * here.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class SplashSettings extends PrefsStore<SplashEditor> {

    SplashSettings(@NonNull Context context) {
        super(context, SplashEditor.class);
    }

    @Override
    String getStoreName() {
        return "SplashAd";
    }

    @Override
    String getKey() {
        return "<splash-key>";
    }

    public long getSplashAdLast(){
        // Returns 0 when SplashEditor has never stored "splashad_last".
        return getLong("splashad_last", 0, true);
    }

}
