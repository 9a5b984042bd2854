package com.garrotor.advert.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.config2.LocationHandlerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's locations reach the location source's listeners and its store; repeat fixes within
 * the dwell distance back off.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLocationSourceTest {

    private Application app;
    private LocationManager manager;
    private AdLocationSource source;
    private final List<Location> received = new CopyOnWriteArrayList<>();
    private final LocationUpdateListener listener = new LocationUpdateListener() {
        @Override
        public void onLocation(Location location) {
            received.add(location);
        }

        @Override
        public void onFailure() {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The location requests run only while the SDK is on (LocationUtils.isAlarmAllowed).
        VerveAdSDK.getSettingsFactory(app).getSupportSettings(app).edit(app).setSdkMode(1).commit();
        AdLocationSource.clearStoredLocation(app);
        VerveAdSDK.getSettingsFactory(app).getLocationHandlerSettings(app).edit(app).clear();
        // The code's own fallback config: default intervals, dwell distance 50 m.
        source = new AdLocationSource(app, new ConfigLoader().resolveConfig());
        source.addListener(listener);
        source.setActive(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        source.destroy();
    }

    /**
     * Starts a request by the location alarm tick (when tick > 0), sets a fix on the device and runs
     * the request until the source's listener hears of it.
     */
    private Location deliver(int tick, double latitude, double longitude) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        received.clear();
        if (tick > 0) {
            source.onTick(tick);
        }
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertFalse("no location reached the listener", received.isEmpty());
        // The request thread ends once it has stored the fix and scheduled the next request.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("LocationHandlerThread".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        return received.get(0);
    }

    @Test
    public void deviceLocationReachesListenersAndIsStored() throws Exception {
        Location heard = deliver(0, 52.52, 13.405);
        assertEquals(52.52, heard.getLatitude(), 0.01);
        assertEquals(13.405, heard.getLongitude(), 0.01);

        Location stored = AdLocationSource.getLastLocation(app);
        assertEquals(52.52, stored.getLatitude(), 0.01);
        assertTrue(stored.getProvider().endsWith("Storage"));
    }

    @Test
    public void repeatFixWithinDwellDistanceBacksOff() throws Exception {
        LocationHandlerSettings handler = VerveAdSDK.getSettingsFactory(app).getLocationHandlerSettings(app);
        deliver(0, 52.52, 13.405);
        // About 10 m away: dwelling, the next request waits fibonacci(1) minutes longer.
        deliver(1, 52.52009, 13.405);
        assertTrue(handler.isDwellValue());
        assertEquals(1, handler.getFibonacciValue());

        // About 1 km away: the backoff is reset.
        deliver(2, 52.529, 13.405);
        assertFalse(handler.isDwellValue());
        assertEquals(0, handler.getFibonacciValue());
    }

    @Test
    public void loaderStartAppliesTheRequestsLocationConfig() throws Exception {
        VerveAdSDK.getSettingsFactory(app).getConfigRequestStore(app).edit(app).setResultKey("{\"status\":{\"code\":0,"
                + "\"message\":\"ok\"},\"configs\":{\"location_config\":{\"dwell_threshold\":5000}}}").commit();
        source.destroy();
        // As the job runner's loader does: an uninitialised source started with the request.
        source = new AdLocationSource();
        source.addListener(listener);
        source.start(app, new ConfigLoader().getConfig(app), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        deliver(0, 52.52, 13.405);
        // About 1 km away, within the configured 5000 m dwell distance.
        deliver(1, 52.529, 13.405);
        assertTrue(VerveAdSDK.getSettingsFactory(app).getLocationHandlerSettings(app).isDwellValue());
    }
}
