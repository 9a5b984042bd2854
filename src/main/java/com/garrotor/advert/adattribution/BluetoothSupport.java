package com.garrotor.advert.adattribution;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

/**
 * Class for checking Bluetooth settings.
 */
public class BluetoothSupport {

    /**
     * Returns true if and only if the device has the system feature bluetooth_le.
     *
     * @return true if the device's API level is at least 18 and the device has the feature
     */
    @SuppressLint("NewApi")
    public static boolean hasBluetoothLe(Context context) {
        // BLE needs API 18 and the bluetooth_le feature; older devices give false without asking
        // the package manager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");

    }

    /**
     * Returns true if Bluetooth is enabled, false if it is not.
     * @return true if it is enabled and false if disabled
     */
    public static boolean isBluetoothEnabled() {
        boolean enabled = false;
        try {
            // Any exception, such as a missing Bluetooth permission, is read as disabled.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                enabled = bluetoothAdapter.isEnabled();
            }
        }
        catch (Exception ignore) {
        }

        return enabled;
    }
}
