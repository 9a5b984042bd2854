/*
 * Coordinates the SDK's background features around one RemoteConfig. start obtains the advertising
 * id, builds the location source, payload uploader, attribution controller, swirlHelper and beacon
 * engine, and then requests a fresh configuration. The ConfigHolder hooks setConfig and
 * onConfigUpdated persist a new config and restart or stop those components, based on the
 * limit-ad-tracking flag, location permission and the config switches. Receivers for location
 * providers, Bluetooth, locale and permission results re-run the same decisions, and handleIntent
 * dispatches alarm actions by name. destroy unregisters everything and clears app.
 */
package com.garrotor.advert.adattribution;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnotec.sdk.IBeaconScanListener;
import com.elnotec.sdk.ELNOTECEngine;
import com.garrotor.advert.AdLoader;
import com.garrotor.advert.AdLogger;
import com.garrotor.advert.ConfigHolder;
import com.garrotor.advert.DelayedTask;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.config.ConfigResult;
import com.garrotor.advert.config.ModeConfig;
import com.garrotor.advert.config.PingConfig;
import com.garrotor.advert.config.RequestParams;
import com.garrotor.advert.config.ElnotecConfig;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.config2.GeofenceStore;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.config2.WakeEditor;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.location.AdLocationSource;
import com.garrotor.advert.payload.AdvertisingId;
import com.garrotor.advert.payload.PayloadUploader;
import com.garrotor.advert.permissions.PermissionChecker;
import com.garrotor.advert.permissions.PermissionType;

/**
 * Manages the SDK's global background components: configuration loading, data collection,
 * attribution, Swirl and Elnotec.
 * It doesn't represent a service by itself.
 */
public final class SupportService extends ConfigHolder {
    /**
     * Reports the outcome of start. onReady fires after the first advertising-id result has set up
     * the components. onFailed fires when the SDK is off or when that result arrives after destroy
     * has cleared app.
     */
    public interface InitCallback {
        void onReady();

        void onFailed();
    }

    /**
     * Pending debounce for location provider changes; it is non-null only while a check is
     * scheduled.
     */
    private DelayedTask providersTask;
    private BluetoothStateReceiver bluetoothReceiver;
    /**
     * Pending debounce for Bluetooth state changes; it is non-null only while a check is
     * scheduled.
     */
    private DelayedTask bluetoothTask;

    /**
     * Debounces bursts of PROVIDERS_CHANGED. Each broadcast cancels the pending task and starts it
     * again with 2000 ms, so three broadcasts 500 ms apart lead to one check about 2 s after the
     * last one.
     */
    private class LocationProvidersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && "android.location.PROVIDERS_CHANGED".equals(intent.getAction())) {
                if (providersTask == null) {
                    providersTask = new DelayedTask() {
                        @Override
                        public void onTimeout() {
                            boolean enabled = LocationUtils.isLocationEnabled(context);
                            // Acts only on a real change, so repeated broadcasts with the same
                            // location setting do nothing.
                            if (gpsEnabled != enabled) {
                                gpsEnabled = enabled;
                                // not going to request the permission from user
                                // but still will cancel/setup the attribution
                                updateAttribution(AdvertisingInfoFetcher.collectInfo(app), hasLocationPermission());
                                if (locationSource != null) {
                                    locationSource.onStateChanged(gpsEnabled);
                                }
                                // Turning location off wipes the stored geofence tables; turning
                                // it back on does not restore them.
                                if (!gpsEnabled) {
                                    // Clear the stored geofence data
                                    GeofenceDatabase geofenceDatabase = GeofenceDatabase.getInstance(context);
                                    geofenceDatabase.resetTables();
                                }
                            }
                            // Cleared so that the next broadcast builds a fresh task instead of
                            // restarting this finished one.
                            providersTask = null;
                        }
                    };
                } else {
                    providersTask.cancel();
                }
                providersTask.start(2000);
            }
        }
    }

    /**
     * Reacts only to the settled STATE_ON and STATE_OFF values. Transitional states and the -1
     * default for a missing extra are ignored, and the same 2 second debounce is used as for
     * location providers.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (BluetoothAdapter.STATE_OFF == state || BluetoothAdapter.STATE_ON == state) {
                    if (bluetoothTask == null) {
                        bluetoothTask = new DelayedTask() {
                            @Override
                            public void onTimeout() {
                                boolean enabled = BluetoothSupport.isBluetoothEnabled();
                                // bluetoothEnabled is updated only while swirlHelper exists.
                                // Without swirlHelper the cached flag keeps its old value and
                                // nothing is scheduled.
                                if (enabled != bluetoothEnabled && swirlHelper != null) {
                                    bluetoothEnabled = enabled;
                                    // A swirl start is scheduled only when Bluetooth is on and
                                    // location is both enabled and permitted; in every other case
                                    // any scheduled start is cancelled.
                                    if (bluetoothEnabled && hasLocationPermission()) {
                                        swirlHelper.scheduleSwirlStart(app, currentConfig.getSwirlConfig().getWakeupInterval());
                                    } else {
                                        swirlHelper.cancelSwirlStart(app);
                                    }
                                }
                                bluetoothTask = null;
                            }
                        };
                    } else {
                        bluetoothTask.cancel();
                    }
                    bluetoothTask.start(2000);
                }
            }
        }
    }

    /**
     * Re-evaluates the collection config on a locale broadcast. update() may flip isEnabled, and
     * the before/after pair tells updateCollectionState whether to start, keep or stop the
     * uploader. Nothing happens until a config has been loaded.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (currentConfig != null) {
                SdkConfig sdkConfig = currentConfig.getCollectionConfig();
                boolean oldEnabled = sdkConfig.isEnabled();
                sdkConfig.update();
                boolean enabled = sdkConfig.isEnabled();
                updateCollectionState(oldEnabled, enabled, currentConfig, AdvertisingInfoFetcher.collectInfo(context));
            }
        }
    }

    /**
     * Set to null by destroy; the advertising-id callback in initSupport tests it to detect a
     * torn-down service.
     */
    private Application app;

    private String partnerKeyword;
    private String deviceId;

    /**
     * Consent flag changed through setEnabled; it starts true and controls location activity and
     * payload delivery.
     */
    private boolean enabled = true;

    private ElnotecManager elnotecManager;
    private SwirlAttribution swirlHelper;
    private PayloadUploader payloadUploader;

    private AttributionController attributionController;

    private AdLocationSource locationSource;
    private RemoteConfig currentConfig;
    /**
     * Set by setPartnerKeyword. Together with configReady, it makes attribution take its geofence
     * and iBeacon switches from the GeofenceStore instead of the config.
     */
    private boolean keywordOverridden;
    private PendingIntent configPendingIntent;
    private ConfigLoader configRequest;
    private LocaleChangeReceiver localeReceiver;
    private LocationProvidersReceiver providersReceiver;
    /**
     * Stops repeated permission prompts: set when a request is sent, then cleared together with a
     * timestamp when the result for request code 60000 arrives.
     */
    private boolean permissionRequested;
    private long lastPermissionTime;

    /**
     * String form of the last advertising id seen; onAdvertisingIdChanged compares against it to
     * skip duplicate results.
     */
    private String lastAdvertisingId;
    /**
     * True only after reinitAttribution has run while ConfigLoader is disabled; setConfig clears
     * it again.
     */
    private boolean configReady;
    /**
     * Records a delivery request that arrived while consent was off, so scheduleCollectRetry can
     * replay it once consent is on.
     */
    private boolean collectPending;
    /**
     * Cached limit-ad-tracking flag; updateAttribution stops attribution while it is true.
     */
    private boolean latEnabled;
    private boolean bluetoothEnabled;
    private boolean gpsEnabled;
    /**
     * Prevents overlapping advertising-id fetches in requestAdvertisingId.
     */
    private boolean advertisingIdRequestPending;

    private BroadcastReceiver permissionReceiver;

    private RefreshTask refreshTask;

    /**
     * Periodic advertising-id refresh. setEnabled(true) repeats it every 60 * 30 * 1000 ms, which
     * is 30 minutes, and cancelRefreshTimer stops it.
     */
    private class RefreshTask extends DelayedTask {
        @Override
        public void onTimeout() {
            requestAdvertisingId();
        }
    }

    public SupportService(Application app) {
        this.app = app;
    }

    /**
     * Reads the GPS and Bluetooth state first, because the receivers and hasLocationPermission
     * compare against these cached values. VerveAdSDK.instance() is called for its exception: if
     * it throws and isInitialized(app) is true, the SDK is initialised with the stored keyword and
     * on/off flag, and initSupport then runs from the listener.
     */
    public void start(@NonNull final InitCallback callback) {
        gpsEnabled = LocationUtils.isLocationEnabled(app);
        bluetoothEnabled = BluetoothSupport.isBluetoothEnabled();
        try {
            VerveAdSDK.instance();
            initSupport(callback);
        } catch (Exception e) {
            if (VerveAdSDK.isInitialized(app)) {
                VerveAdSDK.initialize(app, SupportServiceUtils.getPartnerKeyword(app), VerveAdSDK.isOn(app) ? 1 : 0, new VerveAdSDK.InitializationListener() {
                    @Override
                    public void onInitialized(VerveAdSDK verveAdSDK) {
                        initSupport(callback);
                    }
                });
            }
        }
    }

    /**
     * Fails at once when the SDK is off. Otherwise it refreshes settings, listens for permission
     * results, captures the device id and partner keyword, and fetches the advertising id. All
     * remaining setup and callback.onReady happen in that asynchronous result.
     */
    private void initSupport(@NonNull final InitCallback callback) {
        if (VerveAdSDK.isOn(app)) {
            if (SupportServiceUtils.isPlayServicesUpdateNeeded(app)) {
                // Need to ask user to update Google Play Services
                new Handler(app.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted through a Handler on the main looper, so the toast is created on
                        // the UI thread whichever thread initSupport runs on.
                        Toast.makeText(app, "Please update your google play services!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            refreshSettings(app);

            registerPermissionReceiver();
            // The SettingsFactory comes from VerveAdReflector and may be null; deviceId then keeps
            // whatever setDeviceId stored.
            final SettingsFactory adSdkInstance = VerveAdReflector.getSettingsFactory(app);
            if (adSdkInstance != null) {
                this.deviceId = adSdkInstance.getAdminStore(app).getDeviceId();
            }
            partnerKeyword = SupportServiceUtils.getPartnerKeyword(app);
            new AdvertisingInfoFetcher().fetch(app, this, new AdvertisingInfoFetcher.ResultCallback() {

                @Override
                public void onResult(AdvertisingId advertisingId) {
                    // app is null only after destroy, so a late result reports failure instead of
                    // building components.
                    if (app != null) {
                        // Seeded here so the first onAdvertisingIdChanged with identical info is
                        // treated as no change.
                        lastAdvertisingId = advertisingId.toString();
                        // onAdvertisingIdResult builds the components from the current config
                        // before refresh asks for a newer one. Later config updates therefore find
                        // the components already in place.
                        onAdvertisingIdResult(advertisingId);
                        refresh();
                        callback.onReady();
                        // warn when limit ad tracking is enabled
                        if (LocationUtils.isDebugMode(app) && advertisingId != null && advertisingId.latEnabled) {
                            AdLogger.warning(app.getResources().getString(R.string.warning_lat_enabled));
                        }
                    } else {
                        callback.onFailed();
                    }
                }
            });
        } else {
            callback.onFailed();
        }
    }

    /**
     * gpsEnabled is the cached value, refreshed by the providers receiver and by permission
     * results, so a system change shows up here only after one of those has run.
     */
    private boolean hasLocationPermission() {
        // location must be on and the permission granted
        return gpsEnabled && PermissionChecker.hasLocationPermission(app);
    }

    /**
     * Registers only on API 23 or later, where runtime permissions exist, and only once. Results
     * for request code 60000, the code setEnabled uses, re-read the location state and start or
     * stop attribution. On a grant they also push the config to the location source and start or
     * re-activate beacon scanning.
     */
    private void registerPermissionReceiver() {
        if (Build.VERSION.SDK_INT >= 23 && permissionReceiver == null) {
            permissionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int requestCode = intent.getIntExtra(PermissionChecker.EXTRA_REQUEST_CODE, 0);
                    boolean permissionsGranted = intent.getBooleanExtra(PermissionChecker.EXTRA_RESULT, false);
                    if (requestCode == 60000) {
                        gpsEnabled = LocationUtils.isLocationEnabled(context);
                        AdvertisingId info = AdvertisingInfoFetcher.collectInfo(context);
                        updateAttribution(info, hasLocationPermission());
                        if (permissionsGranted) {
                            RemoteConfig config = getConfig(context);
                            if (locationSource != null) {
                                locationSource.updateConfig(config.getLocationConfig(), config.getBatteryConfig().getThreshold());
                            }
                            // Beacon scanning requires fine location. A running engine only gets
                            // its location activated with the current scanner listener; otherwise
                            // a new scan is started from the config.
                            if (elnotecManager != null && PermissionChecker.hasFineLocation(context)) {
                                if (ELNOTECEngine.isELNOTECEngineRunning()) {
                                    elnotecManager.activateLocation(getBeaconListener());
                                } else {
                                    startBeaconScan(config.getElnotecConfig());
                                }
                            }
                        }
                        // This timestamp feeds the 1 second tolerance in setEnabled, which keeps a
                        // new prompt from firing right after this result.
                        lastPermissionTime = System.currentTimeMillis();
                        permissionRequested = false;
                    }
                }
            };
            // Registered with LocalBroadcastManager, so only in-process ACTION_RESULT broadcasts
            // reach it.
            LocalBroadcastManager.getInstance(app).registerReceiver(permissionReceiver,
                    new IntentFilter(PermissionChecker.ACTION_RESULT));
        }
    }

    @Override
    protected RemoteConfig getConfig(Context context) {
        if (currentConfig == null) {
            currentConfig = loadConfig(context);
            applyConfig(currentConfig);
        }
        return currentConfig;
    }

    @Override
    protected void setConfig(@NonNull RemoteConfig config) {
        configReady = false;
        currentConfig = config;
        applyConfig(config);
    }

    /**
     * Order matters: persist, copy fields into the wake store, apply, refresh, then schedule the
     * next refresh, with ad view settings last.
     */
    private void applyConfig(@NonNull RemoteConfig config) {
        saveConfig(app, config);
        storeConfigFields(config);
        applySettings(app, config);
        refreshSettings(app);
        scheduleRefresh(app, config);

        storeAdSetting(config);
    }

    /**
     * Copies each sub-config's raw value into the wake store in one edit with a single commit at
     * the end; skipped when no SettingsFactory is available.
     */
    private void storeConfigFields(@NonNull RemoteConfig config) {
        SettingsFactory adSdkInstance = VerveAdReflector.getSettingsFactory(app);
        if (adSdkInstance != null) {
            WakeEditor editor = adSdkInstance.getWakeStore(app).edit(app);
            editor.setSettings(config.getSettingsConfig().getValue());
            editor.setDevice(config.getDeviceConfig().getValue());
            editor.setDemographics(config.getDemographicsConfig().getValue());
            editor.setBattery(config.getBatteryConfig().getValue());
            editor.setProcesses(config.getProcessesConfig().getValue());
            editor.setHeading(config.getHeadingConfig().getValue());
            editor.setStartLocationRequest(config.getLocationConfig().getValue());
            editor.setStartDeliver(config.getCollectionConfig().getValue());
            editor.setStartSwirl(config.getSwirlConfig().getValue());
            editor.setRequestConfiguration(config.getRequestConfig().getValue());
            editor.setGeofenceRequest(config.getGeofenceConfig().getValue());
            editor.setApplicationDetails(config.getGeofenceConfig().getValue());
            editor.setIntegrationType(config.getIntegrationConfig().getValue());
            editor.commit();
        }
    }

    /**
     * Only the ad view base URL is stored here, in its own edit and commit.
     */
    private void storeAdSetting(@NonNull RemoteConfig config) {
        SettingsFactory adSdkInstance = VerveAdReflector.getSettingsFactory(app);
        if (adSdkInstance != null) {
            adSdkInstance.getAdViewSettings(app).edit(app).setBaseUrl(config.getAdViewConfig().getUrl()).commit();
        }
    }

    /**
     * LocalBroadcastManager keys its singleton on the application context, so this reaches the
     * same instance the registration used.
     */
    private void unregisterPermissionReceiver() {
        if (Build.VERSION.SDK_INT >= 23 && permissionReceiver != null) {
            LocalBroadcastManager.getInstance(app.getApplicationContext()).unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
    }

    /**
     * One-time setup after the first advertising-id result. Attribution is created only when limit
     * ad tracking is off and location is on and permitted; otherwise only the controller alarm is
     * scheduled. The location source is created in every case, the payload uploader only when
     * collection is enabled, and then the beacon scan and the receivers start.
     */
    private void onAdvertisingIdResult(@NonNull AdvertisingId id) {
        boolean adTrackingOptedOut = id.latEnabled;
        RemoteConfig config = getConfig(app);
        LocationUtils.setPrecision(config.getLocationConfig().getPrecision());
        if (!adTrackingOptedOut && hasLocationPermission()) {
            attributionController = AttributionController.create(app,
                    config.getGeofenceConfig().isGeofenceEnabled(),
                    config.getGeofenceConfig().isIbeaconEnabled(),
                    config.getGeofenceConfig(), new AttributionController.LocationChangeListener() {
                        @Override
                        public void onLocationChanged() {
                            if (attributionController != null) {
                                // On every location change reported by the controller, the
                                // start_support_service request is dispatched again with priority
                                // 0.
                                attributionController.dispatchRequest("start_support_service", 0);
                            }
                        }
                    });
        } else {
            AttributionController.scheduleAlarm(app);
        }

        locationSource = new AdLocationSource(app, config);
        // Follows the consent flag, so a service that is currently disabled creates the source
        // inactive.
        locationSource.setActive(enabled);
        if(config.getCollectionConfig().isEnabled()){
        payloadUploader = new PayloadUploader(app, id, config, getCollectionId(), enabled);
            // The uploader receives location updates as a listener of the source.
            locationSource.addListener(payloadUploader);
        }
        if (SwirlAttribution.isSupported(app)) {
            swirlHelper = new SwirlAttribution(app, id, partnerKeyword);
        }
        startBeaconScan(config.getElnotecConfig());
        // Forced, so that latEnabled is synced and updateAttribution runs even when the flag
        // equals its initial false. With a controller already built, this only resends the swirl
        // update.
        updateLimitAdTracking(id, true);

        registerProvidersReceiver();
        registerBluetoothReceiver();

        // listen for locale change events
        registerLocaleReceiver();
    }

    /**
     * Each call registers a new receiver and overwrites the field; it is called once, from
     * onAdvertisingIdResult.
     */
    private void registerProvidersReceiver() {
        providersReceiver = new LocationProvidersReceiver();
        app.registerReceiver(providersReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    private void unregisterProvidersReceiver() {
        if (providersReceiver != null) {
            app.unregisterReceiver(providersReceiver);
            providersReceiver = null;
        }
    }

    /**
     * Registered only where SwirlAttribution is supported, because Bluetooth changes affect only
     * swirlHelper.
     */
    private void registerBluetoothReceiver() {
        if (SwirlAttribution.isSupported(app)) {
            bluetoothReceiver = new BluetoothStateReceiver();
            app.registerReceiver(bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        }
    }

    private void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            app.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    private void registerLocaleReceiver() {
        localeReceiver = new LocaleChangeReceiver();
        app.registerReceiver(localeReceiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
    }

    private void unregisterLocaleReceiver() {
        if (localeReceiver != null) {
            app.unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }

    /**
     * Priority 0 request used after startup and after keyword changes; alarm-driven requests pass
     * their own priority through handleIntent.
     */
    void refresh() {
        requestConfiguration(0);
    }

    /**
     * Cancels any in-flight load first, so only the newest request is tracked. Success and failure
     * both clear configRequest and pass the result with the same priority to handleConfigResult in
     * ConfigHolder.
     */
    private void requestConfiguration(final int priority) {
        cancelConfigRequest();
        configRequest = new ConfigLoader();
        RequestParams params = new RequestParams();
        params.partnerKeyword = partnerKeyword;
        params.deviceId = deviceId;
        SettingsFactory adSdkInstance = VerveAdReflector.getSettingsFactory(app);
        if (adSdkInstance != null) {
            // Config URL from the admin store; left unset when there is no SettingsFactory.
            params.configUrl = adSdkInstance.getAdminStore(app).getConfigUrl();
        }
        configRequest.load(app, null, null, params, new AdLoader.Listener<ConfigResult, ConfigResult>() {
            @Override
            public void onFailure(ConfigResult response) {
                onConfigFailed(response);
            }

            @Override
            public void onSuccess(ConfigResult response) {
                onConfigLoaded(response);
            }

            public void onConfigLoaded(ConfigResult result) {
                configRequest = null;
                handleConfigResult(app, result, priority);
            }

            public void onConfigFailed(ConfigResult result) {
                configRequest = null;
                handleConfigResult(app, result, priority);
            }

        }, priority);
    }

    private void cancelConfigRequest() {
        if (configRequest != null) {
            configRequest.reset(app);
            configRequest = null;
        }
    }


    @Override
    protected void onConfigUpdated(@NonNull RemoteConfig old, @NonNull RemoteConfig value, int priority) {
        onConfigChanged(value, old, priority);
    }

    /**
     * Pushes a new config into every live component in a fixed order: log level, uploader,
     * location precision and source, attribution, beacon scan, swirl, collection state and finally
     * mode. The advertising info is read synchronously through collectInfo rather than fetched.
     */
    private void onConfigChanged(@NonNull RemoteConfig config, @Nullable RemoteConfig old, int priority) {
        if (config.getLogConfig() != null) {
            int level = config.getLogConfig().getLogLevel();
            // Only levels of 2 or more are applied to the SDK; lower values leave the current
            // level unchanged.
            if (level >= 2) {
                try {
                    VerveAdSDK sdk = VerveAdSDK.instance();
                    sdk.applyLogLevel(level);
                } catch (Exception e) {
                    // If instance() throws, only a warning is logged, and only when a context is
                    // available.
                    Context context = LocationUtils.getContext();
                    if (context != null) {
                        AdLogger.warning(context.getString(R.string.warning_sdkCannotSetLogLevel));
                    }
                }
            }
        }
        if (payloadUploader != null) {
            payloadUploader.updateConfig(config);
        }

        LocationUtils.setPrecision(config.getLocationConfig().getPrecision());
        if (locationSource != null) {
            locationSource.updateConfig(config.getLocationConfig(), config.getBatteryConfig().getThreshold());
        }

        AdvertisingId info = AdvertisingInfoFetcher.collectInfo(app);
        boolean lat = info.latEnabled;
        boolean permitted = hasLocationPermission();
        // Covers four cases. An existing controller is stopped when tracking is limited or
        // location is not permitted, and restarted with the new geofence config otherwise. Without
        // a controller, one is created when allowed, or else only the alarm is scheduled.
        if (attributionController != null) {
            if (lat || !permitted) {
                attributionController.stop(true);
                attributionController = null;
            } else {
                attributionController.startWithConfig(config.getGeofenceConfig(), priority);
            }
        } else {
            if (!lat && permitted) {
                attributionController = AttributionController.create(app,
                        config.getGeofenceConfig().isGeofenceEnabled(),
                        config.getGeofenceConfig().isIbeaconEnabled(),
                        config.getGeofenceConfig(), new AttributionController.LocationChangeListener() {
                            @Override
                            public void onLocationChanged() {
                                if (attributionController != null) {
                                    attributionController.dispatchRequest("start_support_service", 0);
                                }
                            }
                        });
            } else {
                AttributionController.scheduleAlarm(app);
            }
        }

        updateBeaconScan(config.getElnotecConfig());
        sendSwirlUpdate(config.getSwirlConfig(), info, permitted);
        // Without a previous config, the old collection state counts as off, so an enabled config
        // starts a fresh uploader attached to the location source.
        updateCollectionState(old != null && old.getCollectionConfig().isEnabled(), config.getCollectionConfig().isEnabled(), config, info);

        ModeConfig prevMode = old != null ? old.getModeConfig() : null;
        // onModeChanged runs for the first config and whenever the mode value differs from the
        // previous one.
        if (prevMode == null || prevMode.getMode() != config.getModeConfig().getMode()) {
            onModeChanged(config);
        }
    }

    /**
     * Maps the before/after collection flags to uploader actions. On to off stops it; off to on
     * replaces it with a new one listening to the location source; on to on creates one if missing
     * or updates the existing one; off to off makes sure it is stopped. this.enabled is the
     * consent flag, distinct from the enabled parameter.
     */
    private void updateCollectionState(boolean oldEnabled, boolean enabled, @NonNull RemoteConfig config, @NonNull AdvertisingId id) {
        if (oldEnabled && !enabled) {
            stopDelivery();
        } else if (!oldEnabled && enabled) {
            stopDelivery();
            payloadUploader = new PayloadUploader(app, id, config, getCollectionId(), this.enabled);
            // Assumes locationSource exists, as it does once onAdvertisingIdResult has run.
            locationSource.addListener(payloadUploader);
        } else if (oldEnabled) {
            if (payloadUploader == null) {
                payloadUploader = new PayloadUploader(app, id, config, getCollectionId(), this.enabled);
            } else {
                payloadUploader.updateConfig(config);
            }
        } else {
            stopDelivery();
        }
    }

    /**
     * Can be called repeatedly; payloadUploader is null afterwards.
     */
    private void stopDelivery() {
        if (payloadUploader != null) {
            payloadUploader.stop();
            payloadUploader = null;
        }
    }

    /**
     * Needs both a swirlHelper and a non-empty partner keyword. With location permitted, the
     * helper gets the advertising info and keyword; without it, only the ping config.
     */
    private void sendSwirlUpdate(PingConfig config, AdvertisingId info, boolean permitted) {
        if (swirlHelper != null && !TextUtils.isEmpty(partnerKeyword)) {
            if (permitted) {
                swirlHelper.startWithUrn(app, config, info, partnerKeyword);
            } else {
                swirlHelper.startWithConfig(app, config);
            }
        }
    }

    private void startBeaconScan(ElnotecConfig config) {
        Context context = LocationUtils.getContext();
        // Scanning is skipped when Elnotec is disabled, or when it is turned off in the config or
        // no partner keyword exists.
        if (context != null && LocationUtils.isElnotecDisabled(context)) {
            return;
        }
        IBeaconScanListener listener = getBeaconListener();
        if (config.isElnotecEnabled() && !TextUtils.isEmpty(partnerKeyword)) {
            // Creates a new manager on each call; updateBeaconScan calls this only when no manager
            // exists or the engine is not running.
            elnotecManager = new ElnotecManager(app);
            elnotecManager.startEngine(app, partnerKeyword, config, listener);
        }
    }

    /**
     * Keeps the engine in step with the config. When it is enabled and a keyword exists, a scan
     * starts if there is no manager or running engine, and options are re-applied otherwise. When
     * it is disabled or the keyword is empty, the manager is shut down and dropped.
     */
    private void updateBeaconScan(ElnotecConfig config) {
        if (config.isElnotecEnabled() && !TextUtils.isEmpty(partnerKeyword)) {
            if (elnotecManager == null || !ELNOTECEngine.isELNOTECEngineRunning()) {
                startBeaconScan(config);
            } else {
                elnotecManager.applyOptions(app, partnerKeyword, config, getBeaconListener());
            }
        } else {
            if (elnotecManager != null) {
                elnotecManager.shutdown();
                elnotecManager = null;
            }
        }
    }

    /**
     * Compares toString forms with lastAdvertisingId, so a fetch that matches the last one is
     * ignored. A change forwards the id to the uploader and re-checks limit ad tracking without
     * forcing.
     */
    private void onAdvertisingIdChanged(AdvertisingId info) {
        if (!info.toString().equals(lastAdvertisingId)) {
            lastAdvertisingId = info.toString();
            if (payloadUploader != null) {
                payloadUploader.setAdvertisingId(info);
            }
            updateLimitAdTracking(info, false);
        }
    }

    /**
     * A null info counts as tracking allowed. Unless forced, attribution is re-evaluated only when
     * the flag flips; for example, false to true makes updateAttribution stop the controller.
     */
    private void updateLimitAdTracking(AdvertisingId info, boolean force) {
        boolean lat = info != null && info.latEnabled;
        if (force || latEnabled != lat) {
            latEnabled = lat;
            updateAttribution(info, hasLocationPermission());
        }
    }

    /**
     * Central on/off decision used by the receivers and by advertising-id changes. Limited
     * tracking or a missing permission stops and drops the controller and schedules its alarm.
     * Otherwise a controller is created if none exists, with both switches defaulting to true when
     * there is no SettingsFactory. A swirl update is sent in both branches.
     */
    private void updateAttribution(AdvertisingId info, boolean permitted) {
        RemoteConfig config = getConfig(app);
        if (latEnabled || !permitted) {
            if (attributionController != null) {
                attributionController.stop(true);
                attributionController = null;
            }
            AttributionController.scheduleAlarm(app);
        } else {
            // Values in the geofence store replace the config only when the keyword was overridden
            // and reinitAttribution marked the config ready.
            boolean fileValues = keywordOverridden && configReady;
            if (attributionController == null) {
                boolean geofenceEnabled = true;
                boolean ibeaconEnabled = true;
                SettingsFactory adSdkInstance = VerveAdReflector.getSettingsFactory(app);
                if(adSdkInstance != null){
                    GeofenceStore storage = adSdkInstance.getGeofenceStore(app);
                    geofenceEnabled = fileValues ? storage.isActiveGeofencingEnabled() : config.getGeofenceConfig().isGeofenceEnabled();
                    ibeaconEnabled = fileValues ? storage.isIBeaconEnabled(app) : config.getGeofenceConfig().isIbeaconEnabled();

                }
                attributionController = AttributionController.create(app,
                        geofenceEnabled,
                        ibeaconEnabled,
                        config.getGeofenceConfig(), new AttributionController.LocationChangeListener() {
                            @Override
                            public void onLocationChanged() {
                                if (attributionController != null) {
                                    attributionController.dispatchRequest("start_support_service", 0);
                                }
                            }
                        });
            }
        }
        sendSwirlUpdate(config.getSwirlConfig(), info, permitted);
    }

    /**
     * Dispatches actions by name, with the priority taken from the intent by EventTracker. Any
     * name not matched here goes to the attribution controller, so its own actions pass through
     * this method.
     */
    void handleIntent(Intent intent, String action) {
        int priority = EventTracker.getInstance().getPriority(intent);

        if ("reinit_adv_attribution".equals(action)) {
            reinitAttribution();
        } else if ("start_collect".equals(action) || "start_deliver".equals(action)) {
            // Collect and deliver requests are dropped when no config is loaded or collection is
            // disabled.
            if (currentConfig == null || !currentConfig.getCollectionConfig().isEnabled()) {
                return;
            }
            final boolean collect = "start_collect".equals(action);
            final String stream = intent.getStringExtra("collect_name");
            AdvertisingInfoFetcher fetcher = new AdvertisingInfoFetcher();
            // Refetches the advertising id first, so the uploader receives any changed id before
            // collecting or delivering.
            fetcher.fetch(app, this, new AdvertisingInfoFetcher.ResultCallback() {

                @Override
                public void onResult(AdvertisingId response) {
                    onAdvertisingIdChanged(response);
                    if (payloadUploader != null) {
                        if (collect) {
                            payloadUploader.startCollect(stream, priority);
                        } else if (enabled) {
                            payloadUploader.startDeliver(priority);
                        } else {
                            // Collection runs whatever the consent flag says; only delivery waits.
                            // A delivery request while consent is off is remembered for
                            // scheduleCollectRetry.
                            collectPending = true;
                        }
                    }
                }
            });
        } else if ("start_location_request".equals(action)) {
            if (locationSource != null) {
                locationSource.onTick(priority);
            }
        } else if ("request_configuration".equals(action)) {
            requestConfiguration(priority);
        } else if ("start_swirl".equals(action)) {
            if (swirlHelper != null && !TextUtils.isEmpty(partnerKeyword)) {
                RemoteConfig config = getConfig(app);
                swirlHelper.startWithCredentials(app, config.getSwirlConfig(), AdvertisingInfoFetcher.collectInfo(app));
            }
        } else if ("force_deliver".equals(action)) {
            onSupportPaused();
        } else {
            if (attributionController != null) {
                attributionController.dispatchRequest(action, priority);
            }
        }
    }

    /**
     * After 30000 ms (30 s), delivery runs with priority 0 only if consent is still on at that
     * moment; otherwise collectPending stays set.
     */
    private void scheduleCollectRetry() {
        if (payloadUploader != null && collectPending) {
            new DelayedTask() {
                @Override
                public void onTimeout() {
                    if (enabled) {
                        collectPending = false;
                        if (payloadUploader != null) {
                            payloadUploader.startDeliver(0);
                        }
                    }
                }
            }.start(30000);
        }
    }

    /**
     * When ConfigLoader reports enabled, only configReady is cleared. Otherwise the current config
     * is marked ready. If tracking is not limited, the keyword was overridden and location is
     * permitted, the controller is built or reconfigured with the store's switches, and the beacon
     * manager gets the current scanner listener.
     */
    private void reinitAttribution() {
        if (ConfigLoader.isEnabled(app)) {
            configReady = false;
        } else {
            RemoteConfig config = getConfig(app);
            configReady = true;
            // Values stored in the geofence store win over config when the keyword was overridden;
            // both default to true without an SDK instance.
            if (!latEnabled && keywordOverridden && hasLocationPermission()) {
                boolean geofenceEnabled = true;
                boolean ibeaconEnabled = true;
                SettingsFactory adSdkInstance = VerveAdReflector.getSettingsFactory(app);
                if(adSdkInstance != null){
                    GeofenceStore storage = adSdkInstance.getGeofenceStore(app);
                    geofenceEnabled = storage.isActiveGeofencingEnabled();
                    ibeaconEnabled = storage.isIBeaconEnabled(app);
                }
                if (attributionController == null) {
                    attributionController = AttributionController.create(app,
                            geofenceEnabled,
                            ibeaconEnabled,
                            config.getGeofenceConfig(), new AttributionController.LocationChangeListener() {
                                @Override
                                public void onLocationChanged() {
                                    if (attributionController != null) {
                                        attributionController.dispatchRequest("start_support_service", 0);
                                    }
                                }
                            });
                } else {
                    attributionController.applyConfig(geofenceEnabled, ibeaconEnabled, config.getGeofenceConfig(), 0);
                }
            }
            if (elnotecManager != null) {
                elnotecManager.setScanListener(getBeaconListener());
            }
        }
    }

    /**
     * Unregisters every receiver and the refresh timer before stopping components, and clears app
     * last, so a late initSupport result reports onFailed. The controller is stopped with false
     * here, unlike the true used when tracking becomes limited.
     */
    public void destroy() {
        unregisterProvidersReceiver();
        unregisterBluetoothReceiver();
        unregisterPermissionReceiver();
        unregisterLocaleReceiver();
        cancelRefreshTimer();

        if (configRequest != null) {
            configRequest.reset(app);
            configRequest = null;
        }
        if (locationSource != null) {
            locationSource.destroy();
            locationSource = null;
        }

        stopDelivery();

        if (attributionController != null) {
            attributionController.stop(false);
            attributionController = null;
        }

        if (swirlHelper != null) {
            swirlHelper.cancelSwirlStart(app);
            swirlHelper = null;
        }
        if (elnotecManager != null) {
            elnotecManager.shutdown();
            elnotecManager = null;
        }
        app = null;
    }

    /**
     * Acts only on a change of the consent flag. Enabling retries a pending delivery and starts
     * the 30-minute advertising-id refresh. Disabling stops that refresh, fetches the id once and
     * may request location permission.
     */
    void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (this.enabled) {
                scheduleCollectRetry();
                cancelRefreshTimer();
                refreshTask = new RefreshTask();
                refreshTask.startRepeating(60 * 30 * 1000);
            } else {
                // Refresh the advertising info
                cancelRefreshTimer();
                requestAdvertisingId();

                // usesFineLocation decides which permission is checked and requested, fine or
                // coarse.
                boolean finePermissionGranted = PermissionChecker.usesFineLocation(app);
                boolean permitted = finePermissionGranted ? PermissionChecker.hasFineLocation(app) : PermissionChecker.hasCoarseLocation(app);

                // Defaults to whether the device runs API 23 or later, unless the SDK instance
                // answers handleLocationPermission; an exception from instance() keeps the
                // default.
                boolean needsLocationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                try {
                    needsLocationPermission = VerveAdSDK.instance().handleLocationPermission();
                } catch (Exception e) {
                }
                // check that permission request was not requested before and prevent spamming of requests
                long tolerance = 1000;//1 sec delay
                // Example: a result handled at time t sets lastPermissionTime to t and clears
                // permissionRequested, so a new prompt can fire only once the clock passes t +
                // 1000.
                if (!permitted && needsLocationPermission && !permissionRequested && lastPermissionTime + tolerance < System.currentTimeMillis()) {
                    permissionRequested = true;
                    // 60000 is the request code that the permission receiver filters on.
                    PermissionChecker.requestPermission(app, finePermissionGranted ? PermissionType.FINE_LOCATION : PermissionType.COARSE_LOCATION, 60000);
                }
            }

            if (locationSource != null) {
                locationSource.updateActive(this.enabled);
            }

            if (payloadUploader != null) {
                payloadUploader.onConsentChanged(this.enabled, getCollectionId());
            }
        }
    }

    /**
     * Session id from the session settings, or the string "0" when there is no SettingsFactory.
     */
    @NonNull
    private String getCollectionId() {
        SettingsFactory adSdkInstance = VerveAdReflector.getSettingsFactory(app);
        return adSdkInstance != null ? adSdkInstance.getSessionSettings(app).getSessionId() : "0";
    }

    /**
     * An empty keyword is only logged and changes nothing. Any other keyword records the
     * overridden flag. A keyword that differs from the current one is also stored, pushed to swirl
     * and the beacon engine, and triggers a config refresh; the same keyword skips those steps.
     */
    void setPartnerKeyword(String keyword, boolean overriden) {
        Context context = LocationUtils.getContext();
        if (TextUtils.isEmpty(keyword)) {
            if (context != null) {
                AdLogger.error(context.getString(R.string.error_supportService_partnerKeywordEmpty));
            }
        } else {
            if (context != null) {
                AdLogger.info(context.getString(R.string.info_supportService_partnerKeywordOverridden, keyword));
            }
            keywordOverridden = overriden;

            boolean needUpdate = partnerKeyword == null || !partnerKeyword.equals(keyword);
            if (needUpdate) {
                partnerKeyword = keyword;
                SupportServiceUtils.storePartnerKeyword(app, keyword);
                RemoteConfig config = getConfig(app);
                sendSwirlUpdate(config.getSwirlConfig(), AdvertisingInfoFetcher.collectInfo(app), hasLocationPermission());
                updateBeaconScan(config.getElnotecConfig());
                refresh();
            }
        }
    }

    void onSupportPaused() {
    }

    /**
     * Used by the next requestConfiguration; setting it does not start a request.
     */
    void setDeviceId(String id) {
        this.deviceId = id;
    }

    @Override
    protected void scheduleConfigRequest(long delay) {
        configPendingIntent = AlarmScheduler.scheduleAlarm(app, configPendingIntent, delay, "request_configuration", 40000);
    }

    private IBeaconScanListener getBeaconListener() {
        // Null until attribution exists; beacon results then have no beacon scanner.
        return attributionController != null ? attributionController.getBeaconScanner() : null;
    }



    /**
     * Single flight: a call made while a fetch is pending is ignored, and the flag clears in the
     * callback before the result is handled.
     */
    private void requestAdvertisingId() {
        if (!advertisingIdRequestPending) {
            advertisingIdRequestPending = true;
            new AdvertisingInfoFetcher().fetch(app, this, new AdvertisingInfoFetcher.ResultCallback() {

                @Override
                public void onResult(AdvertisingId response) {
                    advertisingIdRequestPending = false;
                    onAdvertisingIdChanged(response);
                }
            });
        }
    }

    /**
     * Does nothing when no refresh task is running; otherwise it stops the task and drops it.
     */
    private void cancelRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }
}
