package com.elnotec.system.ble;

/**
 * Uses the LeScanCallback path from BleScanner unchanged.
 */
final class LegacyBleScanner extends BleScanner {

  /**
   * Empty subclass that performs the scanning for API levels below 21.
   */
  LegacyBleScanner() {
    super();
  }
}
