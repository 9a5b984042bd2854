package com.garrotor.advert.payload;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.location.SdkAccessor;

/**
 * Finds the SDK's settings factory for the payload classes.
 */
class SdkLocator {

    @Nullable
    static SettingsFactory findSettingsFactory(Context context) {
        return SdkAccessor.getSdk(context);
    }
}
