package com.stepleaderdigital.reveal;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Reveal SDK (not served). Without the vendor's audience service no persona is
 * ever assigned, so the persona list stays empty; start/restart only record the state.
 */
public class Reveal {

    private static Reveal sInstance;

    private final List<String> mPersonas = new ArrayList<>();
    private String mApiKey;
    private boolean mDebug;
    private boolean mBackgroundScanning = true;
    private boolean mStarted;

    public static synchronized Reveal getInstance() {
        if (sInstance == null) {
            sInstance = new Reveal();
        }
        return sInstance;
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }

    public void setAPIKey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setIsBackgroundScanningEnabled(boolean enabled) {
        mBackgroundScanning = enabled;
    }

    public void start(Application application) {
        mStarted = mApiKey != null;
    }

    public void restart(Context context) {
        mPersonas.clear();
        mStarted = mApiKey != null;
    }

    public List<String> getPersonas() {
        return new ArrayList<>(mPersonas);
    }
}
