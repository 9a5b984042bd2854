package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnotec.system.logging.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Recovery for the Android Bluetooth fault where the stack fails once it has cached too many
 * distinct devices. It counts the distinct addresses scanned; near the limit it runs a classic
 * discovery, which makes the stack prune its device cache, and counts afresh when a discovery
 * finishes or Bluetooth comes on again.
 */
final class BluetoothMonitor {
    private static final int DISTINCT_DEVICE_LIMIT = 1990;
    final Context context;
    private final Set<String> seenAddresses = new HashSet<>();
    private boolean discovering;
    private boolean monitoring = true;

    final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                seenAddresses.clear();
            }
        }
    };

    final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            discovering = BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction());
            if (!discovering) {
                seenAddresses.clear();
            }
        }
    };

    BluetoothMonitor(Context context) {
        this.context = context;
    }

    /** Same as {@link #onDeviceFound} for the pre-Lollipop scan callback. */
    void onLeDeviceFound(BluetoothDevice device, BluetoothAdapter.LeScanCallback callback) {
        onDeviceFound(device, null);
    }

    /** Counts the device; starts a discovery when the count reaches the limit. */
    void onDeviceFound(BluetoothDevice device, ScanCallback callback) {
        if (!monitoring || !seenAddresses.add(device.getAddress())
                || seenAddresses.size() < DISTINCT_DEVICE_LIMIT || discovering) {
            return;
        }
        Logger.warn("Seen " + seenAddresses.size() + " distinct devices, starting discovery to clear the cache");
        try {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            discovering = adapter.startDiscovery();
        } catch (Exception e) {
            Logger.debug("Cannot start discovery", e);
        }
    }

    void stopMonitoring() {
        monitoring = false;
        seenAddresses.clear();
    }
}
