package com.garrotor.advert.adattribution;

import android.content.Context;
import android.os.AsyncTask;

import com.garrotor.advert.internal.EventTracker;

import java.lang.ref.WeakReference;

/**
 * Async task for updating geofences.
 */
class GeofenceUpdateTask extends AsyncTask<String, Void, Void> {
    /** Ad request id for tracking events */
    private final int requestId;

    /** Weak reference to a context to prevent possible memory leaks */
    private final WeakReference<Context> contextRef;

    /** Id names of geofences */
    private final String[] geofenceIds;

    /**
     * Work runs off the main thread; the ids come from the constructor, not from the varargs.
     */
    @Override
    protected Void doInBackground(String... strings) {
        return updateGeofences(strings);
    }

    @Override
    protected void onPostExecute(Void v) {
        finishUpdate(v);
    }

    GeofenceUpdateTask(Context context, String[] geofenceIds, int adRequestId) {
        requestId = adRequestId;
        contextRef = new WeakReference<Context>(context);
        this.geofenceIds = geofenceIds;
    }

    /**
     * If the context has been collected, the database is left untouched and the task simply
     * finishes.
     */
    protected Void updateGeofences(String... strings) {
        Context context = contextRef.get();
        if (context != null) {
            try {
                // Errors are swallowed so a failed update still ends the tracked task in
                // finishUpdate.
                GeofenceDatabase.getInstance(context).setMonitoredRegions(geofenceIds);
            } catch (Throwable t) {
                // We can safely ignore any exception raised here
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Paired with endTask in finishUpdate; a cancelled task never reaches endTask.
        EventTracker.getInstance().beginTask(requestId);
    }

    protected void finishUpdate(Void v) {
        super.onPostExecute(v);
        // The broadcast is skipped when the context is gone, but endTask still runs.
        if (!isCancelled()) {
            Context context = contextRef.get();
            if (context != null) {
                // Notify that the geofence db was updated
                SupportServiceUtils.sendBroadcast(context, "GEOFENCE_DB_UPDATED");
            }

            EventTracker.getInstance().endTask(requestId);
        }
    }
}
