package com.elnotec.system.ranging;

import com.elnotec.system.ble.IBeacon;

import java.util.Collection;

/**
 * Receives the ranged beacons at the end of each scan window.
 */
public interface RangingListener {
    void onBeaconsFound(Collection<IBeacon> beacons);
}
