package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing service (not served), reached through
 * LocationServices.GeofencingApi: a plain host service that keeps the registered geofences with
 * the PendingIntent they report to, and answers each request with a success status. It tracks no
 * location, so it sends no transitions.
 */
public class GeofencingApi {
    private final Map<String, PendingIntent> registered = new LinkedHashMap<>();

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        for (Geofence geofence : request.getGeofences()) {
            registered.put(geofence.getRequestId(), intent);
        }
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        registered.keySet().removeAll(requestIds);
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        registered.values().removeIf(intent::equals);
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }
}
