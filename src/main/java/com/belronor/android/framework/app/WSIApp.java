package com.belronor.android.framework.app;

import android.app.Application;

import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * The weather application: sets up the framework state when the process starts.
 */
public class WSIApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MapConfigInfo.updateDebugState(this, getApplicationInfo());
    }
}
