package com.garrotor.advert.permissions;

import android.content.Context;

import com.elnotec.system.ble.BleScanner;

/** Permission checks of the beacon and location code; each points at the existing check. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasBluetoothPermission(Context context) {
        return BleScanner.hasBluetoothPermissions(context);
    }

    public static boolean hasFineLocationPermission(Context context) {
        return PermissionChecker.hasFineLocationPermission(context);
    }
}
