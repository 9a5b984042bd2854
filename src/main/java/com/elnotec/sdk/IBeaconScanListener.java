package com.elnotec.sdk;

import android.support.annotation.NonNull;

import com.elnotec.system.ble.IBeacon;

/**
 * Receives every iBeacon the scanner sees and the start and stop of scanning.
 */
public interface IBeaconScanListener {
    void onIBeaconDetected(@NonNull IBeacon beacon);

    void onScanStart();

    void onScanStop();
}
