/*
 * Gets device locations from the platform LocationManager within the scheduling run by
 * LocationProvider. At init it reports a cached fix and starts a request. startUpdates registers
 * GPS, passive or network listeners on the request thread's looper, and each fix is collected
 * there before finishIfReady may end the request. GPS and passive sources are used only with
 * fine-location permission and the GPS provider enabled; otherwise only the network provider is
 * consulted. getLastLocation is the fallback when no listener produced a fix, choosing the newer
 * of two cached fixes.
 */
package com.garrotor.advert.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.garrotor.advert.internal.LocationUtils;

/**
 * Handler for location data via the system location framework.
 */
class LegacyLocationProvider extends LocationProvider {

    /**
     * Set by startUpdates and cleared by stopUpdates; null means nothing is registered for that
     * source.
     */
    private LocationListener networkListener;
    private LocationListener gpsListener;
    /**
     * Assigned in initProvider, which runs inside the superclass constructor.
     */
    private LocationManager locationManager;

    /**
     * Create the handler and immediately request a location check.
     *
     * @param config   location request settings
     * @param callback where results are delivered
     * @param context  used to access the location service
     */
    LegacyLocationProvider(@NonNull LocationConfig config, boolean active, final LocationCallback callback, final Context context) {
        super(config, active, callback, context);
    }

    /**
     * Create the handler and immediately request a location check.
     *
     * @param config        location request settings
     * @param callback      where results are delivered
     * @param context       used to access the location service
     * @param intentHandler used to schedule wakeups
     */
    LegacyLocationProvider(@NonNull LocationConfig config, boolean active, LocationCallback callback, WakeupCallback intentHandler, Context context) {
        super(config, active, callback, intentHandler, context);
    }

    @Override
    protected void initProvider() {
        // These fields have no initializers, so values assigned here during the superclass
        // constructor are not reset afterwards.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports the cached fix at once; requestNow then starts a fresh request through the
        // shared schedule.
        requestLastKnownLocation();
        requestNow();
    }

    private boolean canUseGps() {
        return hasFineLocationPermission && LocationUtils.isProviderEnabled(context, locationManager, LocationManager.GPS_PROVIDER);
    }

    /**
     * Chooses the active or idle level: level 1 prefers the GPS cache, and level 2 swaps the GPS
     * listener for the passive provider.
     */
    private int getPriorityLevel() {
        return highAccuracy ? config.highPriority : config.lowPriority;
    }

    /*
     * Get the last cached location,
     * ensuring that we stick to the specified providers.
     * Deliver it if we have it.
     */
    @Override
    void requestLastKnownLocation() {
        try {
            Location mostRecentLocation = null;
            // With GPS usable, falls back from GPS to network to passive, taking the first
            // non-null cache rather than the newest.
            if (canUseGps()) {
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation == null) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (gpsLocation == null) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }

                mostRecentLocation = gpsLocation;
            } else {
                mostRecentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (mostRecentLocation != null) {
                deliverLocation(mostRecentLocation, false);
            } else {
                notifyFailure();
            }
        } catch (Exception ignored) {
            // A thrown exception, for example a SecurityException without location permission, is
            // reported the same way as having no cached fix.
            notifyFailure();
        }
    }

    @Override
    protected int getTypeId() {
        // Passed with every delivered location so that receivers can tell which provider sent it.
        return 1;
    }

    @Override
    protected int getRequestCode() {
        // Request code for this provider's alarm, kept distinct from the Play Services provider's
        // code.
        return 20001;
    }

    /**
     * The listener fields are nulled, so a repeated call does nothing and startUpdates can
     * register fresh listeners.
     */
    @Override
    protected synchronized void stopUpdates() {
        try {
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
                networkListener = null;
            }

            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
                gpsListener = null;
            }
        } catch (Exception ignored) {
            // ignored
        }
    }

    @Override
    protected synchronized Location getLastLocation() {
        try {
            Location primaryLocation = null, secondaryLocation = null;
            // For example, level 1 with GPS usable compares the GPS cache against the network
            // cache; any other level compares the passive cache instead.
            int priority = getPriorityLevel();

            if (canUseGps()) {
                if (1 == priority) {
                    primaryLocation = AdLocationSource.adjustLocationTime(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                } else {
                    primaryLocation = AdLocationSource.adjustLocationTime(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
                }
            }

            // The network cache is read whether or not GPS is usable; both fixes pass through
            // adjustLocationTime before their times are compared.
            secondaryLocation = AdLocationSource.adjustLocationTime(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));

            Location selectedLocation;
            if (primaryLocation != null && secondaryLocation != null) {
                // Equal timestamps go to the network fix.
                if (primaryLocation.getTime() > secondaryLocation.getTime()) {
                    selectedLocation = primaryLocation;
                } else {
                    selectedLocation = secondaryLocation;
                }
            } else if (primaryLocation != null) {
                selectedLocation = primaryLocation;
            } else if (secondaryLocation != null) {
                selectedLocation = secondaryLocation;
            } else {
                selectedLocation = null;
            }

            return selectedLocation;
        } catch (Exception ignored) {
            // ignored
            return null;
        }
    }

    @Override
    protected void startUpdates() throws Exception {
        boolean gpsAllowed = canUseGps();
        boolean networkAllowed = LocationUtils.isProviderEnabled(context, locationManager, LocationManager.NETWORK_PROVIDER);
        // Passive mode needs level 2 and a usable GPS, and it suppresses the network listener. For
        // example, level 2 with GPS usable gives one passive listener; level 1 gives GPS plus
        // network; with no usable GPS only network is used.
        boolean gpsPassive = canUseGps() && getPriorityLevel() == 2;
        if (gpsAllowed) {
            gpsListener = new LegacyLocationListener();
        }
        if (networkAllowed && !gpsPassive) {
            networkListener = new LegacyLocationListener();
        }

        if (gpsListener != null) {
            try {
                String providerName = gpsPassive ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER;
                // Zero time and distance ask for every update, delivered on the request thread's
                // looper; startUpdates runs from onLooperPrepared, so the looper is already
                // running. A failed registration is swallowed, and the timeout then ends the
                // request.
                locationManager.requestLocationUpdates(providerName, 0L, 0f, gpsListener, handlerThread.getLooper());
            } catch (Exception ignored) {
                // ignored
            }
        }

        if (networkListener != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, networkListener, handlerThread.getLooper());
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    private class LegacyLocationListener implements LocationListener {
        @Override
        public synchronized void onLocationChanged(Location location) {
            // The field is nulled once a request finishes, so late fixes are dropped.
            if (LegacyLocationProvider.this.handlerThread != null) {
                LegacyLocationProvider.this.handlerThread.addLocation(location);
            }

            // Ends the request on this fix only when the start delay is 0; otherwise the fixes
            // accumulate until the timeout.
            finishIfReady();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
