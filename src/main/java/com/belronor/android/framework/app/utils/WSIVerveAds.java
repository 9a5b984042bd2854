/*
 * Starts the ad SDK once per process with the "verve" key from the advertising settings, and logs
 * when the SDK reports that it is ready.
 */
package com.belronor.android.framework.app.utils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.log.ALog;
import com.garrotor.advert.VerveAdSDK;

/**
 * Starts the ad SDK once per process, switched on, with the partner keyword from the app's
 * advertising settings.
 */
public final class WSIVerveAds {

    private static boolean sStarted;

    private WSIVerveAds() {
    }

    public static synchronized void start() {
        // Synchronized together with the flag, so concurrent calls start the SDK only once. The
        // flag is set before initialize, so even if initialization fails, later calls return here.
        if (sStarted) {
            return;
        }
        sStarted = true;
        WSIApp app = WSIApp.getInstance();
        // Needs WSIApp.onCreate to have run, since that sets the instance and registers the
        // advertising settings; getKey gives "" when no "verve" key is set.
        String keyword = app.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).getKey("verve");
        VerveAdSDK.initialize(app, keyword, 1, new VerveAdSDK.InitializationListener() {
            @Override
            public void onInitialized(VerveAdSDK verveAdSDK) {
                ALog.i.tagMsg("WSIVerveAds", "ad SDK started");
            }
        });
    }
}
