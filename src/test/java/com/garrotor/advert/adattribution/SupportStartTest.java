/*
 * Robolectric tests of SDK start-up and the alarm path. startSdk calls VerveAdSDK.initialize,
 * finds the VerveSupportService start it requested, and runs that service until isRunning. The
 * tests then check three things: the broadcast receivers the service registers and removes on
 * destroy, how the config URL stored in the admin store decides the ad base URL, and how an intent
 * scheduled with AlarmScheduler arrives back as a service start.
 */
package com.garrotor.advert.adattribution;

import static com.garrotor.advert.adattribution.AttributionTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdView;
import com.garrotor.advert.VerveAdSDK;

import stubs.AdServer;
import stubs.AttributionServer;
import stubs.ConfigServer;

/**
 * The SDK start runs the support service until it reports ready, and an alarm reaches
 * SupportService.handleIntent through VerveSupportReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportStartTest {
    private AttributionServer server;
    /**
     * Holds the running service so tearDown can destroy whatever a test left running. A test that
     * destroys the service itself sets this back to null so it is not destroyed twice.
     */
    private ServiceController<VerveSupportService> service;

    @Before
    public void setUp() throws Exception {
        server = AttributionTestSupport.setUp(40.0, -75.0);
        // A single geofence 0.0005 degrees from the device, so the first waypoint fetch stores
        // exactly one region.
        server.waypoints.add(geofence("g1", 40.0005, -75.0));
    }

    @After
    public void tearDown() throws InterruptedException {
        if (service != null) {
            service.destroy();
        }
        AttributionTestSupport.tearDown(server);
    }

    /**
     * Looks through the receivers registered with the Robolectric application for one whose filter
     * has the action.
     */
    private boolean hasReceiverFor(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sdkStartRunsTheSupportServiceUntilReadyAndDestroyStopsIt() throws Exception {
        // With collect set, the main looper runs one task at a time with a garbage collection
        // before each, so start-up steps that must survive a collection are exercised.
        service = startSdk(true);
        // The keyword passed to initialize is stored as the partner keyword.
        assertEquals("partner", SupportServiceUtils.getPartnerKeyword(app()));
        assertTrue(hasReceiverFor("android.location.PROVIDERS_CHANGED"));
        assertTrue(hasReceiverFor("android.intent.action.LOCALE_CHANGED"));
        // the attribution controller asks the server for the waypoints around the device, also with a
        // garbage collection before the location client connects
        awaitCollecting(() -> !server.waypointQueries.isEmpty());
        await(() -> GeofenceDatabase.getInstance(app()).getAllGeofences().size() == 1);

        service.destroy();
        service = null;
        // Destroying the service clears its running flag and unregisters its providers-changed
        // receiver.
        assertFalse(VerveSupportService.isRunning());
        assertFalse(hasReceiverFor("android.location.PROVIDERS_CHANGED"));
    }

    @Test
    public void sdkStartAsksTheStoredConfigUrlAndAdsComeFromTheServedAdUrl() throws Exception {
        AdServer ads = new AdServer();
        ConfigServer config = new ConfigServer(ads.getBaseUrl());
        // The config URL must be committed before startSdk, since start-up reads it from the admin
        // store.
        VerveAdSDK.getSettingsFactory(app()).getAdminStore(app()).edit(app())
                .put("Admin_AdminConfigUrl", config.getConfigUrl(), true).commit();
        service = startSdk();
        // The config server was built with the ad server's base URL, so this waits until the
        // served config has replaced the ad base URL in the settings.
        await(() -> ads.getBaseUrl().equals(VerveAdSDK.getSettingsFactory(app()).getAdViewSettings(app()).getBaseUrl()));
        assertFalse(config.queries.isEmpty());
        // An ad request reaching the ad server shows that requests follow the served URL.
        new AdView(app()).requestAd(new AdRequest());
        await(() -> !ads.requests.isEmpty());
        // Both servers belong to this test only; tearDown does not stop them.
        ads.stop();
        config.stop();
    }

    @Test
    public void anAlarmReachesSupportServiceHandleIntent() throws Exception {
        service = startSdk();
        await(() -> !server.waypointQueries.isEmpty());
        // Records the query count now so the final check waits for exactly one more query, caused
        // by the alarm.
        final int queries = server.waypointQueries.size();

        PendingIntent alarm = AlarmScheduler.scheduleAlarm(app(), null, 5000, "geofence_query_request", 50000);
        // Sends the PendingIntent directly instead of waiting for the alarm. Idling the main
        // looper lets the receiving side run and start the service.
        alarm.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app()).getNextStartedService();
        assertEquals("geofence_query_request", forwarded.getAction());
        assertEquals(VerveSupportService.class.getName(), forwarded.getComponent().getClassName());
        // Robolectric does not deliver service starts by itself, so the forwarded intent is handed
        // to the running service with start id 2.
        service.withIntent(forwarded).startCommand(0, 2);
        await(() -> server.waypointQueries.size() == queries + 1);
    }

    @Test
    public void aRescheduledAlarmCarriesItsNewExtra() throws Exception {
        PendingIntent first = AlarmScheduler.scheduleAlarm(app(), null, 5000, "start_collect", 7, "collect_name", "old");
        // Passing the first PendingIntent back in with a new extra reschedules it. Sending the
        // result delivers "new", so the old extra does not survive.
        AlarmScheduler.scheduleAlarm(app(), first, 5000, "start_collect", 7, "collect_name", "new").send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("new", shadowOf(app()).getNextStartedService().getStringExtra("collect_name"));
    }
}
