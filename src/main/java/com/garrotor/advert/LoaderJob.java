package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.config.RemoteConfig;
import com.garrotor.advert.payload.AdvertisingId;

/**
 * Runs one {@link AdLoader} as a job and tells the job runner when the loader has reported.
 */
public class LoaderJob<P, S, F, L extends AdLoader<P, AdLoader.Listener<S, F>>> {

    private final L loader;

    public LoaderJob(L loader) {
        this.loader = loader;
    }

    /**
     * Starts the loader; false when it did not start.
     */
    public boolean execute(Context context, RemoteConfig config, AdvertisingId advertisingId, final AdLoader.CompletionListener listener) {
        return loader.start(context, config, advertisingId, new AdLoader.Listener<S, F>() {
            @Override
            public void onSuccess(S response) {
                listener.onFinished();
            }

            @Override
            public void onFailure(F failure) {
                listener.onFinished();
            }
        });
    }
}
