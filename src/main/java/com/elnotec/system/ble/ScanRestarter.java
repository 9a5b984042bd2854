/*
 * Starts the next scan window once the pause posted by the stop task has elapsed.
 */
package com.elnotec.system.ble;

import com.elnotec.system.logging.Logger;

final class ScanRestarter implements Runnable {
    final BleScanner scanner;
    ScanRestarter(BleScanner bleScanner) {
        this.scanner = bleScanner;
    }

    @Override
    public final void run() {
        // Clears the in-progress flag so that startScanCycle does not refuse to begin.
        BleScanner.scanInProgress = false;
        try {
            if (BleScanner.isBluetoothEnabled()) {
                scanner.startScanCycle();
            } else {
                // With Bluetooth off, only the stop task is posted, and bluetoothDisabled then
                // decides whether another restarter follows.
                scanner.scheduleScanStop();
            }
        } catch (Exception e) {
            Logger.debug("Cannot start BLE Scan.", e);
        }
    }
}
