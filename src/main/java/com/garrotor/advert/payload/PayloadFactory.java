package com.garrotor.advert.payload;

import android.content.Context;

import com.garrotor.advert.config.LocationFieldsConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry points to the collectors from outside the package.
 */
public final class PayloadFactory {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private PayloadFactory() {
    }

    /**
     * Drops the stored heading and location payloads, which are stale once the device has lost its
     * connection.
     */
    public static void deleteStoredPayloads(Context context) {
        HeadingCollector.deleteStored(context);
        LocationCollector.deleteStored(context);
    }

    /**
     * Collects a location payload from the stored location now, on a background thread.
     */
    public static void collectLocation(Context context, LocationFieldsConfig config) {
        final LocationCollector collector = new LocationCollector(context, 0, config);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                collector.collect();
            }
        });
    }
}
