/*
 * Receives Bluetooth adapter state values, such as BluetoothAdapter.STATE_ON, after a change.
 */
package com.elnotec.system.ble;

public interface BluetoothStateListener {
  void onBluetoothStateChanged(int state);
}
