/*
 * Sets up a charging device with location permissions and a stored remote config that turns off
 * battery level, device type and region and points the payload endpoint at a local upload server,
 * then builds an uploader with a fixed advertising id and session id. One test collects five
 * reports and checks the fields of the single uploaded body, including "N/A" for each field turned
 * off. The other test makes the first upload fail and checks that a second delivery resends the
 * kept report and leaves the store empty. Both tests poll the server's request count after
 * starting the uploader.
 */
package com.garrotor.advert.payload;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config.ConfigLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import stubs.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collectors build their payloads from the device state as their models select, and the
 * uploader sends the stored reports to the payload endpoint, keeping them when the upload fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PayloadUploaderTest {

    private Application app;
    private UploadServer server;
    private PayloadUploader uploader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A sticky broadcast stays available after it is sent, so battery state is readable later
        // without a live broadcast; the expected state "ca" comes from this charging intent.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendStickyBroadcast(battery);
        server = new UploadServer();
        // A stored config that turns some payload fields off; the payload endpoint points at the stand-in.
        VerveAdSDK.getSettingsFactory(app).getConfigRequestStore(app).edit(app).setResultKey("{\"status\":{\"code\":0,"
                + "\"message\":\"ok\"},\"configs\":{\"battery_config\":{\"level\":false},"
                + "\"device_config\":{\"type\":false},\"settings_config\":{\"region\":false},"
                + "\"supp_data_config\":{\"endpoint\":\"" + server.url() + "\"}}}").commit();
        // getConfig reads the result stored above, so that result has to be committed before this
        // call.
        RemoteConfig config = new ConfigLoader().getConfig(app);
        AdvertisingId id = new AdvertisingId();
        id.deviceId = "ad-id-1";
        id.source = "test";
        uploader = new PayloadUploader(app, id, config, "collection-1", true);
    }

    @After
    public void tearDown() {
        uploader.stop();
        server.close();
    }

    /**
     * Polls for up to about 10 seconds and then asserts the exact count, so an extra request also
     * fails the test.
     */
    private void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 500 && server.requests() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, server.requests());
    }

    @Test
    public void collectedReportsAreUploaded() throws Exception {
        // This saved entry is expected back as a dfpConfigurations entry in integrationType whose
        // size is its last argument, "placement-1".
        ConfigStore.getInstance().saveEntry(app, "param", "label", "DFP", "placement-1");
        for (String name : new String[]{"battery", "device", "settings", "applicationDetails", "integrationType"}) {
            // Every collector starts with delay 0 and delivery starts after all five, and exactly
            // one request is awaited, so all five reports are expected in that one body.
            uploader.startCollect(name, 0);
        }
        uploader.startDeliver(0);
        awaitRequests(1);

        JSONObject body = new JSONObject(server.bodies().get(0));
        assertEquals("collection-1", body.getString("sessionID"));
        assertEquals("ad-id-1", body.getJSONObject("advertisingId").getString("id"));
        JSONObject battery = body.getJSONArray("battery").getJSONObject(0);
        assertEquals("ca", battery.getString("state"));
        assertEquals("N/A", battery.getString("level"));
        assertEquals("collection-1", battery.getString("sessionID"));
        JSONObject device = body.getJSONArray("device").getJSONObject(0);
        assertEquals(Build.VERSION.RELEASE, device.getString("osVersion"));
        assertEquals("N/A", device.getString("type"));
        JSONObject settings = body.getJSONArray("settings").getJSONObject(0);
        assertEquals(TimeZone.getDefault().getID(), settings.getString("timeZone"));
        assertEquals("2", settings.getString("locationLocal"));
        assertEquals("N/A", settings.getString("region"));
        // Coarse (1) and fine (2) location are granted.
        assertEquals(3, Integer.parseInt(body.getJSONArray("applicationDetails").getJSONObject(0).getString("capabilities")) & 3);
        assertEquals("placement-1", body.getJSONArray("integrationType").getJSONObject(0)
                .getJSONArray("dfpConfigurations").getJSONObject(0).getString("size"));
    }

    @Test
    public void failedUploadKeepsReports() throws Exception {
        server.setFailing(true);
        uploader.startCollect("battery", 0);
        uploader.startDeliver(0);
        // The failing server still counts the request, so this confirms that the upload was tried.
        awaitRequests(1);

        server.setFailing(false);
        // The second delivery resends the battery report kept from the failed attempt; get(0)
        // below is the first recorded body, which is expected to hold just that one report.
        uploader.startDeliver(0);
        awaitRequests(2);
        assertEquals(1, new JSONObject(server.bodies().get(0)).getJSONArray("battery").length());
        BatteryCollector stored = new BatteryCollector();
        stored.context = app;
        // A new collector loading nothing shows that the stored reports were removed after the
        // successful upload.
        assertTrue(stored.loadStored().isEmpty());
    }
}
