/*
 * Creates the settings stores and keeps each one in its own WeakReference, so repeated calls
 * return the same instance until the garbage collector clears that reference, and a fresh one
 * after that. Every getter follows the same steps: read its field through getCached, cast to the
 * concrete store, and on null build a new store from the passed context and overwrite the field. A
 * context passed while a store is still cached is not used.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class SettingsFactoryImpl implements SettingsFactory {

    /**
     * Each field caches one store kind and is named after it.
     */
    private WeakReference<PrefsStore<?>> latInfoRef;
    /**
     * Stays null until getSessionSettings first runs; getCached treats that the same as a cleared
     * reference.
     */
    private WeakReference<PrefsStore<?>> sessionRef;
    private WeakReference<PrefsStore<?>> supportRef;
    private WeakReference<PrefsStore<?>> configRequestRef;
    private WeakReference<PrefsStore<?>> reportRef;
    private WeakReference<PrefsStore<?>> locationRef;
    private WeakReference<PrefsStore<?>> locationHandlerRef;
    private WeakReference<PrefsStore<?>> payloadRef;
    private WeakReference<PrefsStore<?>> adViewRef;
    private WeakReference<PrefsStore<?>> geofenceRef;
    private WeakReference<PrefsStore<?>> connectionRef;
    private WeakReference<PrefsStore<?>> adSettingsRef;
    private WeakReference<PrefsStore<?>> wakeRef;
    private WeakReference<PrefsStore<?>> adminRef;
    private WeakReference<PrefsStore<?>> jobRef;
    private WeakReference<PrefsStore<?>> demographicsRef;
    private WeakReference<PrefsStore<?>> splashRef;
    private WeakReference<PrefsStore<?>> viewabilityRef;
    private WeakReference<PrefsStore<?>> integrationRef;

    /**
     * Returns null both for a field that was never assigned and for a reference whose store has
     * been collected, so callers need only a single null check.
     */
    private PrefsStore<?> getCached(WeakReference<PrefsStore<?>> ref) {
        return ref == null || ref.get() == null ? null : ref.get();
    }

    @Override
    public LatInfoSettings getLatInfoSettings(@NonNull Context context) {
        // The cast holds because latInfoRef is only ever assigned in this method, with a
        // LatInfoSettings; sharing a field between two getters would fail here with a
        // ClassCastException.
        LatInfoSettings settings = (LatInfoSettings)getCached(latInfoRef);
        // Example: on the first call latInfoRef is null, so a store is built from context; a later
        // call finds it through the reference and returns it, ignoring its own context.
        if (settings == null) {
            settings = new LatInfoSettings(context);
            latInfoRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public SessionSettings getSessionSettings(@NonNull Context context) {
        // sessionRef serves only this getter, so the cast to SessionSettings matches what was
        // stored.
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
            // SupportSettings is built with SdkModeEditor as its editor class, so its edits go
            // through that editor.
            settings = new SupportSettings(context);
            supportRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ConfigRequestStore getConfigRequestStore(@NonNull Context context) {
        // configRequestRef is assigned only here, which keeps the cast to ConfigRequestStore
        // valid.
        ConfigRequestStore settings = (ConfigRequestStore)getCached(configRequestRef);
        if (settings == null) {
            settings = new ConfigRequestStore(context);
            configRequestRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ReportSettings getReportSettings(@NonNull Context context) {
        // Same pattern: reuse the cached ReportSettings if the reference still yields it,
        // otherwise build and cache a new one.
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
            // The new LocationSettings replaces the old reference, which no longer yields a store.
            locationRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public LocationHandlerSettings getLocationHandlerSettings(@NonNull Context context) {
        // locationHandlerRef holds only LocationHandlerSettings, matching this cast.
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
        // A null here means the store was never built or was already collected; either way a new
        // PayloadSettings is made.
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
            // Holding the returned AdViewSettings keeps this reference from being cleared, so
            // later calls get the same instance.
            adViewRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public GeofenceStore getGeofenceStore(@NonNull Context context) {
        // The GeofenceStore is cached in geofenceRef.
        GeofenceStore settings = (GeofenceStore)getCached(geofenceRef);
        // A null here covers both a first call and a collected store.
        if (settings == null) {
            settings = new GeofenceStore(context);
            geofenceRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ConnectionStore getConnectionStore(@NonNull Context context) {
        // The ConnectionStore is cached in connectionRef.
        ConnectionStore settings = (ConnectionStore)getCached(connectionRef);
        if (settings == null) {
            settings = new ConnectionStore(context);
            // Replaces connectionRef with a reference to the newly built store.
            connectionRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public AdSettingsStore getAdSettingsStore(@NonNull Context context) {
        // adSettingsRef is written only by this getter, so the cast is to the same class it
        // stored.
        AdSettingsStore settings = (AdSettingsStore)getCached(adSettingsRef);
        if (settings == null) {
            settings = new AdSettingsStore(context);
            adSettingsRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public WakeStore getWakeStore(@NonNull Context context) {
        // Reuses the WakeStore while the weak reference still reaches it.
        WakeStore settings = (WakeStore)getCached(wakeRef);
        if (settings == null) {
            settings = new WakeStore(context);
            wakeRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public AdminStore getAdminStore(@NonNull Context context) {
        // The cast is valid because adminRef only ever receives an AdminStore.
        AdminStore settings = (AdminStore)getCached(adminRef);
        if (settings == null) {
            settings = new AdminStore(context);
            adminRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public JobSettings getJobSettings(@NonNull Context context) {
        // JobSettings comes back from the cache or is built fresh from this call's context.
        JobSettings settings = (JobSettings)getCached(jobRef);
        if (settings == null) {
            settings = new JobSettings(context);
            jobRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public DemographicsStore getDemographicsStore(@NonNull Context context) {
        // demographicsRef is filled only here, so the cast to DemographicsStore holds.
        DemographicsStore settings = (DemographicsStore)getCached(demographicsRef);
        if (settings == null) {
            settings = new DemographicsStore(context);
            demographicsRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public SplashSettings getSplashSettings(@NonNull Context context) {
        // SplashSettings is cached weakly like the others; a collected one is rebuilt on the next
        // call.
        SplashSettings settings = (SplashSettings)getCached(splashRef);
        if (settings == null) {
            settings = new SplashSettings(context);
            splashRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

    @Override
    public ViewabilityStore getViewabilityStore(@NonNull Context context) {
        // The ViewabilityStore is cached in viewabilityRef.
        ViewabilityStore settings = (ViewabilityStore)getCached(viewabilityRef);
        if (settings == null) {
            // Builds a new ViewabilityStore only when the cached one is missing.
            settings = new ViewabilityStore(context);
            viewabilityRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }


    @Override
    public IntegrationTypeSettings getIntegrationTypeSettings(@NonNull Context context) {
        // integrationRef is assigned only in this method, so the cast to IntegrationTypeSettings
        // matches.
        IntegrationTypeSettings settings = (IntegrationTypeSettings)getCached(integrationRef);
        if (settings == null) {
            settings = new IntegrationTypeSettings(context);
            integrationRef = new WeakReference<PrefsStore<?>>(settings);
        }
        return settings;
    }

}
