package com.garrotor.advert.adattribution;

import static com.garrotor.advert.adattribution.AttributionTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;

import stubs.AttributionServer;

/**
 * An iBeacon seen by the beacon engine and matching a stored beacon region gives enter and exit
 * events, and a Swirl beacon gives an enter event.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconAttributionTest {
    private AttributionServer server;

    @Before
    public void setUp() throws Exception {
        server = AttributionTestSupport.setUp(40.0, -75.0);
    }

    @After
    public void tearDown() throws InterruptedException {
        AttributionTestSupport.tearDown(server);
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with uuid, major, minor, power. */
    private static byte[] iBeaconRecord(int major, int minor) {
        byte[] record = new byte[30];
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = BEACON_UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        return record;
    }

    /** Starts the SDK with beacon b1 (major 1, minor 2) on the server and lets the scan see it. */
    private ServiceController<VerveSupportService> startAndSeeBeacon(BluetoothAdapter adapter) throws Exception {
        server.waypoints.add(beacon("b1", 1, 2));
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter.enable();

        ServiceController<VerveSupportService> service = startSdk();
        // b1's start event follows the scanner getting b1's key; the event may be stored or already uploaded
        await(() -> eventIds("GEOFENCE_EVENT_start").contains("b1") || server.eventBodies.toString().contains("\"id\":\"b1\""));
        await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(iBeaconRecord(1, 2)), -60, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        await(() -> eventIds("GEOFENCE_EVENT_enter").equals(Arrays.asList(BEACON_UUID.toUpperCase())));
        return service;
    }

    @Test
    public void aMatchingIBeaconWritesEnterAndExitEvents() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ServiceController<VerveSupportService> service = startAndSeeBeacon(adapter);

        // Bluetooth going off ends the scan, which exits the beacons still inside (the 25 s expiry
        // compares wall-clock times, which the paused test clock does not move)
        shadowOf(adapter).setEnabled(false);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        await(() -> eventIds("GEOFENCE_EVENT_exit").equals(Arrays.asList(BEACON_UUID.toUpperCase())));
        service.destroy();
    }

    /** A sort that keeps b1 writes no exit for it; one that drops b1 writes its exit. */
    @Test
    public void aNewRegionListExitsOnlyTheBeaconsItDrops() throws Exception {
        ServiceController<VerveSupportService> service =
                startAndSeeBeacon(((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        BeaconRegion b1 = new BeaconRegion("b1", "b1", BEACON_UUID, 1, 2, null, 40.0, -75.0, 10, 0, 0);
        BeaconRegion b2 = new BeaconRegion("b2", "b2", BEACON_UUID, 1, 3, null, 40.0, -75.0, 10, 0, 0);
        sortWith(service, b1, b2);
        await(() -> eventIds("GEOFENCE_EVENT_start").contains("b2"));
        assertEquals(0, eventIds("GEOFENCE_EVENT_exit").size());
        sortWith(service, b2);
        await(() -> eventIds("GEOFENCE_EVENT_exit").equals(Arrays.asList(BEACON_UUID.toUpperCase())));
        service.destroy();
    }

    /** Stores the regions and sends the sort alarm's action to the service. */
    private static void sortWith(ServiceController<VerveSupportService> service, Object... regions) {
        GeofenceDatabase.getInstance(app()).replaceGeofences(Arrays.asList(regions));
        service.withIntent(new Intent("geofence_sort_request")).startCommand(0, 2);
    }

    @Test
    public void aSwirlBeaconWritesAnEnterEvent() throws Exception {
        AttributionSender.sendEvent(app(), "swirl-beacon-7", "-71");
        await(() -> events().size() == 1);
        JSONObject event = events().get(0);
        assertEquals("GEOFENCE_EVENT_enter", event.getString("type"));
        assertEquals("beacon", event.getString("monitored"));
        assertEquals("swirl-beacon-7", event.getString("id"));
        assertEquals("swirl", event.getString("source"));
        assertEquals("-71", event.getString("rssi"));
    }
}
