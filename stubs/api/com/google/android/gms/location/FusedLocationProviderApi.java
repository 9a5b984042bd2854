package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location provider (not served): it delivers the device's
 * locations from Android's LocationManager, choosing the providers by the request's priority.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, List<android.location.LocationListener>> registrations = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String[] providersFor(int priority) {
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
        return priority == LocationRequest.PRIORITY_NO_POWER
                ? new String[]{LocationManager.PASSIVE_PROVIDER} : new String[]{LocationManager.NETWORK_PROVIDER};
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestLocationUpdates(client, request, listener, Looper.myLooper());
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener, Looper looper) {
        LocationManager lm = manager(client);
        removeLocationUpdates(client, listener);
        List<android.location.LocationListener> forwarders = new ArrayList<>();
        for (String provider : providersFor(request.getPriority())) {
            if (lm.getAllProviders().contains(provider)) {
                android.location.LocationListener forwarder = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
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
                };
                lm.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, looper);
                forwarders.add(forwarder);
            }
        }
        registrations.put(listener, forwarders);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager lm = manager(client);
        List<android.location.LocationListener> forwarders = registrations.remove(listener);
        if (forwarders != null) {
            for (android.location.LocationListener forwarder : forwarders) {
                lm.removeUpdates(forwarder);
            }
        }
    }

    /**
     * Returns the newest last known location of the device's providers, or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException ignored) {
            }
        }
        return newest;
    }
}
