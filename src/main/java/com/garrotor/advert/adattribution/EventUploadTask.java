/*
 * Uploads all locally stored monitor events in one JSON request on a background thread, then
 * deletes them from the store when no error was recorded. start or startForOperation stores a weak
 * context and the listener, then runs the task. onPreExecute opens an EventTracker operation and
 * resets the tables when location is off, and uploadEvents builds and sends the request.
 * deliverResult, on the main thread, reports to the listener, schedules the next run under
 * getJobId and closes the operation. The error field is shared between the background code and the
 * response callbacks.
 */
package com.garrotor.advert.adattribution;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.garrotor.advert.AdLoader;
import com.garrotor.advert.AlarmHelper;
import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.config2.GeofenceStore;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.EventTracker;
import com.garrotor.advert.internal.HttpClient;
import com.garrotor.advert.internal.HttpResponseHandler;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.payload.AdvertisingId;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventUploadTask extends AsyncTask implements AdLoader<AdLoader.Request, AdLoader.Listener<AdLoader.Response, EventUploadTask.UploadResult>> {

    /**
     * Held weakly, so a pending task does not keep a context alive; every use goes through
     * getContext, which may return null.
     */
    private WeakReference<Context> contextRef;

    private AdLoader.Listener<AdLoader.Response, UploadResult> listener;

    @Nullable
    protected UploadResult uploadEvents(Void... voids) {
        Context context = getContext();

        if (context == null) {
            return null;
        }

        // Map keys are the stored event ids, kept in insertion order; the same key set is later
        // used to delete exactly the events that were sent.
        LinkedHashMap<Integer, JSONObject> events = GeofenceDatabase.getInstance(context).getEventMap();

        // An empty store returns null, which deliverResult treats as success, so the next run is
        // still scheduled.
        if (events.size() == 0) {
            return null;
        }

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        for (Map.Entry<Integer,JSONObject> eventEntry : events.entrySet()) {
            array.put(eventEntry.getValue());
        }
        try {
            // Body shape: {"monitorevents":[event, event, ...]}, one entry per stored event in map
            // order.
            json.put("monitorevents", array);
        } catch (JSONException ex) {
        }
        GeofencePostEventsRequest request = buildRequest(json.toString());

        HttpURLConnection urlConnection = null;
        try {
            HttpClient.HttpRequestOptions options = new HttpClient.HttpRequestOptions();
            options.flags = 8;
            urlConnection = request.openConnection("https://cls.vendor.example/events", options, context);
        } catch (Throwable throwable) {
        }
        // ErrorListener writes any request or response failure into error, which is read right
        // after execute returns.
        ErrorListener callback = new ErrorListener();
        SuccessResponseHandler uploader =
            new SuccessResponseHandler(callback, urlConnection);
        try {
            uploader.execute();
        } catch (Exception e) {
            error = e;
        }
        UploadResult result = null;
        // A failure or a cancellation returns early with the error text, if any, so the stored
        // events are kept for a later run.
        if (error != null || isCancelled()) {
            result = new UploadResult();
            result.message = (error != null) ? error.toString() : null;
            return result;
        }
        // uploaded events are removed from the local store
        Set<Integer> postedIds = events.keySet();
        Integer ids[] = postedIds.toArray(new Integer[postedIds.size()]);
        try {
            // Deletion errors are swallowed, and the result stays null, which deliverResult treats
            // as success.
            GeofenceDatabase.getInstance(context).deleteEvents(ids);
        } catch (Throwable throwable) {
        }
        return result;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        EventTracker.getInstance().startOperation(operationId);
        Context context = getContext();
        // With location services off, the local tables are reset before the background upload
        // starts.
        if (context != null && !LocationUtils.isLocationEnabled(context)) {
            GeofenceDatabase.getInstance(context).resetTables();
        }
    }

    @Override
    protected void onPostExecute(@Nullable Object o) {
        deliverResult((UploadResult)o);
    }

    private GeofencePostEventsRequest buildRequest(String requestBody) {
        GeofencePostEventsRequest request =
            new GeofencePostEventsRequest();
        Context context = getContext();
        if (context != null) {
            request.prepare(context, requestBody);
        }
        return request;
    }

    protected void deliverResult(@Nullable UploadResult result) {
        // Null or an empty message means success, and only a result with error text reaches
        // onFailure; the listener must already be set by start or startForOperation.
        if (result == null || TextUtils.isEmpty(result.message)) {
            listener.onSuccess(new AdLoader.Response() {
                @Override
                public int hashCode() {
                    return super.hashCode();
                }
            });
        } else {
            listener.onFailure(result);
        }

        Context context = getContext();

        // The next run is scheduled only while uploads are allowed. The delay defaults to 900000
        // ms (15 minutes) and is replaced by the stored dispatch period when a settings factory is
        // available.
        if (context != null && LocationUtils.isUploadAllowed(context)) {
            long delayMs = 900000L;
            SettingsFactory settingsFactory = VerveAdReflector.getSettingsFactory(context);
            if (settingsFactory != null) {
                GeofenceStore gfOptions = settingsFactory.getGeofenceStore(context);
                delayMs = gfOptions.getGeofenceDispatchPeriod();
            }
            scheduleNext(context, delayMs);
        }

        // Closes the operation opened in onPreExecute, after the callback and the rescheduling.
        EventTracker.getInstance().endOperation(operationId);
    }

    private int operationId;

    private Throwable error;

    /**
     * Leaves operationId at its current value, which is 0 on a fresh task.
     */
    @Override
    public boolean start(Context context, RemoteConfig remoteConfig, AdvertisingId advertisingId, AdLoader.Listener<AdLoader.Response, UploadResult> listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        return startExecution();
    }

    /**
     * operationId is stored before execution, so onPreExecute and deliverResult open and close the
     * same EventTracker operation.
     */
    public boolean startForOperation(Context context, RemoteConfig remoteConfig,
                                     AdvertisingId advertisingId, AdLoader.Request param,
                                     AdLoader.Listener<AdLoader.Response, UploadResult> completionCallback,
                                     int operationId) {
        this.contextRef = new WeakReference<>(context);
        this.operationId = operationId;
        listener = completionCallback;
        return startExecution();
    }

    /**
     * Returns false if executeOnExecutor throws, for example on a second execution of the same
     * task, and then closes the operation so it is not left open.
     */
    private boolean startExecution() {
        boolean result = false;
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            result = true;
        } catch (Throwable th) {
            EventTracker.getInstance().endOperation(operationId);
        }
        return result;
    }

    @Nullable
    private Context getContext() {
        return (contextRef != null && contextRef.get() != null)
            ? contextRef.get()
            : null;
    }

    @Override
    protected @Nullable Object doInBackground(Object[] objects) {
        return uploadEvents((Void[])objects);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void scheduleNext(Context context, long nextDispatchPeriodMs) {
        // Schedules job 3002 after nextDispatchPeriodMs; WaypointFetchTask.scheduleRetry schedules
        // the same id directly.
        AlarmHelper.scheduleJob(context, getJobId(), nextDispatchPeriodMs);
    }

    @Override
    public int getJobId() {
        return 3002;
    }

    /**
     * message holds the exception text of a failed upload.
     */
    static class UploadResult implements AdLoader.FailureType {
        String message;
    }

    /**
     * Each failure callback overwrites the task's error field, and onResponse records nothing, so
     * a response with no reported error counts as success.
     */
    private class ErrorListener implements HttpResponseHandler.Callback {

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onResponse(URLConnection connection) {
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

}
