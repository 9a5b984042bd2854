package com.swirl.ping;

import android.app.Application;

import com.garrotor.advert.config.PingConfig;

/**
 * Stand-in for the Swirl ping SDK (not served): a plain host service that keeps whether pinging
 * was started and the credentials it was started with. It scans for no beacons.
 */
public final class SwirlPing {
    private static boolean started;
    private static PingConfig config;
    private static String urn;
    private static String key;

    private SwirlPing() {
    }

    public static synchronized void start(Application app) {
        started = true;
    }

    public static synchronized void startWithCredentials(Application app, PingConfig pingConfig, String pingUrn, String pingKey) {
        started = true;
        config = pingConfig;
        urn = pingUrn;
        key = pingKey;
    }
}
