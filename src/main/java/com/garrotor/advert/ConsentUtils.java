package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.internal.LocationUtils;

/**
 * Whether the user lets the SDK collect data: the SDK mode stored by VerveAdSDK.initialize is on.
 */
public final class ConsentUtils {

    private ConsentUtils() {
    }

    public static boolean hasConsent() {
        Context context = LocationUtils.getContext();
        return context != null && VerveAdSDK.isOn(context);
    }
}
