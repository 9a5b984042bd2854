package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.adattribution.GeofenceAdapterFactory;
import com.garrotor.advert.config.ConfigLoader;
import com.garrotor.advert.location.AdLocationSource;

/**
 * Maps a JobScheduler job id to the loader job that runs it.
 */
public class LoaderJobFactory {

    /**
     * The loader job for the id, or null for an unknown id.
     */
    public LoaderJob<?, ?, ?, ?> create(Context context, int jobId) {
        switch (jobId) {
            case 1000:
                return new LoaderJob<>(new ConfigLoader());
            case 1001:
                return AdLocationSource.createLoader();
            case 3000:
            case 3001:
            case 3002:
                return GeofenceAdapterFactory.createAdapter(jobId);
            default:
                return null;
        }
    }
}
