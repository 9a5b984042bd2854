package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Caches each store weakly; a store is rebuilt after it has been collected.
 */
public final class SettingsFactoryImpl implements SettingsFactory {

    /**
     * Each field caches one store kind; some field names differ from the store they hold, such as
     * analyticsRef holding the GeofenceStore.
     */
    private WeakReference<PrefsStore<?>> latInfoRef;
    private WeakReference<PrefsStore<?>> sessionRef;
    private WeakReference<PrefsStore<?>> supportRef;
    private WeakReference<PrefsStore<?>> generalRef;
    private WeakReference<PrefsStore<?>> reportRef;
    private WeakReference<PrefsStore<?>> locationRef;
    private WeakReference<PrefsStore<?>> locationHandlerRef;
    private WeakReference<PrefsStore<?>> payloadRef;
    private WeakReference<PrefsStore<?>> adViewRef;
    private WeakReference<PrefsStore<?>> analyticsRef;
    private WeakReference<PrefsStore<?>> trackingRef;
    private WeakReference<PrefsStore<?>> userRef;
    private WeakReference<PrefsStore<?>> cacheRef;
    private WeakReference<PrefsStore<?>> appRef;
    private WeakReference<PrefsStore<?>> jobRef;
    private WeakReference<PrefsStore<?>> networkRef;
    private WeakReference<PrefsStore<?>> splashRef;
    private WeakReference<PrefsStore<?>> throttleRef;
    private WeakReference<PrefsStore<?>> integrationRef;

    private PrefsStore<?> getCached(WeakReference<PrefsStore<?>> ref) {
        // Returns null both for a field never set and for a collected store, which the getters
        // treat the same way.
        return ref == null || ref.get() == null ? null : ref.get();
    }

    /**
     * The same lazy-create pattern holds in every getter; there is no locking, so concurrent
     * callers may each create a store.
     */
    @Override
    public LatInfoSettings getLatInfoSettings(@NonNull Context context) {
        LatInfoSettings settings = (LatInfoSettings)getCached(latInfoRef);
        if (settings == null) {
            // The Context is used only on creation; later calls return the cached store whatever
            // Context they pass.
            settings = new LatInfoSettings(context);
            latInfoRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public SessionSettings getSessionSettings(@NonNull Context context) {
        SessionSettings settings = (SessionSettings)getCached(sessionRef);
        if (settings == null) {
            settings = new SessionSettings(context);
            sessionRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }


    @Override
    public SupportSettings getSupportSettings(@NonNull Context context) {
        SupportSettings settings = (SupportSettings)getCached(supportRef);
        if (settings == null) {
            settings = new SupportSettings(context);
            supportRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ConfigRequestStore getGeneralSettings(@NonNull Context context) {
        ConfigRequestStore settings = (ConfigRequestStore)getCached(generalRef);
        if (settings == null) {
            settings = new ConfigRequestStore(context);
            generalRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ReportSettings getReportSettings(@NonNull Context context) {
        ReportSettings settings = (ReportSettings)getCached(reportRef);
        if (settings == null) {
            settings = new ReportSettings(context);
            reportRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public LocationSettings getLocationSettings(@NonNull Context context) {
        LocationSettings settings = (LocationSettings)getCached(locationRef);
        if (settings == null) {
            settings = new LocationSettings(context);
            locationRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public LocationHandlerSettings getLocationHandlerSettings(@NonNull Context context) {
        LocationHandlerSettings settings = (LocationHandlerSettings)getCached(locationHandlerRef);
        if (settings == null) {
            settings = new LocationHandlerSettings(context);
            locationHandlerRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public PayloadSettings getPayloadSettings(@NonNull Context context) {
        PayloadSettings settings = (PayloadSettings)getCached(payloadRef);
        if (settings == null) {
            settings = new PayloadSettings(context);
            payloadRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public AdViewSettings getAdViewSettings(@NonNull Context context) {
        AdViewSettings settings = (AdViewSettings)getCached(adViewRef);
        if (settings == null) {
            settings = new AdViewSettings(context);
            adViewRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public GeofenceStore getAnalyticsSettings(@NonNull Context context) {
        // The GeofenceStore is cached in analyticsRef.
        GeofenceStore settings = (GeofenceStore)getCached(analyticsRef);
        if (settings == null) {
            settings = new GeofenceStore(context);
            analyticsRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ConnectionStore getTrackingSettings(@NonNull Context context) {
        // The ConnectionStore is cached in trackingRef.
        ConnectionStore settings = (ConnectionStore)getCached(trackingRef);
        if (settings == null) {
            settings = new ConnectionStore(context);
            trackingRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public AdSettingsStore getAdSettingsStore(@NonNull Context context) {
        AdSettingsStore settings = (AdSettingsStore)getCached(userRef);
        if (settings == null) {
            settings = new AdSettingsStore(context);
            userRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public WakeStore getCacheSettings(@NonNull Context context) {
        WakeStore settings = (WakeStore)getCached(cacheRef);
        if (settings == null) {
            settings = new WakeStore(context);
            cacheRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public AdminStore getAppSettings(@NonNull Context context) {
        AdminStore settings = (AdminStore)getCached(appRef);
        if (settings == null) {
            settings = new AdminStore(context);
            appRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public JobSettings getJobSettings(@NonNull Context context) {
        JobSettings settings = (JobSettings)getCached(jobRef);
        if (settings == null) {
            settings = new JobSettings(context);
            jobRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public DemographicsStore getDemographicsStore(@NonNull Context context) {
        DemographicsStore settings = (DemographicsStore)getCached(networkRef);
        if (settings == null) {
            settings = new DemographicsStore(context);
            networkRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public SplashSettings getSplashSettings(@NonNull Context context) {
        SplashSettings settings = (SplashSettings)getCached(splashRef);
        if (settings == null) {
            settings = new SplashSettings(context);
            splashRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ViewabilityStore getViewabilityStore(@NonNull Context context) {
        // The ViewabilityStore is cached in throttleRef.
        ViewabilityStore settings = (ViewabilityStore)getCached(throttleRef);
        if (settings == null) {
            settings = new ViewabilityStore(context);
            throttleRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }


    @Override
    public IntegrationTypeSettings getIntegrationTypeSettings(@NonNull Context context) {
        IntegrationTypeSettings settings = (IntegrationTypeSettings)getCached(integrationRef);
        if (settings == null) {
            settings = new IntegrationTypeSettings(context);
            integrationRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

}
