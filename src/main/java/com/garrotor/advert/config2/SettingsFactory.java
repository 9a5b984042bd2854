/*
 * Hands out one settings store per kind, each built from the given Context; SettingsFactoryImpl
 * implements it by caching each store weakly and creating a new one when needed.
 */
package com.garrotor.advert.config2;

import android.content.Context;

public interface SettingsFactory {

    /**
     * Each getter takes a Context because the store constructors require one; with the weak
     * caching, callers cannot count on getting the same instance every time.
     */
    LatInfoSettings getLatInfoSettings(Context context);

    SessionSettings getSessionSettings(Context context);

    SupportSettings getSupportSettings(Context context);

    ConfigRequestStore getConfigRequestStore(Context context);

    ReportSettings getReportSettings(Context context);

    LocationSettings getLocationSettings(Context context);

    LocationHandlerSettings getLocationHandlerSettings(Context context);

    PayloadSettings getPayloadSettings(Context context);

    AdViewSettings getAdViewSettings(Context context);

    GeofenceStore getGeofenceStore(Context context);

    ConnectionStore getConnectionStore(Context context);

    AdSettingsStore getAdSettingsStore(Context context);

    WakeStore getWakeStore(Context context);

    AdminStore getAdminStore(Context context);
    
    JobSettings getJobSettings(Context context);

    DemographicsStore getDemographicsStore(Context context);

    SplashSettings getSplashSettings(Context context);

    ViewabilityStore getViewabilityStore(Context context);

    IntegrationTypeSettings getIntegrationTypeSettings(Context context);
}
