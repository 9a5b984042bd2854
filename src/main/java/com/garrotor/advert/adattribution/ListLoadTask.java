/*
 * Loads the monitored geofence regions from GeofenceDatabase off the main thread and passes the
 * list to a RegionsCallback on the main thread, unless the task was cancelled. A collected context
 * or any throwable from the database yields an empty list.
 */
package com.garrotor.advert.adattribution;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Task that loads the monitored region list in the background.
 */
class ListLoadTask extends AsyncTask<String, Void, List<GeofenceRegion>> {

    private final WeakReference<Context> contextRef;
    /**
     * Held strongly and required to be non-null, because deliverList calls it without a check.
     */
    private final RegionsCallback callback;

    ListLoadTask(Context context, RegionsCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    @Override
    protected List<GeofenceRegion> doInBackground(String... args) {
        return loadInBackground(args);
    }


    protected List<GeofenceRegion> loadInBackground(String... args) {
        Context context = contextRef.get();
        // The context is held weakly so that it can be collected; once it has been, the load is
        // skipped.
        if (context != null) {
            try {
                GeofenceDatabase store = GeofenceDatabase.getInstance(context);
                return store.getMonitoredRegions();
            } catch (Throwable ignored) {
                // ignored
            }
        }

        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<GeofenceRegion> result) {
        deliverList(result);
    }

    protected void deliverList(List<GeofenceRegion> regions) {
        super.onPostExecute(regions);
        // Also guards direct calls of deliverList, since AsyncTask itself calls onPostExecute only
        // for tasks that were not cancelled.
        if (!isCancelled()) {
            callback.onRegionsLoaded(regions);
        }
    }

}
