package com.elnotec.system.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.SdkListener;
import com.elnotec.sdk.config.SdkConstants;
import com.elnotec.system.ranging.RangingListener;
import com.elnotec.system.logging.Logger;
import com.elnotec.system.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base for scanning implementations.
 */
public abstract class BleScanner implements BluetoothStateListener {
    /**
     * The system time the last scan window ended at. Initialized when the class is loaded.
     */
    public static long lastScanTime = System.currentTimeMillis();
    /**
     * The handle to the Bluetooth adapter we'll use for scanning.
     */
    @Nullable
    static BluetoothAdapter bluetoothAdapter = null;
    /**
     * A flag which is set after the scan task has been started and scanner turned on, but then
     * gets reset when that scan window is over.
     */
    static boolean scanInProgress = false;
    /**
     * This is the main flag that determines whether we're scanning.
     */
    private static boolean scanning = false;
    /**
     * This mode shortens both the scan windows and the time to the next scan. In certain use
     * cases, we may need to act as quickly as possible to find a beacon.
     */
    public static boolean fastScanMode = false;
    /**
     * Set when Bluetooth is off or stopping a scan failed; ends the scan cycle.
     */
    static boolean bluetoothDisabled = true;
    /**
     * Cached result of hasBluetoothPermissions. It stays null until the first check and is never
     * recomputed after that.
     */
    private static Boolean permissionsGranted;
    /**
     * Memoized singleton for retrieving a singleton instance of the bluetooth scanning manager.
     */
    @Nullable
    private static BleScanner instance = null;
    /**
     * All devices that we've detected beacons on this pass.
     */
    @NonNull
    Map<String, IBeacon> detectedBeacons = new ConcurrentHashMap<>();
    /**
     * A broadcast receiver that listens for Bluetooth being turned on or off.
     */
    @Nullable
    private final BroadcastReceiver stateReceiver;
    /**
     * Two receivers listen for ACTION_STATE_CHANGED: this class's own stateReceiver and the
     * monitor's receiver. Both must be registered here because reset() unregisters both, and
     * unregistering one that was never registered throws.
     */
    BleScanner() {
        stateReceiver = new BluetoothStateReceiver(ELNOTECService.appContext, this);
        ELNOTECService.appContext.registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        bluetoothMonitor = new BluetoothMonitor(ELNOTECService.appContext);
        BluetoothMonitor monitor = bluetoothMonitor;
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        monitor.context.registerReceiver(monitor.stateReceiver, stateFilter);
        Logger.info("BLE reco listening for events");
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        monitor.context.registerReceiver(monitor.discoveryReceiver, discoveryFilter);
        // Called last because initialize() may start scanning at once, and handleScanResult
        // returns early while bluetoothMonitor is null.
        initialize(ELNOTECService.appContext);
    }
    /**
     * Convenience method to clean up and consolidate initializing tasks.
     */
    @TargetApi(18)
    protected void initialize(Context androidContext) {
        // Prepare the task that ends each scan window.
        createScanTask();

        // Any failure here, such as no BLE feature, a null adapter or a failed start, is logged
        // and swallowed. The instance is still created, but it never scans until startScan is
        // called again.
        try {
            BleScanner.checkBleSupport();
            BluetoothManager btManager = (BluetoothManager) androidContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            BleScanner.bluetoothAdapter = btManager.getAdapter();
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public final void onLeScan(@NonNull BluetoothDevice device, int rssi,
                                           @NonNull byte[] scanRecord) {
                    handleScanResult(device, rssi, scanRecord);
                }};
            // startScan already reports a scan start when it succeeds, so reportScanStart below
            // can fire a second time. It also fires even when startScan only logged and did not
            // scan.
            this.startScan();
            reportScanStart();
        } catch (Exception e) {
            Logger.warn("Bluetooth low energy or permissions not available on this device");
        }
    }
    /**
     * Runs on every advertisement seen. It returns early once reset() or shutdown has cleared the
     * monitor or the callback.
     */
    protected void handleScanResult(@NonNull BluetoothDevice device, int rssi,
                                    @NonNull byte[] scanRecord) {
                if (bluetoothMonitor == null || leScanCallback == null) {
                    // shutting down
                    return;
                }
                bluetoothMonitor.onLeDeviceFound(device, leScanCallback);
                // Gives null for scan records that are not iBeacon advertisements. Those records
                // are dropped silently.
                IBeacon iBeacon = IBeacon.fromScanRecord(scanRecord, rssi);

                if (iBeacon != null) {
                    Logger.debug("Found an IBeacon: " + iBeacon.getIBeaconName());
                    // Report that we found an iBeacon
                    reportBeaconDetected(iBeacon);

                    // Only beacons with one of our ranging UUIDs are delivered
                    if (!rangingUuids.contains(iBeacon.getProximityUuid())) {
                        Logger.debug("Raw scan found a beacon, but it wasn't one we were ranging for");
                    } else {
                        Logger.debug("Beacon matches ranging UUID, adding to collection to be delivered");
                        // Keyed by beacon name, so repeated sightings in one window overwrite each
                        // other and the last RSSI wins.
                        detectedBeacons.put(iBeacon.getIBeaconName(), iBeacon);
                    }
                }
    }
    /**
     * Creates the Singleton instance for the scanner if it hasn't already been created, returns
     * the instance.
     *
     * @return com.elnotec.system.ble.BleScanner the Singleton instance for this manager.
     */
    public static BleScanner getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                instance = new LollipopBleScanner();
            } else {
                instance = new LegacyBleScanner();
            }
        }

        // hand the current SDK listener to the scanner
        if (ELNOTECService.session != null) {
            try {
                instance.setSdkListener(ELNOTECService.session.sdkListener);
            } catch (Exception ignored) {
            }
        }

        return instance;
    }
    /**
     * Sets a new SdkListener to receive events thrown from this operation.
     *
     * @param listener The listener interface to send SDK events to.
     */
    public final void setSdkListener(SdkListener listener) {
        this.sdkListener = listener;

        // if we're already scanning we should report scan start
        if (scanning) {
            reportScanStart();
        }
    }
    /**
     * Is this set of scanning routines created.
     *
     * @return True if we have an instance.
     */
    public static boolean isCreated() {
        return (instance != null);
    }
    /**
     * Shuts down the present instance and clears all memoized values.
     */
    public void reset() {
        if (bluetoothMonitor != null) {
            bluetoothMonitor.context.unregisterReceiver(bluetoothMonitor.discoveryReceiver);
            bluetoothMonitor.context.unregisterReceiver(bluetoothMonitor.stateReceiver);
        }
        ELNOTECService.appContext.unregisterReceiver(stateReceiver);
        stopLeScan();
        BleScanner.bluetoothAdapter = null;
        scanning = false;
        this.rangingListener = null;
        this.beaconListener = null;
        this.rangingUuids = new ArrayList<>();
        this.detectedBeacons = new ConcurrentHashMap<>();
        reportScanStop();
        this.sdkListener = null;
        scanStopTask = new Runnable() {
            @Override
            public final void run() {
                Logger.info("Bluetooth scanning has been reset");
            }
        };
        BleScanner.instance = null;
    }
    /**
     * Checks that the device supports Bluetooth Low Energy.
     *
     * @throws Exception The Bluetooth Low Energy functionality will not work on this device.
     */
    static void checkBleSupport() throws Exception {
        // A null package name skips the feature check entirely, and in that case no exception is
        // thrown.
        if (ELNOTECService.appContext.getPackageName() != null &&
                !ELNOTECService.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new Exception();
        }
    }
    /**
     * This method checks BLE support and then the bluetooth adapter to determine if it's enabled.
     *
     * @return boolean Return true or false depending on whether the check finds the Bluetooth
     * adapter enabled.
     */
    public static boolean isBluetoothEnabled() throws Exception {
        checkBleSupport();
        boolean enabled = false;

        if (bluetoothAdapter == null) {
            Logger.warn("No bluetooth adapter returned by system service");
        } else if (!bluetoothAdapter.isEnabled()) {
            Logger.warn("Bluetooth adapter found, but is reporting disabled");
        } else {
            enabled = true;
            BleScanner.bluetoothDisabled = false;
        }

        return enabled;
    }
    /**
     * Turns off the beacon scanner and stops reporting anything.
     */
    public final void stopRanging() throws Exception {
        scanning = false;
        if (bluetoothMonitor != null) {
            bluetoothMonitor.stopMonitoring();
        }
    }
    /**
     * Statically flags the SDK to use shorter scan windows and wait times on all beacons.
     */
    public static void enableFastScan() throws Exception {
        fastScanMode = true;
    }
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Starts the process of searching for BLE advertisements.
     *
     * @throws Exception Couldn't start the scan.
     */
    @TargetApi(18)
    public final void startScan() throws Exception {
        if (!BleScanner.isBluetoothEnabled()) {
            Logger.warn("Tried to start scan but bluetooth is disabled, ignoring");
        } else if (!SdkConstants.locationActivated) {
            Logger.warn("Tried to start scan but location is not activated");
        } else if (scanning) {
            Logger.warn("Already scanning, won't start again");
        } else {
            reportScanStart();
            scanning = true;
            // A window left open by a scanner that was stopped and reset must not block this cycle.
            scanInProgress = false;
            this.startScanCycle();
        }
    }
    /**
     * This does the actual set up of a scan window and schedules its tear down.
     */
    @TargetApi(18)
    final void startScanCycle() {
        if (BleScanner.scanInProgress) {
            Logger.info("Already scanInProgress, won't start another");
            return;
        }

        this.scheduleScanStop();

        BleScanner.scanInProgress = true;
        this.startLeScan();
    }
    /**
     * A runnable instance to be run as a delayed task that stops the scan we started, processes
     * the beacons we were scanning for and then schedules the next scan.
     */
    private Runnable scanStopTask;
    /**
     * Builds the task that ends a scan window.
     */
    final void createScanTask() {
        this.scanStopTask = new Runnable() {
            @Override
            public final void run() {
                BleScanner.scanInProgress = false;

                try {
                    try {
                        BleScanner.this.stopLeScan();
                    } catch (Exception stopError) {
                        Logger.debug("Null pointer in stopScan(), full stop of scanning", stopError);
                        // A failed stop is treated as Bluetooth having gone away, and that ends
                        // the whole cycle below.
                        BleScanner.bluetoothDisabled = true;
                    }

                    try {
                        // Copy these aside to pass to the App
                        HashSet<IBeacon> everybody = new HashSet<>(detectedBeacons.values());

                        // Notify ranging listener and start with a fresh collection
                        if (beaconListener != null) {
                            beaconListener.onBeaconsRanged(everybody);
                        }
                        if (rangingListener != null) {
                            rangingListener.onBeaconsFound(everybody);
                        }
                    } finally {
                        detectedBeacons = new ConcurrentHashMap<>();

                        if (!BleScanner.bluetoothDisabled) {
                            // The idle gap before the next window is 2 s in fast mode and 10 s
                            // otherwise. With the windows in scheduleScanStop, that makes a period of
                            // 3 s fast or 11.5 s normal.
                            int timeTilNextScan = BleScanner.fastScanMode ? 2000 : 10000;
                            Logger.debug(timeTilNextScan / 1000 + " seconds until next scan");
                            new Handler().postDelayed(new ScanRestarter(BleScanner.this), timeTilNextScan);
                        } else {
                            BleScanner.scanning = false;
                            reportScanStop();
                        }

                        BleScanner.lastScanTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    Logger.debug("BLE became unavailable in the middle of a scan", e);
                }
            }
        };
    }
    /**
     * Schedules a stop of the scan we just started.
     */
    final void scheduleScanStop() {
        // Window length in milliseconds. This is the Handler of the calling thread, so the caller
        // needs a Looper.
        int timeToScan = BleScanner.fastScanMode ? 1000 : 1500;
        new Handler().postDelayed(this.scanStopTask, timeToScan);
        Logger.debug("Starting " + timeToScan + " millisecond scan");
    }
    /**
     * Wraps the check and start Scan for the bluetooth adapter.
     */
    @TargetApi(18)
    protected void startLeScan() {
        // Without an adapter, an enabled adapter and a callback, this does nothing. The stop task
        // is scheduled anyway, so the cycle keeps running.
        if (bluetoothAdapter != null &&
                bluetoothAdapter.isEnabled() &&
                leScanCallback != null) {
            try {
                bluetoothAdapter.startLeScan(leScanCallback);
            } catch (Exception e) {
                Logger.debug("Cannot start BLE scan.", e);
            }
        }
    }
    /**
     * Convenience wrapper for LeScan.
     */
    @TargetApi(18)
    protected void stopLeScan() {
        if (bluetoothAdapter != null && leScanCallback != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
    /**
     * "ON" and "OFF" are states that the user may be in, whether or not they are in an action state
     * is up to the receiver of the state.
     *
     * @param state The state that Bluetooth has just changed to, or is currently in.
     */
    @Override
    public final void onBluetoothStateChanged(int state) {
        // These states arrive from BluetoothStateReceiver about 3 s after the actual broadcast.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                Logger.info("Bluetooth is currently in the OFF state");
                bluetoothDisabled = true;
                break;
            case BluetoothAdapter.STATE_ON:
                bluetoothDisabled = false;
                try {
                    // Goes through getInstance, which may build a fresh scanner if reset() has
                    // cleared the instance.
                    BleScanner.getInstance().startScan();
                } catch (Exception e) {
                    Logger.info("Bluetooth turned on but BLE not available, won't start scan");
                }
                Logger.info("Bluetooth is currently in the ON state");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                Logger.info("Bluetooth is turning ON");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                try {
                    // Called only for its exception: when BLE is unsupported it skips stopLeScan.
                    // The boolean result is not used.
                    BleScanner.isBluetoothEnabled();
                    stopLeScan();
                } catch (Exception e) {
                    Logger.info("Bluetooth wasn't available, no reason to off scan");
                }
                reportScanStop();
                Logger.info("Bluetooth is turning OFF");
                break;
        }
    }
    /**
     * Checks once whether the app declares the Bluetooth permissions and remembers the result.
     *
     * @return True if both BLUETOOTH and BLUETOOTH_ADMIN are granted.
     */
    public static boolean hasBluetoothPermissions(Context context) {
        // Checks only that the manifest declares the permissions; it is not a runtime grant. The
        // first Context given decides the result for the whole process.
        if (permissionsGranted == null) {
            boolean bl = PermissionUtils.hasManifestPermission(context, "android.permission.BLUETOOTH");
            boolean admin = PermissionUtils.hasManifestPermission(context, "android.permission.BLUETOOTH_ADMIN");
            permissionsGranted = bl && admin;
        }
        return permissionsGranted;
    }
    private SdkListener sdkListener;
    @Nullable
    BluetoothMonitor bluetoothMonitor;
    @Nullable
    public RangingListener rangingListener = null;
    @Nullable
    public BeaconRangingListener beaconListener = null;
    /**
     * This contains the list of all UUIDs that we'll be ranging for.
     */
    @NonNull
    public ArrayList<String> rangingUuids = new ArrayList<>();
    final void reportBeaconDetected(@NonNull final IBeacon beacon) {
        if (sdkListener != null) {
            new Handler(sdkListener.looper).post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        sdkListener.callbacks.onIBeaconDetected(beacon);
                    } catch (Exception e) {
                        Logger.info("reportIBeaconDetected: " + e.getMessage());
                    }
                }
            });
        }
    }
    final void reportScanStart() {
        if (sdkListener != null) {
            new Handler(sdkListener.looper).post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        sdkListener.callbacks.onScanStart();
                    } catch (Exception e) {
                        Logger.info("reportStartScan: " + e.getMessage());
                    }
                }
            });
        }
    }
    private void reportScanStop() {
        // keep the listener, reset() clears the field before the post runs
        final SdkListener listener = sdkListener;
        if (listener != null) {
            new Handler(listener.looper).post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        listener.callbacks.onScanStop();
                    } catch (Exception e) {
                        Logger.info("reportStopScan: " + e.getMessage());
                    }
                }
            });
        }
    }
}
