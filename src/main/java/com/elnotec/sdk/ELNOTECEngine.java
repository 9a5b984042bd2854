package com.elnotec.sdk;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.elnotec.sdk.config.SdkConstants;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.system.ble.BleScanner;
import com.elnotec.system.exceptions.GooglePlayServicesMissingException;
import com.elnotec.system.exceptions.IncorrectContextException;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.Logger;

import java.util.HashMap;

/**
 * The beacon engine: sets up the service context, session and constants, and runs the
 * {@link BleScanner} that reports to the app's scan listener.
 */
public final class ELNOTECEngine {
    private static IBeaconScanListener scanListener;
    private static ELNOTECEngineListener engineListener;
    private static boolean running;

    /**
     * Starts scanning. Location starts deactivated when the option
     * {@link ROXConsts#ENGINE_OPTIONS_START_LOCATION_DEACTIVATED} is true.
     */
    public static void startEngineWithOptions(Application application, String appId, HashMap<String, Object> options,
                                              ELNOTECEngineListener listener)
            throws MissingApplicationIdException, IncorrectContextException, GooglePlayServicesMissingException {
        if (application == null) {
            throw new IncorrectContextException();
        }
        if (TextUtils.isEmpty(appId)) {
            throw new MissingApplicationIdException();
        }
        ELNOTECService.appContext = application.getApplicationContext();
        SdkConstants.appPackageName = application.getPackageName();
        ELNOTECService.session = new ELNOTECService.Session(options != null ? options : new HashMap<String, Object>());
        SdkConstants.locationActivated = !Boolean.TRUE.equals(
                ELNOTECService.session.options.get(ROXConsts.ENGINE_OPTIONS_START_LOCATION_DEACTIVATED));
        engineListener = listener;
        running = true;
        setIBeaconScanListener(scanListener);
        BleScanner.getInstance();
        if (listener != null) {
            listener.onELNOTECEngineStarted();
        }
    }

    /** Stops ranging, then shuts the scanner down. */
    public static void stop() {
        if (BleScanner.isCreated()) {
            BleScanner scanner = BleScanner.getInstance();
            try {
                scanner.stopRanging();
            } catch (Exception e) {
                Logger.debug("Cannot stop ranging", e);
            }
            scanner.reset();
        }
        running = false;
        ELNOTECService.session = null;
        if (engineListener != null) {
            engineListener.onELNOTECEngineStopped();
        }
    }

    public static boolean isELNOTECEngineRunning() {
        return running;
    }

    /**
     * Sets the listener (or null) that gets every iBeacon and the scan start and stop, on the
     * main looper. It may be set before the engine starts.
     */
    public static void setIBeaconScanListener(IBeaconScanListener listener) {
        scanListener = listener;
        if (ELNOTECService.session != null) {
            ELNOTECService.session.sdkListener = listener != null ? new SdkListener(Looper.getMainLooper(), listener) : null;
            if (BleScanner.isCreated()) {
                // getInstance hands the session's listener to the scanner
                BleScanner.getInstance();
            }
        }
    }

    public static void updateEngineOptions(HashMap<String, Object> options) {
        if (ELNOTECService.session != null) {
            ELNOTECService.session.options.putAll(options);
        }
    }

    public static boolean isLocationActivated() {
        return SdkConstants.locationActivated;
    }

    /** Activates location and starts scanning if the engine is running. */
    public static void activateLocation() {
        SdkConstants.locationActivated = true;
        if (running) {
            try {
                BleScanner.getInstance().startScan();
            } catch (Exception e) {
                Logger.debug("Cannot start scan", e);
            }
        }
    }
}
