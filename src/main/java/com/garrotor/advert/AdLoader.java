package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.payload.AdvertisingId;

/**
 * A background job that starts with the current config and reports to a {@link Listener}.
 *
 * @param <P> the request type
 * @param <L> the listener type
 */
public interface AdLoader<P, L> {

    /**
     * Starts the job; false when nothing was started and no listener call will come.
     */
    boolean start(Context context, RemoteConfig config, AdvertisingId advertisingId, L listener);

    /**
     * The JobScheduler id of this job.
     */
    int getJobId();

    /**
     * Result of a job: success or failure.
     */
    interface Listener<S, F> {
        void onSuccess(S response);

        void onFailure(F failure);
    }

    /**
     * Told once a job is done, whatever its result.
     */
    interface CompletionListener {
        void onFinished();
    }

    /** Marker of a request. */
    interface Request {
    }

    /** Marker of a success result. */
    interface Response {
    }

    /** Marker of a failure result. */
    interface FailureType {
    }
}
