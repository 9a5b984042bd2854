package com.elnotec.system.ble;

import java.util.Collection;

/**
 * Receives the ranged beacons found during each scan window.
 */
public interface BeaconRangingListener {
  /**
   * Gets a fresh set for each window. It may be empty when no matching beacons were seen.
   */
  void onBeaconsRanged(Collection<IBeacon> detectedBeacons);
}
