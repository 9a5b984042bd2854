/*
 * Robolectric tests for the jobs that VerveSupportJobService runs by id: 3000 fetches waypoints,
 * 3001 picks the regions to monitor and writes start and end events, and 3002 uploads stored
 * events. Each test starts from a fresh events database with the device at 40.0, -75.0. It runs a
 * job through startJob the way JobScheduler would. The work finishes on background tasks and the
 * main looper, so each check polls with await, up to 500 rounds of 20 ms. The server records the
 * waypoint queries and the upload bodies it receives.
 */
package com.garrotor.advert.adattribution;

import static com.garrotor.advert.adattribution.AttributionTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.AttributionServer;

/**
 * The jobs of VerveSupportJobService and geofence attribution (waypoints, nearest regions,
 * geofences, events, upload) against the attribution server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {
    /**
     * A new server for each test; tearDown closes it after waiting for background tasks.
     */
    private AttributionServer server;

    @Before
    public void setUp() throws Exception {
        server = AttributionTestSupport.setUp(40.0, -75.0);
    }

    @After
    public void tearDown() throws InterruptedException {
        AttributionTestSupport.tearDown(server);
    }

    @Test
    public void eachJobRunsItsLoaderAndFinishes() throws Exception {
        // The jobs run one after another, and each must report finished before the next one
        // starts.
        for (int jobId : new int[]{1001, 3000, 3001, 3002}) {
            final ShadowJobService job = startJob(jobId);
            await(job::getIsJobFinished);
        }
    }

    @Test
    public void job3000StoresTheServersWaypoints() throws Exception {
        // g1 lies 0.0005 degrees north of the device. The stored list keeps the server's order, so
        // g1 comes first and the beacon second, as a BeaconRegion.
        server.waypoints.add(geofence("g1", 40.0005, -75.0));
        server.waypoints.add(beacon("b1", 1, 2));
        startJob(3000);
        await(() -> GeofenceDatabase.getInstance(app()).getAllGeofences().size() == 2);
        List<GeofenceRegion> stored = GeofenceDatabase.getInstance(app()).getAllGeofences();
        assertEquals("g1", stored.get(0).getRegionId());
        assertTrue(stored.get(1) instanceof BeaconRegion);
        // The waypoint query carries the device's latitude.
        assertTrue(server.waypointQueries.get(0).contains("latitude=40.0"));
    }

    /** 101 regions along a meridian: job 3001 monitors the nearest 100, and moving swaps one. */
    @Test
    public void job3001MonitorsTheNearestRegionsAndWritesStartAndEndEvents() throws Exception {
        // Region gi sits at 40.0 + i·0.01, so from the device at 40.0, g0 is nearest and g100 (1.0
        // degree away) is farthest. That is why the first run leaves out g100. After the move to
        // 41.0 the order reverses: g100 is at distance 0 and g0 at 1.0, so g0 is dropped and g100
        // added.
        List<Object> waypoints = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            waypoints.add(new GeofenceRegion("g" + i, "g" + i, 40.0 + i * 0.01, -75.0, 100f, 7, 1));
        }
        GeofenceDatabase.getInstance(app()).replaceGeofences(waypoints);

        ShadowJobService first = startJob(3001);
        await(first::getIsJobFinished);
        await(() -> eventIds("GEOFENCE_EVENT_start").size() == 100);
        assertFalse(eventIds("GEOFENCE_EVENT_start").contains("g100"));
        await(() -> GeofenceDatabase.getInstance(app()).getMonitoredRegions().size() == 100);

        moveTo(41.0, -75.0);
        ShadowJobService second = startJob(3001);
        await(second::getIsJobFinished);
        // Only the dropped region, g0, gets an end event.
        await(() -> eventIds("GEOFENCE_EVENT_end").equals(Arrays.asList("g0")));
        await(() -> eventIds("GEOFENCE_EVENT_start").contains("g100"));
        // one start event each for g0 to g100, and the marks end as the regions monitored now, g1 to g100
        Set<String> monitored = new HashSet<>(eventIds("GEOFENCE_EVENT_start"));
        // The set and the list are the same size, so no region got a second start event on the
        // second run.
        assertEquals(101, monitored.size());
        assertEquals(101, eventIds("GEOFENCE_EVENT_start").size());
        monitored.remove("g0");
        await(() -> monitoredIds().equals(monitored));
    }

    /**
     * Region ids of the monitored set, compared as a set so that their order does not matter.
     */
    private static Set<String> monitoredIds() {
        Set<String> ids = new HashSet<>();
        for (GeofenceRegion region : GeofenceDatabase.getInstance(app()).getMonitoredRegions()) {
            ids.add(region.getRegionId());
        }
        return ids;
    }

    @Test
    public void job3002UploadsTheEventsAndDeletesWhatTheServerAccepted() throws Exception {
        // Writes one stored event per id. Code 2 gives the "GEOFENCE_EVENT_start" type checked
        // below; code 3 gives end events, as in the next test.
        SupportServiceUtils.sendEvent(app(), 2, AttributionType.REGION, new String[]{"g1", "g2"}, null);
        await(() -> events().size() == 2);
        ShadowJobService job = startJob(3002);
        await(job::getIsJobFinished);
        // Both events go out in a single body under "monitorevents", in stored order. Once the
        // server accepts them, local storage is empty.
        assertEquals(1, server.eventBodies.size());
        JSONObject body = new JSONObject(server.eventBodies.get(0));
        assertEquals(2, body.getJSONArray("monitorevents").length());
        assertEquals("GEOFENCE_EVENT_start", body.getJSONArray("monitorevents").getJSONObject(0).getString("type"));
        assertEquals("region", body.getJSONArray("monitorevents").getJSONObject(1).getString("monitored"));
        assertTrue(events().isEmpty());
    }

    @Test
    public void aServerErrorKeepsTheEvents() throws Exception {
        // With the event endpoint answering 500, the upload is tried once and the g1 end event
        // stays stored.
        server.eventsStatus = 500;
        SupportServiceUtils.sendEvent(app(), 3, AttributionType.REGION, new String[]{"g1"}, null);
        await(() -> events().size() == 1);
        ShadowJobService job = startJob(3002);
        await(job::getIsJobFinished);
        assertEquals(1, server.eventBodies.size());
        assertEquals(Arrays.asList("g1"), eventIds("GEOFENCE_EVENT_end"));
    }
}
