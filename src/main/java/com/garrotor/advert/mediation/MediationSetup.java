package com.garrotor.advert.mediation;

import android.content.Context;

import com.garrotor.advert.AdLogger;
import com.garrotor.advert.VerveAdSDK;

/**
 * Checks, for a mediation adapter, that the app has set the SDK up before ads are mediated to it.
 */
public final class MediationSetup {

    private MediationSetup() {
    }

    /**
     * Logs a warning when the SDK has not been initialized by the app.
     */
    public static void verifySetup(Context context, Class<?> adapterClass) {
        if (!VerveAdSDK.isInitialized(context)) {
            AdLogger.warn(adapterClass.getSimpleName() + ": VerveAdSDK.initialize has not been called");
        }
    }
}
