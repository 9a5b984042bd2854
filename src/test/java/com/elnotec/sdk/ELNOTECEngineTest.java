/*
 * Starts ELNOTECEngine before each test on an adapter that reports LE support and is enabled. Scan
 * results are fed straight into the callbacks registered with the shadow LE scanner. The tests
 * move the clock by idling the main looper for set durations, so windows and gaps are reached at
 * exact points. They check which beacons each window delivers, that scanning pauses between
 * windows, that scanning follows engine restart, scanner reset, a throwing listener and Bluetooth
 * state broadcasts, and that discovery starts after many distinct devices.
 */
package com.elnotec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elnotec.system.ble.BleScanner;
import com.elnotec.system.ble.IBeacon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** The engine starts BleScanner, which ranges iBeacons per scan window and follows Bluetooth on/off. */
@RunWith(RobolectricTestRunner.class)
public class ELNOTECEngineTest {
    private static final String RANGED = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";
    private static final String OTHER = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private final List<String> events = new ArrayList<>();
    /**
     * The TreeSet keeps names sorted, so the string comparison of detected does not depend on
     * arrival order.
     */
    private final Set<String> detected = new TreeSet<>();

    private final IBeaconScanListener scanListener = new IBeaconScanListener() {
        @Override
        public void onIBeaconDetected(IBeacon beacon) {
            detected.add(beacon.getIBeaconName());
        }

        @Override
        public void onScanStart() {
            events.add("start");
        }

        @Override
        public void onScanStop() {
            events.add("stop");
        }
    };

    @Before
    public void startEngine() throws Exception {
        // LE support and an enabled adapter are set before start, and the listener is set first,
        // so the scan start is recorded.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ELNOTECEngine.setIBeaconScanListener(scanListener);
        ELNOTECEngine.startEngineWithOptions(app, "key-" + app.getPackageName(), new HashMap<String, Object>(), null);
    }

    @After
    public void stopEngine() {
        ELNOTECEngine.stop();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShadowBluetoothLeScanner leScanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /**
     * Builds exactly 30 bytes: a 9-byte fixed prefix, the UUID's high and low 8 bytes, major and
     * minor as 2 bytes each, and one last byte. For example, major 1 becomes 0x00 0x01.
     */
    private static byte[] iBeacon(String uuid, int major, int minor) {
        UUID u = UUID.fromString(uuid);
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    private void advertise(String address, byte[] record) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), -60, 0);
        // Each result goes only to the callbacks registered at that moment, so an advertisement
        // sent while no scan is registered reaches nothing.
        for (ScanCallback callback : leScanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void scanWindowRangesOnlyIBeaconsWithRangingUuids() {
        BleScanner scanner = BleScanner.getInstance();
        scanner.rangingUuids.add(RANGED);
        final List<Set<String>> found = new ArrayList<>();
        final List<Set<String>> ranged = new ArrayList<>();
        scanner.rangingListener = beacons -> found.add(names(beacons));
        scanner.beaconListener = beacons -> ranged.add(names(beacons));

        advertise("00:11:22:33:44:01", iBeacon(RANGED, 1, 2));
        advertise("00:11:22:33:44:02", iBeacon(OTHER, 3, 4));
        // A third device whose record is not reported as an iBeacon; the detected set below lists
        // only the first two.
        advertise("00:11:22:33:44:03", new byte[] {2, 1, 6, 3, 3, (byte) 0xaa, (byte) 0xfe});
        // Results are not delivered 1000 ms in, but they are by 1500 ms, as one set per window.
        idle(1000);
        assertTrue(found.isEmpty());
        idle(500);

        Set<String> expected = new TreeSet<>();
        expected.add(RANGED + "_1_2");
        assertEquals(1, found.size());
        assertEquals(expected, found.get(0));
        // Both listeners receive the same sets. The detected set gets every iBeacon seen, ranged
        // or not, named as uuid_major_minor.
        assertEquals(found, ranged);
        assertEquals("[" + RANGED + "_1_2, " + OTHER + "_3_4]", detected.toString());
        assertTrue(events.contains("start"));
        // Once the window closes, no scan callback stays registered.
        assertTrue(leScanner().getScanCallbacks().isEmpty());

        // the next window opens after the 10 s gap and delivers a fresh, empty set
        idle(10000);
        assertEquals(1, leScanner().getScanCallbacks().size());
        idle(1500);
        assertEquals(2, found.size());
        assertTrue(found.get(1).isEmpty());

        ELNOTECEngine.stop();
        idle(0);
        assertEquals("stop", events.get(events.size() - 1));
    }

    @Test
    public void engineRestartedDuringAWindowScansAgain() throws Exception {
        // Stops the engine started in setup and starts it again with another key; exactly one scan
        // must then be registered, not zero and not two.
        ELNOTECEngine.stop();
        idle(0);
        events.clear();
        ELNOTECEngine.startEngineWithOptions(app, "key", new HashMap<String, Object>(), null);
        idle(0);
        assertTrue(events.contains("start"));
        assertEquals(1, leScanner().getScanCallbacks().size());
    }

    @Test
    public void aThrowingRangingListenerLeavesTheNextWindowScheduled() {
        BleScanner scanner = BleScanner.getInstance();
        scanner.rangingUuids.add(RANGED);
        final List<Set<String>> found = new ArrayList<>();
        scanner.rangingListener = beacons -> {
            found.add(names(beacons));
            throw new IllegalStateException("app listener failed");
        };
        advertise("00:11:22:33:44:01", iBeacon(RANGED, 1, 2));
        // 11500 ms covers the first 1500 ms window and the 10 s gap. The second window is open
        // even though the listener threw, and it later delivers an empty set.
        idle(11500);
        assertEquals(1, leScanner().getScanCallbacks().size());
        idle(1500);
        assertEquals("[[" + RANGED + "_1_2], []]", found.toString());
    }

    @Test
    public void scannerResetDuringAWindowLetsANewEngineScan() throws Exception {
        // reset() removes the running scan at once, and the new start registers one scan without
        // any idling.
        BleScanner.getInstance().reset();
        assertTrue(leScanner().getScanCallbacks().isEmpty());
        ELNOTECEngine.startEngineWithOptions(app, "key", new HashMap<String, Object>(), null);
        assertEquals(1, leScanner().getScanCallbacks().size());
    }

    @Test
    public void bluetoothOffStopsScanningAndOnRestartsIt() {
        idle(0);
        events.clear();
        shadowOf(adapter).setEnabled(false);
        bluetoothState(BluetoothAdapter.STATE_OFF);
        // 13 s spans more than a window plus its gap, yet no start follows the stop while
        // Bluetooth is off.
        idle(13000);
        assertEquals("[stop]", events.toString());
        assertTrue(leScanner().getScanCallbacks().isEmpty());

        shadowOf(adapter).setEnabled(true);
        bluetoothState(BluetoothAdapter.STATE_ON);
        idle(3000);
        assertEquals("[stop, start]", events.toString());
        assertEquals(1, leScanner().getScanCallbacks().size());
    }

    @Test
    public void tooManyDistinctDevicesStartADiscovery() {
        // Each address is distinct because i is split into two hex bytes; for example, 300 gives
        // 00:11:22:33:01:2C. Discovery is checked off before every advertisement and on after the
        // 1990th, so that advertisement is the one that starts it.
        for (int i = 0; i < 1990; i++) {
            assertFalse(adapter.isDiscovering());
            advertise(String.format("00:11:22:33:%02X:%02X", i >> 8, i & 0xff), new byte[] {2, 1, 6});
        }
        assertTrue(adapter.isDiscovering());
    }

    private void bluetoothState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    private static Set<String> names(Iterable<IBeacon> beacons) {
        Set<String> names = new TreeSet<>();
        for (IBeacon beacon : beacons) {
            names.add(beacon.getIBeaconName());
        }
        return names;
    }
}
