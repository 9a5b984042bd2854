package com.elnotec.sdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds the SDK's application context and the session of the running engine.
 */
public final class ELNOTECService {
    public static Context appContext;
    public static Session session;

    /**
     * One run of the engine: its options and the listener the scanner reports to.
     */
    public static final class Session {
        public final HashMap<String, Object> options;
        public SdkListener sdkListener;

        Session(HashMap<String, Object> options) {
            this.options = options;
        }
    }
}
