/*
 * Fetches beacon and geofence regions for a location from the server, parses them into
 * BeaconRegion and GeofenceRegion objects and replaces the stored geofences with them.
 * LocationCallbackHandler drives the fetch: once a location is known it calls startWithLocation,
 * which stores the context, location, callback and operation id and runs the task, and otherwise
 * it falls back to scheduleRetry. start and scheduleRetry never fetch. They schedule the fetch job
 * and two follow-up jobs and start an EventUploadTask, whose outcome is passed on to the callback.
 * The error field is shared by the background code, the response listener and the parser, and
 * deliverResult reports failure whenever it is set.
 */
package com.garrotor.advert.adattribution;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.garrotor.advert.AdLoader;
import com.garrotor.advert.AlarmHelper;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config2.GeofenceStore;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.HttpResponseHandler;
import com.garrotor.advert.internal.json.JsonFormatException;
import com.garrotor.advert.internal.json.JsonStreamReader;
import com.garrotor.advert.payload.AdvertisingId;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

class WaypointFetchTask extends AsyncTask implements AdLoader<WaypointFetchTask.LocationParams, AdLoader.Listener<WaypointFetchTask.WaypointsResult, WaypointFetchTask.ErrorResult>> {

    /**
     * buildRequest reads this location, so it must be set before execution.
     */
    static class LocationParams implements AdLoader.Request {
        Location location;
    }

    /**
     * waypoints holds BeaconRegion and GeofenceRegion objects; the WaypointsResult passed on after
     * an event upload has it null.
     */
    static class WaypointsResult implements AdLoader.Response {
        List<Object> waypoints;
    }

    static class ErrorResult implements AdLoader.FailureType {
        Exception error;
    }

    private WeakReference<Context> contextRef;

    private int operationId;

    private LocationParams locationParams;

    private AdLoader.Listener<WaypointsResult, ErrorResult> callback;

    /**
     * Set by any failing step and never reset; deliverResult reports failure whenever it is
     * non-null.
     */
    private Exception error;

    /**
     * Set by start from the remote config and read by scheduleRetry for the waypoint interval.
     */
    private AdConfig geofenceConfig;

    @Override
    protected Object doInBackground(Object[] strings) {
        return fetchWaypoints((String[])strings);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        EventTracker.getInstance().startOperation(operationId);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((WaypointsResult)o);
    }

    /**
     * Either returns a result and leaves error null, or sets error. A lost context or a failed
     * store yields a non-null result together with an error, and deliverResult reports that as a
     * failure.
     */
    protected  WaypointsResult fetchWaypoints(String... strings) {
        // Each step runs only if no earlier one set error: open the connection, let the handler
        // call WaypointsListener, then store the parsed list.
        WaypointsResult result = null;
        Context context = contextRef.get();
        if (context != null) {

            GeofenceGetRegionsRequest waypointRequest = buildRequest();

            HttpURLConnection conn = null;
            try {
                 conn = waypointRequest.openConnection("https://cls.vendor.example/waypoints", context);
            } catch (IOException e) {
                error = e;
            }
            WaypointsListener listener = null;
            if (error == null) {
                listener = new WaypointsListener();
                HttpResponseHandler postProcessor = new HttpResponseHandler(listener, conn);
                try {
                    postProcessor.execute();
                } catch (Exception e) {
                    error = e;
                }
            }
            // A cancelled task builds no result, so null is returned.
            if (listener != null && error == null && !isCancelled()) {
                result = new WaypointsResult();
                result.waypoints = listener.getWaypoints();
                try {
                    // The parsed list is passed to the store even when it is empty; a store
                    // failure keeps the result but sets error.
                    GeofenceDatabase.getInstance(context).replaceGeofences(result.waypoints);
                } catch (Throwable throwable) {
                    error = new Exception(throwable);
                }
            }
        } else {
            result = new WaypointsResult();
            error = new Exception();
        }
        return result;
    }

    protected void deliverResult(WaypointsResult result) {
        super.onPostExecute(result);
        // A cancelled task calls neither callback.
        if (!isCancelled()) {
            if (error != null) {
                ErrorResult errorResult = new ErrorResult();
                errorResult.error = error;
                callback.onFailure(errorResult);
            } else {
                callback.onSuccess(result);
            }
            EventTracker.getInstance().endOperation(operationId);
        }
    }

    private GeofenceGetRegionsRequest buildRequest() {
        GeofenceGetRegionsRequest request = new GeofenceGetRegionsRequest();
        // Needs locationParams, which only startWithLocation sets.
        request.prepare(contextRef.get(), locationParams.location);
        return request;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean start(Context context, RemoteConfig remoteConfig, AdvertisingId advertisingId, AdLoader.Listener<WaypointsResult, ErrorResult> listener) {
        contextRef = new WeakReference<>(context);
        geofenceConfig = remoteConfig.getGeofenceConfig();
        scheduleRetry(listener);
        return true;
    }

    boolean startWithLocation(Context context, LocationParams param,
                              AdLoader.Listener<WaypointsResult, ErrorResult> callback,
                              int operationId) {

        contextRef = new WeakReference<>(context);
        this.operationId = operationId;
        this.locationParams = param;
        this.callback = callback;
        return startExecution();
    }

    /**
     * Returns false when executeOnExecutor throws, for example on a second execution of the same
     * task; LocationCallbackHandler then schedules a retry instead.
     */
    private boolean startExecution() {
        boolean result = false;
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            result = true;
        } catch (Throwable th) {
        }
        return result;
    }

    @Override
    public int getJobId() {
        // Job id for the fetch retry; scheduleRetry also schedules 3001 and 3002, the latter being
        // EventUploadTask's id.
        return 3000;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void scheduleRetry(AdLoader.Listener<WaypointsResult, ErrorResult> listener) {
        scheduleRetry(geofenceConfig.getWaypointIntervalMs(), listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void scheduleRetry(long delayMs, final AdLoader.Listener<WaypointsResult, ErrorResult> callback) {
        final Context context = contextRef.get();
        if (context != null) {
            // A zero or negative delay skips rescheduling this job, but the other two jobs and the
            // upload still run.
            if (delayMs > 0) {
                AlarmHelper.scheduleJob(context, getJobId(), delayMs);
            }

            // Defaults are 14400000 ms (4 hours) for job 3001 and 900000 ms (15 minutes) for job
            // 3002; both are replaced by the stored periods when a settings factory exists.
            long geofenceSortPeriod = 14400000L;
            long geofenceDispatchPeriod = 900000L;
            SettingsFactory settingsFactory = VerveAdReflector.getSettingsFactory(context);
            if (settingsFactory != null) {
                GeofenceStore gfOptions = settingsFactory.getGeofenceStore(context);
                geofenceSortPeriod = gfOptions.getGeofenceSortPeriod();
                geofenceDispatchPeriod = gfOptions.getGeofenceDispatchPeriod();
            }
            AlarmHelper.scheduleJob(context, 3001, geofenceSortPeriod);
            AlarmHelper.scheduleJob(context, 3002, geofenceDispatchPeriod);
            // The upload's outcome is mapped onto this task's callback. Success gives an empty
            // WaypointsResult with null waypoints, and failure gives an ErrorResult with a null
            // error.
            EventUploadTask eventUploadTask = new EventUploadTask();
            // Passes this task's operationId, which is 0 unless startWithLocation set it.
            boolean eventUploadStarted = eventUploadTask.startForOperation(context, null,
                    null, null, new AdLoader.Listener<AdLoader.Response, EventUploadTask.UploadResult>() {
                        @Override
                        public void onSuccess(AdLoader.Response response) {
                            callback.onSuccess(new WaypointsResult());
                        }

                        @Override
                        public void onFailure(EventUploadTask.UploadResult result) {
                            callback.onFailure(new ErrorResult());
                        }
                    },
                    operationId);
            if (!eventUploadStarted) {
            }
        }
    }

    /**
     * Writes into the enclosing task: failures go to error, and a successful response is parsed
     * through parseWaypoints into its own list.
     */
    private class WaypointsListener implements HttpResponseHandler.Callback {

        private List<Object> waypoints;

        public List<Object> getWaypoints() {
            return waypoints;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onResponse(URLConnection connection) {
            try {
                // parseWaypoints may set error itself and still return a value, so the error
                // field, not the list, decides success.
                waypoints = parseWaypoints(connection.getInputStream());
            } catch (Exception e) {
                error = e;
            }
        }

        @Override
        public void onRequestError(URLConnection connection, Exception e) {
            error = e;
        }

        @Override
        public void onResponseError(URLConnection connection, Exception e) {
            error = e;
        }
    }

    /**
     * Reads one top-level object and takes the first "waypoints" key; other keys and any repeated
     * "waypoints" key are skipped. For example, {"count":2,"waypoints":[...]} reads only the
     * array.
     */
    List<Object> parseWaypoints(InputStream stream) {
        JsonStreamReader reader = null;
        List<Object> waypoints = null;
        try {
            reader = new JsonStreamReader(new InputStreamReader(stream, "UTF-8"));

            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("waypoints") && waypoints == null) {
                    waypoints = readWaypoints(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            error = e;
        } finally {
            // The reader is closed in every case, and a failure to close is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // A body without a waypoints array counts as an error even if it parsed cleanly, unless
        // parsing already recorded its own error. An empty array counts as success.
        if (waypoints == null && error == null) {
            error = new JsonFormatException("missing waypoints array");
        }
        return waypoints;
    }

    private List<Object> readWaypoints(JsonStreamReader reader) throws IOException {
        List<Object> waypoints = new ArrayList<>();
        reader.beginArray();
        // An entry whose read throws IllegalArgumentException is dropped and the loop goes on; an
        // IOException ends the whole parse and is recorded in error by parseWaypoints.
        while (reader.hasNext()) {
            try {
                waypoints.add(readWaypoint(reader));
            } catch (IllegalArgumentException e) {

            }
        }
        reader.endArray();
        return waypoints;
    }

    /**
     * Fields that are absent keep their defaults of null strings and zeros. name and guid are
     * skipped when peek returns 8, which leaves them null.
     */
    private Object readWaypoint(JsonStreamReader reader) throws IOException, IllegalArgumentException {
        String id = null;
        String name = null;
        String beaconId = null;
        int beaconMajor = 0;
        int beaconMinor = 0;
        double lat = 0;
        double lon = 0;
        int priority = 0;
        int segmentId = 0;
        float radius = 0.0f;
        String rssi = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String fieldName = reader.nextName();
            if (fieldName.equals("id")) {
                id = reader.nextString();
            } else if (fieldName.equals("name") && reader.peek() != 8) {
                name = reader.nextString();
            } else if (fieldName.equals("guid") && reader.peek() != 8) {
                beaconId = reader.nextString();
            } else if (fieldName.equals("major")) {
                beaconMajor = reader.nextInt();
            } else if (fieldName.equals("minor")) {
                beaconMinor = reader.nextInt();
            } else if (fieldName.equals("latitude")) {
                lat = reader.nextDouble();
            } else if (fieldName.equals("longitude")) {
                lon = reader.nextDouble();
            } else if (fieldName.equals("radius")) {
                // radius is read as a double and narrowed to float.
                radius = (float)reader.nextDouble();
            } else if (fieldName.equals("segment_id")) {
                segmentId = reader.nextInt();
            } else if (fieldName.equals("priority")) {
                priority = reader.nextInt();
            } else if (fieldName.equals("rssi")) {
                rssi = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // An entry is a beacon region if it has a guid or an rssi, otherwise a geofence. Example:
        // {"id":"a","latitude":1.5,"longitude":2.5,"radius":100} gives a GeofenceRegion, and
        // adding "rssi":"-70" alone gives a BeaconRegion with a null guid and major and minor of
        // 0.
        boolean isValidBeaconRegion =
                !isEmptyRegion(beaconId, rssi);

        return (isValidBeaconRegion)
                ? new BeaconRegion(id, name, beaconId, beaconMajor, beaconMinor, rssi,
                lat, lon, radius, segmentId, priority)
                : new GeofenceRegion(id, name, lat, lon, radius, segmentId, priority);
    }

    private boolean isEmptyRegion(String beaconId, String rssi) {
        return (beaconId == null && rssi == null);
    }

    /**
     * Starts the waypoint request once a location is known, otherwise schedules a retry.
     */
    static class LocationCallbackHandler implements LocationProvider.LocationCallback {

        LocationProvider locationProvider;

        AdLoader.Listener<WaypointsResult, ErrorResult> callback;

        Context context;

        WaypointFetchTask task;

        LocationCallbackHandler(LocationProvider locationProvider,
                                AdLoader.Listener<WaypointsResult, ErrorResult> callback,
                                Context context, WaypointFetchTask task) {
            this.locationProvider = locationProvider;
            this.callback = callback;
            this.context = context;
            this.task = task;
            // A retry scheduled before the task is started still needs the context.
            task.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onLocationAvailable() {
            // getLastLocation may still return null here, and that case retries after 900000 ms,
            // as a location error does.
            Location loc = locationProvider.getLastLocation();

            if (loc == null) {
                task.scheduleRetry(900000L, callback);
            } else {
                LocationParams params = new LocationParams();
                params.location = loc;
                // This run uses operation id 0; if it cannot start, the retry uses the waypoint
                // interval from geofenceConfig.
                if (!task.startWithLocation(context, params, callback, 0)) {
                    task.scheduleRetry(callback);
                }
            }
        }

        @Override
        public void onLocationError() {
            // Location errors retry after a fixed 900000 ms rather than the configured interval.
            task.scheduleRetry(900000L, callback);
        }
    }

}
