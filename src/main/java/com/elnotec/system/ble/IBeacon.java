package com.elnotec.system.ble;

import android.support.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

/**
 * One sighting of an iBeacon, parsed from a BLE advertisement.
 */
public final class IBeacon {
    private final String proximityUuid;
    private final int major;
    private final int minor;
    /** Calibrated power at 1 m, in dBm. */
    final int txPower;
    final int rssi;

    private IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * Walks the advertisement's AD structures for Apple manufacturer data (company 0x004C) of type
     * 0x02, length 0x15: a 16-byte proximity UUID, major, minor and tx power.
     *
     * @return the beacon, or null when the record is not an iBeacon advertisement.
     */
    @Nullable
    public static IBeacon fromScanRecord(byte[] scanRecord, int rssi) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            if (len >= 26 && (scanRecord[i + 1] & 0xff) == 0xff && scanRecord[i + 2] == 0x4c
                    && scanRecord[i + 3] == 0x00 && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                ByteBuffer data = ByteBuffer.wrap(scanRecord, i + 6, 21);
                UUID uuid = new UUID(data.getLong(), data.getLong());
                int major = data.getShort() & 0xffff;
                int minor = data.getShort() & 0xffff;
                return new IBeacon(uuid.toString().toUpperCase(Locale.US), major, minor, data.get(), rssi);
            }
            i += 1 + len;
        }
        return null;
    }

    /** The proximity UUID in its upper-case hyphenated form, as the SDK's beacon keys and exit events name it. */
    public String getProximityUuid() {
        return proximityUuid;
    }

    /** {@code <uuid>_<major>_<minor>}, the key a beacon is known by. */
    public String getIBeaconName() {
        return proximityUuid + "_" + major + "_" + minor;
    }
}
