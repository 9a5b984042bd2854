/*
 * Builds the "location" report from the last known location, optionally adding an address that an
 * asynchronous reverse geocode delivers into a volatile field during a one-second wait. Each field
 * is filled only when LocationFieldsConfig enables it; the connection type and permission level
 * are reduced to one-letter codes. The three scheduling overrides do nothing, so this collector
 * arranges none of its own runs, and deleteStored removes its storage file under the getFileName
 * name.
 */
package com.garrotor.advert.payload;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.garrotor.advert.config.LocationConfig;
import com.garrotor.advert.config.LocationFieldsConfig;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.location.AdLocationSource;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class that handles location data
 *
 * @see LocationData
 */
class LocationCollector extends PayloadCollector<LocationFieldsConfig> {

    private static final ReentrantLock collectLock = new ReentrantLock();
    private static final ReentrantLock deleteLock = new ReentrantLock();

    /**
     * Keeps the last successful address across runs, so a later failed or late geocode leaves the
     * earlier address in the report.
     */
    private volatile String reverseGeocode = "N/A";

    LocationCollector(Context context, long interval, LocationFieldsConfig model) {
        super(context, interval, model);
    }

    @Override
    protected String getPayloadName() {
        return "location";
    }

    @Override
    protected Report createPayload() {
        LocationData payload = null;
        Location loc = AdLocationSource.getLastLocation(context);

        // Without a last location nothing is built and null is returned.
        if (loc == null) {
            return payload;
        }


        boolean shouldReverseGeocode = config.isReverseGeocodeEnabled();
        if (shouldReverseGeocode) {
            try {
                ReverseGeocoder.AddressCallback callback = new ReverseGeocoder.AddressCallback() {
                    @Override
                    public void onResult(boolean successful, @Nullable String address) {
                        if (successful) {
                            reverseGeocode = address;
                        }
                    }
                };

                // The sleep after this call is the only wait: an address arriving after one second
                // misses this payload but stays in reverseGeocode for the next run, and an
                // exception here only skips the address.
                ReverseGeocoder.reverseGeocode(context, loc.getLatitude(), loc.getLongitude(), callback, LocationCollector.this);
                // give the reverse geocoder a moment to deliver its result
                Thread.sleep(1000);
            } catch (Exception ignored) {
            }
        }

        payload = new LocationData(key);
        payload.latitude = config.isLatitudeEnabled() ? String.valueOf(loc.getLatitude()) : "N/A";
        payload.longitude = config.isLongitudeEnabled() ? String.valueOf(loc.getLongitude()) : "N/A";
        payload.altitude = config.isAltitudeEnabled() ? String.valueOf(loc.getAltitude()) : "N/A";
        payload.horizontalAccuracy = config.isHorizontalAccuracyEnabled() ? String.valueOf(loc.getAccuracy()) : "N/A";
        payload.speed = config.isSpeedEnabled() ? String.valueOf(loc.getSpeed()) : "N/A";
        payload.course = config.isCourseEnabled() ? String.valueOf(loc.getBearing()) : "N/A";
        payload.permission = config.isPermissionEnabled() ? getPermissionLevel() : "N/A";
        payload.source = config.isSourceEnabled() ? getConnectionType() : "N/A";
        // Reads the volatile field once, after the wait, so it holds whatever the callback
        // delivered by then.
        payload.reverseGeocode = config.isReverseGeocodeEnabled() ? reverseGeocode : "N/A";

        return payload;
    }

    @Override
    protected int getRequestCode() {
        return 10003;
    }

    @Override
    Class getItemClass() {
        return LocationConfig.class;
    }

    @Override
    Class getModelClass() {
        return LocationFieldsConfig.class;
    }

    @Override
    String getFileName() {
        return "iogbd78090s";
    }

    @Override
    protected ReentrantLock getDataLock() {
        return collectLock;
    }

    @Override
    protected ReentrantLock getLock() {
        return deleteLock;
    }

    @Override
    public int getId() {
        // Returns -1, where the other collectors here return positive ids.
        return -1;
    }

    @VisibleForTesting
    String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String whichNetwork;
        // Without a ConnectivityManager the source is "N/A", not "x".
        if (cm != null) {
            boolean connected;
            NetworkInfo info = cm.getActiveNetworkInfo();

            // Both a missing active network and one that is neither connected nor connecting
            // report "x".
            if (info == null || !info.isConnectedOrConnecting()) {
                connected = false;
            } else {
                connected = true;
            }
            if (!connected) {
                whichNetwork = "x";
            } else {
                // These are ConnectivityManager type constants: 0 is mobile and 4 mobile DUN, both
                // "c"; 1 is Wi-Fi, "w"; any other, such as Ethernet, gives "N/A".
                switch (info.getType()) {
                    case 0:
                    case 4:
                        whichNetwork = "c";
                        break;
                    case 1:
                        whichNetwork = "w";
                        break;
                    default:
                        whichNetwork = "N/A";
                }
            }
        } else {
            whichNetwork = "N/A";
        }

        return whichNetwork;
    }

    @VisibleForTesting
    String getPermissionLevel() {
        boolean hasFine = LocationUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasCoarse = LocationUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        String result;
        // Fine location wins, so an app granted both permissions reports "f".
        if (hasFine) {
            result = "f";
        } else if (hasCoarse) {
            result = "c";
        } else {
            result = "N/A";
        }

        return result;
    }

    @Override
    public void scheduleCollect(long delay) {
        // scheduling is disabled for this collector
    }

    @Override
    void scheduleAlarm(long delay) {
        // scheduling is disabled for this collector
    }

    @Override
    public void scheduleJob(Context context, long timeout) {
        // scheduling is disabled for this collector
    }

    /**
     * Static so it can run without an instance; the delete result is not acted on.
     */
    static void deleteStored(Context context) {
        File file = new File(LocationUtils.getStorageDir(context), "iogbd78090s");
        if (file.exists() && file.delete()) {
        }
    }
}
