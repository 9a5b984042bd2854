/*
 * Scans for BLE advertisements on API 21 and later through BluetoothLeScanner and ScanCallback
 * instead of the adapter's legacy callback. Each result is reduced to its raw advertisement bytes
 * and fed to handleScanResult. That method parses iBeacons and stores those with a ranged UUID in
 * detectedBeacons, which the base class's stop task delivers. initialize is called from the base
 * constructor, and reset stops scanning and drops the callback before the base teardown runs.
 */
package com.elnotec.system.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnotec.system.logging.Logger;

@TargetApi(21)
final class LollipopBleScanner extends BleScanner {
    /**
     * Static, so it is shared across instances and survives reset; startLeScan fetches it again
     * when it is null.
     */
    private static BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;

    /**
     * Runs inside the BleScanner constructor. scanCallback has no field initializer, so the value
     * assigned here is not overwritten when this subclass finishes constructing.
     */
    @Override
    protected final void initialize(Context androidContext) {
        // Prepare the task that ends each scan window.
        createScanTask();

        try {
            BleScanner.checkBleSupport();
            BluetoothManager btManager = (BluetoothManager) androidContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            BleScanner.bluetoothAdapter = btManager.getAdapter();
            // A null adapter makes this line throw; the catch below logs it, and the instance is
            // left with no callback, so it never scans.
            leScanner = BleScanner.bluetoothAdapter.getBluetoothLeScanner();
            scanCallback = new ScanCallback() {
                @Override
                public final void onScanResult(int callbackType, @NonNull ScanResult result) {
                    final BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();
                    final ScanRecord record = result.getScanRecord();
                    // Results without a scan record are dropped.
                    if (record != null) {
                        byte[] bytes = record.getBytes();
                        handleScanResult(device, rssi, bytes);
                    }
                }
            };

            startScan();
            this.reportScanStart();
        } catch (Exception e) {
            Logger.warn("Bluetooth low energy not available on this device or there are no Bluetooth permissions.");
        }
    }

    /**
     * Wraps the check and start Scan for the bluetooth adapter.
     */
    @Override
    @TargetApi(21)
    protected final void startLeScan() {
        // The fast path needs a cached scanner and an enabled adapter. Otherwise the scanner is
        // fetched again, but only if the adapter is enabled and the callback exists.
        if (leScanner == null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || scanCallback == null) {
                // nothing to start
            } else {
                try {
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                    this.leScanner.startScan(scanCallback);
                } catch (Exception e) {
                    Logger.debug("Cannot start BLE scan.", e);
                }
            }
        } else {
            try {
                // A null scanCallback here makes startScan throw, which is caught and logged.
                leScanner.startScan(scanCallback);
            } catch (Exception e) {
                Logger.info("Attempted to start bluetooth scan while bluetooth is unavailable");
            }
        }
    }

    /**
     * Convenience wrapper for LeScanner.
     */
    @Override
    @TargetApi(21)
    protected final void stopLeScan() {
        if (leScanner != null) {
            try {
                // A failure is treated as Bluetooth being off, so the base stop task stops
                // rescheduling and reports a scan stop.
                leScanner.stopScan(scanCallback);
            } catch (Exception e) {
                BleScanner.bluetoothDisabled = true;
                // can occur when BT has been disabled
                Logger.info("Trying to stop LeScanner but BT adapter is switched off");
            }
        }
    }

    @Override
    protected final void handleScanResult(@NonNull BluetoothDevice device, int rssi,
                                          @NonNull byte[] scanRecord) {
        // scanCallback is null after reset, so results still arriving then are ignored.
        if (bluetoothMonitor == null || scanCallback == null) {
            // shutting down
            return;
        }
        bluetoothMonitor.onDeviceFound(device, scanCallback);
        // Records that are not iBeacons yield null and are skipped after the device has been
        // reported.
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
                // Keyed by beacon name, so a repeat sighting within one window replaces the
                // earlier entry with the newest reading.
                detectedBeacons.put(iBeacon.getIBeaconName(), iBeacon);
            }
        }
    }

    @Override
    public final void reset() {
        try {
            stopLeScan();
        } catch (Exception e) {
            Logger.debug("Cannot stop BLE scan.", e);
        }
        // Clearing the callback makes handleScanResult drop any results still in flight.
        scanCallback = null;

        super.reset();
    }
}
