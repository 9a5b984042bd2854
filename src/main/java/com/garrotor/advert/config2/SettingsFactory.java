package com.garrotor.advert.config2;

import android.content.Context;

/**
 * Hands out one settings store per kind; each getter takes a Context used when a store has to be
 * created.
 */
public interface SettingsFactory {

    LatInfoSettings getLatInfoSettings(Context context);

    SessionSettings getSessionSettings(Context context);

    SupportSettings getSupportSettings(Context context);

    ConfigRequestStore getGeneralSettings(Context context);

    ReportSettings getReportSettings(Context context);

    LocationSettings getLocationSettings(Context context);

    LocationHandlerSettings getLocationHandlerSettings(Context context);

    PayloadSettings getPayloadSettings(Context context);

    AdViewSettings getAdViewSettings(Context context);

    GeofenceStore getAnalyticsSettings(Context context);

    ConnectionStore getTrackingSettings(Context context);

    AdSettingsStore getAdSettingsStore(Context context);

    WakeStore getCacheSettings(Context context);

    AdminStore getAppSettings(Context context);
    
    JobSettings getJobSettings(Context context);

    DemographicsStore getDemographicsStore(Context context);

    SplashSettings getSplashSettings(Context context);

    ViewabilityStore getViewabilityStore(Context context);

    IntegrationTypeSettings getIntegrationTypeSettings(Context context);
}
