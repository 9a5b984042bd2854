/*
 * Keeps a beacon scanning engine running with the app key, API key and targeting flags that were
 * last applied. applyOptions compares new values with the cached fields. A change of app key or
 * API key stops and restarts the engine, while a change in the targeting flags alone pushes new
 * options and a new listener to the running engine. The engine is reached only through static
 * calls, so this object holds just the last-used settings and the context used for the
 * location-permission check.
 */
package com.garrotor.advert.adattribution;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnotec.sdk.IBeaconScanListener;
import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.sdk.ELNOTECEngineListener;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.garrotor.advert.config.ElnotecConfig;
import com.garrotor.advert.permissions.PermissionChecker;

import java.util.HashMap;

/**
 * Class responsible for lifecycle and settings of Elnotec SDK.
 */
class ElnotecManager implements ELNOTECEngineListener {

    /**
     * Identifier the engine was last started with
     */
    private String appIdentifier = "N/A";

    /**
     * Application key the engine was last started with
     */
    private String appKey;

    /**
     * A cached 'string' representation of input params
     */
    private String targetingState;

    private final Context context;

    ElnotecManager(Context context) {
        this.context = context;
    }

    /**
     * Method start or restart Elnotec Engine, or updates its options
     */
    void applyOptions(Application application, String appKey, @NonNull ElnotecConfig config, @Nullable IBeaconScanListener listener) {
        // this.appKey is updated only by startEngine, so this compares against the key of the last
        // start; null to non-null or different keys count as a change, while null to null does
        // not.
        boolean changed = (this.appKey == null && appKey != null) || (this.appKey != null && !this.appKey.equals(appKey));

        String newAppIdentifier = config.getApiKey();
        // appIdentifier starts as "N/A", so a config whose API key is "N/A" matches it on the
        // first call; getApiKey must not return null, or equals throws.
        if (!newAppIdentifier.equals(appIdentifier)) {
            appIdentifier = newAppIdentifier;
            changed = true;
        }

        String newTargetingState = describeTargeting(config);
        // targetingState is stored before the branch below, so a restart also records the new
        // state, and startEngine sets it again itself.
        boolean targetingChanged = (targetingState == null || !targetingState.equals(newTargetingState));
        targetingState = newTargetingState;

        // A restart takes priority, and the new targeting options then go in through startEngine
        // rather than updateEngineOptions.
        if (changed) {
            stopEngine();
            startEngine(application, appKey, config, listener);
        } else if (targetingChanged) {
            ELNOTECEngine.setIBeaconScanListener(listener);
            ELNOTECEngine.updateEngineOptions(buildEngineOptions(config));
        }
    }

    /**
     * Builds up a string representation of selected audience targeting options.
     * 
     * @param config options to build the string from
     * @return a string representation
     */
    private String describeTargeting(@NonNull ElnotecConfig config) {
        return "targetingLimited: " + config.isTargetingLimited() + ", muteBLA: " + config.isMuteBluetoothAlert();
    }

    void startEngine(Application app, String appKey, @NonNull ElnotecConfig config, @Nullable IBeaconScanListener listener) {
        this.appKey = appKey;
        targetingState = describeTargeting(config);
        String engineId = config.getApiKey();
        // With no real API key, the engine id comes from the app key and package name. For
        // example, key "k1" and package "com.a" give "k1-com.a", or "-com.a" when there is no key.
        if ("N/A".equals(engineId)) {
            engineId = ((this.appKey != null) ? this.appKey : "") + "-" + app.getPackageName();
        }
        // Start failures of every kind are caught and ignored, and appKey and targetingState keep
        // the values set above.
        try {
            ELNOTECEngine.setIBeaconScanListener(listener);
            ELNOTECEngine.startEngineWithOptions(app, engineId, buildEngineOptions(config), this);
        } catch (MissingApplicationIdException e) {
        } catch (IncorrectContextException e) {
        } catch (GooglePlayServicesMissingException e) {
        } catch (Exception e) {
        }
    }

    private void stopEngine() {
        if (ELNOTECEngine.isELNOTECEngineRunning()) {
            ELNOTECEngine.stop();
        }
    }

    void activateLocation(IBeaconScanListener listener) {
        // Acts only on a running engine whose location is not yet active; otherwise the listener
        // is not replaced either.
        if (ELNOTECEngine.isELNOTECEngineRunning() && !ELNOTECEngine.isLocationActivated()) {
            ELNOTECEngine.setIBeaconScanListener(listener);
            ELNOTECEngine.activateLocation();
        }
    }

    void shutdown() {
        stopEngine();
    }

    private HashMap<String, Object> buildEngineOptions(ElnotecConfig config) {
        HashMap<String, Object> options = new HashMap<>();
        options.put(ROXConsts.ENGINE_OPTIONS_MUTE_BLUETOOTH_OFF_ALERT, config.isMuteBluetoothAlert());
        options.put(ROXConsts.ENGINE_OPTIONS_START_LIMIT_AD_TARGETING, config.isTargetingLimited());
        // Location starts deactivated whenever the context lacks location permission at the moment
        // the options are built; activateLocation can turn it on later on a running engine.
        options.put(ROXConsts.ENGINE_OPTIONS_START_LOCATION_DEACTIVATED, !PermissionChecker.hasLocationPermission(context));
        return options;
    }

    @Override
    public void onELNOTECEngineStarted() {
    }

    @Override
    public void onELNOTECEngineStopped() {
    }

    void setScanListener(@Nullable IBeaconScanListener listener) {
        ELNOTECEngine.setIBeaconScanListener(listener);
    }
}
