package com.garrotor.advert.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Handler for Play Services Location.
 */
class PlayServicesLocationProvider extends LocationProvider implements LocationListener {

    private ConnectionListener connectionListener;
    private GoogleApiClient apiClient;

    /**
     * Create the handler and start connecting to Play Services.
     *
     * @param context given to access Play Services
     */
    PlayServicesLocationProvider(@NonNull LocationConfig config, boolean active, final LocationCallback callback, final Context context) {
        super(config, active, callback, context);
    }

    /**
     * Create the handler and start connecting to Play Services.
     *
     * @param context       given to access Play Services
     * @param intentHandler used to schedule wakeups
     */
    PlayServicesLocationProvider(@NonNull LocationConfig config, boolean active, LocationCallback callback, WakeupCallback intentHandler, Context context) {
        super(config, active, callback, intentHandler, context);
    }

    @Override
    protected void initProvider() {
        try {
            connectionListener = new ConnectionListener();
            // Any failure building or connecting the client is swallowed, leaving no client and so
            // no updates.
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionListener)
                    .addOnConnectionFailedListener(connectionListener)
                    .build();
            connectOrRequest();
        } catch (Throwable ignored) {
            // ignored
        }
    }

    /**
     * Request a location now if connected, otherwise connect first.
     */
    protected void connectOrRequest() {
        // When not connected, the request starts later from onConnected.
        if (isConnected()) {
            requestNow();
        } else {
            apiClient.connect();
        }
    }

    /**
     * Removes the callbacks before disconnecting so a late connection event cannot restart a
     * request; the client is always cleared.
     */
    private void disconnect() {
        try {
            if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
                apiClient.unregisterConnectionCallbacks(connectionListener);
                apiClient.unregisterConnectionFailedListener(connectionListener);
                apiClient.disconnect();
            }
        } catch (Exception ignored) {
            // ignored
        }

        connectionListener = null;
        apiClient = null;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (handlerThread != null) {
            handlerThread.addLocation(location);
        }

        finishIfReady();
    }

    @Override
    protected int getTypeId() {
        return 0;
    }

    /**
     * @return unique id to distinguish alarm types
     */
    @Override
    protected int getRequestCode() {
        // Distinct from the legacy provider's code so their alarms do not replace each other.
        return 20000;
    }

    /**
     * Set up the periodic location updates requested by this handler.
     * The looper on the background thread where this runs is passed to Play Services
     * so that this handler gets called possibly multiple times within a thread.
     */
    @Override
    protected void startUpdates() throws Exception {
        if (isConnected()) {
            int delay = getStartDelay();
            // A zero start delay becomes a 5000 ms batching wait, matching the thread timeout
            // fallback.
            int maxDelay = delay == 0 ? 5000 : delay;
            LocationRequest request = new LocationRequest().setInterval(1000)
                    .setFastestInterval(500)
                    .setMaxWaitTime(maxDelay)
                    .setPriority(getPriority());

            FusedLocationProviderApi api = LocationServices.FusedLocationApi;
            api.requestLocationUpdates(apiClient, request, this, handlerThread.getLooper());
        }
    }

    /**
     * Pick the Play Services priority for location requests.
     *
     * @return the LocationRequest priority
     */
    private int getPriority() {
        int level = highAccuracy ? this.config.highPriority : this.config.lowPriority;
        int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

        // Level 1 gives high accuracy only with fine permission, level 2 gives no-power, anything
        // else stays balanced.
        if (1 == level && hasFineLocationPermission) {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        } else if (level != 0 && 2 == level) {
            priority = LocationRequest.PRIORITY_NO_POWER;
        }

        return priority;
    }

    /**
     * Remove the periodic location updates
     * requested in {@link #startUpdates}.
     */
    @Override
    protected synchronized void stopUpdates() {
        try {
            // Updates are removed only while a request is running and the client is connected.
            if (inProgress && isConnected()) {
                FusedLocationProviderApi api = LocationServices.FusedLocationApi;
                api.removeLocationUpdates(apiClient, this);
            }
        } catch (Exception ignored) {
            // ignored
        }
    }

    @Override
    protected synchronized Location getLastLocation() {
        Location location = null;
        try {
            if (isConnected()) {
                FusedLocationProviderApi api = LocationServices.FusedLocationApi;
                location = api.getLastLocation(apiClient);
            }
        } catch (Exception ignored) {
            // ignored
        }

        return location;
    }

    private boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * Release resources used by this object
     * and disconnect from Play Services.
     */
    @Override
    public void stop() {
        super.stop();
        disconnect();
    }

    /*
     * Get the last cached location.
     * Deliver it if we have it.
     */
    @Override
    void requestLastKnownLocation() {
        // Delivers the service's fix only when the stored location is missing; if a stored one
        // exists nothing is delivered.
        Location mostRecentLocation = apiClient != null ? AdLocationSource.getLastLocation(apiClient.getContext()) : null;

        if (mostRecentLocation == null) {
            mostRecentLocation = getLastLocation();
            if (mostRecentLocation != null) {
                deliverLocation(mostRecentLocation, false);
            } else {
                notifyFailure();
            }
        }
    }

    /**
     * Listener for Play Services notifications
     */
    private class ConnectionListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle connectionHint) {
            // A connection both reports any cached fix and starts a fresh request.
            requestLastKnownLocation();
            requestNow();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // ignored
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // ignored
        }
    }
}
