package com.garrotor.advert.adattribution;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.elnotec.sdk.ELNOTECEngine;
import com.elnotec.system.ble.BleScanner;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveSupportJobService;
import com.garrotor.advert.internal.LocationUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.AttributionServer;

/** Shared set-up of the attribution tests: stand-in server, device location, jobs, stored events. */
final class AttributionTestSupport {
    static final String BEACON_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private AttributionTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh events database, the SDK pointed at the server, location on and permitted at lat/lon. */
    static AttributionServer setUp(double lat, double lon) throws Exception {
        // a fresh process: no events database yet and no SDK context left by an earlier test
        ReflectionHelpers.setStaticField(GeofenceDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationUtils.class, "appContext", null);
        AttributionServer server = new AttributionServer();
        System.setProperty(GeofenceGetRegionsRequest.HOST_PROPERTY, server.url());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        moveTo(lat, lon);
        return server;
    }

    static void tearDown(AttributionServer server) throws InterruptedException {
        // the beacon engine is a process-wide singleton: stop it with the application it started in
        if (BleScanner.isCreated()) {
            ELNOTECEngine.stop();
        }
        // the events database is a process-wide singleton too: a task still running here could reach
        // the next test's database
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && tasks.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        System.clearProperty(GeofenceGetRegionsRequest.HOST_PROPERTY);
        server.close();
    }

    static void moveTo(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
    }

    static String geofence(String id, double lat, double lon) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"latitude\":" + lat + ",\"longitude\":" + lon
                + ",\"radius\":100,\"segment_id\":7,\"priority\":1}";
    }

    static String beacon(String id, int major, int minor) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"guid\":\"" + BEACON_UUID + "\",\"major\":" + major
                + ",\"minor\":" + minor + ",\"latitude\":40.0,\"longitude\":-75.0,\"radius\":10}";
    }

    /** Runs the main looper and the background tasks until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** As await, but runs the main looper one task at a time, each after a garbage collection. */
    static void awaitCollecting(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            System.gc();
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static ServiceController<VerveSupportService> startSdk() throws InterruptedException {
        return startSdk(false);
    }

    /**
     * Starts the SDK with VerveAdSDK.initialize, runs the service it asked the host to start until ready,
     * with collect as awaitCollecting does.
     */
    static ServiceController<VerveSupportService> startSdk(boolean collect) throws InterruptedException {
        VerveAdSDK.initialize(app(), "partner", 1, null);
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (started != null && !VerveSupportService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<VerveSupportService> service =
                Robolectric.buildService(VerveSupportService.class, started).create().startCommand(0, 1);
        if (collect) {
            awaitCollecting(VerveSupportService::isRunning);
        } else {
            await(VerveSupportService::isRunning);
        }
        return service;
    }

    /** Starts job jobId the way JobScheduler does and returns the service's shadow. */
    static ShadowJobService startJob(int jobId) {
        VerveSupportJobService service = Robolectric.buildService(VerveSupportJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, jobId, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null);
        service.onStartJob(params);
        return shadowOf(service);
    }

    /** The stored events as upload JSON, oldest first. */
    static List<JSONObject> events() {
        return new ArrayList<>(GeofenceDatabase.getInstance(app()).getEventMap().values());
    }

    /** The ids of the stored events of one type (e.g. "GEOFENCE_EVENT_start"). */
    static List<String> eventIds(String type) {
        List<String> ids = new ArrayList<>();
        for (JSONObject event : events()) {
            if (type.equals(event.optString("type"))) {
                ids.add(event.optString("id"));
            }
        }
        return ids;
    }
}
