/*
 * Reads the JobSettings store, whose one value is the connected flag that JobEditor writes under
 * "LocationProvider".
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class JobSettings extends PrefsStore<JobEditor> {

    JobSettings(@NonNull Context context) {
        super(context, JobEditor.class);
    }

    @Override
    String getStoreName() {
        return "JobSettings";
    }

    @Override
    String getKey() {
        return "<job-settings-key>";
    }

    public boolean isConnected(){
        // False until JobEditor has stored the flag.
        return getBoolean("LocationProvider", false, true);
    }
}
