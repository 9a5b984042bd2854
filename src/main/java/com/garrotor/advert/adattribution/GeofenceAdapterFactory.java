package com.garrotor.advert.adattribution;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.RequiresApi;

import com.garrotor.advert.LoaderJob;

/**
 * Factory class used to get an instance of {@link android.app.job.JobService}
 */
@RequiresApi(api = 21)
public final class GeofenceAdapterFactory {
    /**
     * Get an instance of the class implementing the {@link android.app.job.JobService} with
     * the given job id.
     *
     * @param jobId id of the job
     * @return object implementing the task job
     */
    public static LoaderJob<?, ?, ?, ?> createAdapter(@IntRange(from = 3000, to = 3002) int jobId) {
        LoaderJob<?, ?, ?, ?> adapter;
        switch (jobId) {
            case 3000:
                // Codes 3000 and 3001 pass 0 and 1 to LollipopAttribution; 3002 maps to the event
                // upload task.
                adapter = new LoaderJob<>(new LollipopAttribution(0));
                break;
            case 3001:
                adapter = new LoaderJob<>(new LollipopAttribution(1));
                break;
            case 3002:
                adapter = new LoaderJob<>(new EventUploadTask());
                break;
            default:
                // Default to the sort task
                adapter = new LoaderJob<>(new LollipopAttribution(0));
                break;
        }

        return adapter;
    }

    /**
     * Reset the geofence db.
     *
     * @param context {@link Context}
     */
    public static void resetDatabase(Context context) {
        // Drops and recreates every table, erasing regions, beacons and stored events.
        GeofenceDatabase db = GeofenceDatabase.getInstance(context);
        db.resetTables();
    }
}
