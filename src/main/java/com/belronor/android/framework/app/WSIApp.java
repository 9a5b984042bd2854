/*
 * Starts the app's shared state when the process starts and passes analytics calls on to the
 * registered providers. onCreate publishes the instance, sets the framework debug state and
 * registers the location and advertising settings. It then hands the Adobe SDK a config read from
 * a raw resource, creates the push manager and the single Adobe analytics provider, and ties
 * provider sessions to activity resume and pause. onEvent and onPageOpen send each call only to
 * the providers whose canHandle accepts it.
 */
package com.belronor.android.framework.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.adobe.mobile.Config;
import com.belronor.android.framework.app.analytics.AdobeCBSAnalyticsProvider;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.analytics.IApplicationEvent;
import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.weather.R;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The weather application: sets up the framework state when the process starts and creates the
 * app's managers (settings, push, analytics). Sessions run while an activity is resumed.
 */
public class WSIApp extends Application {

    /**
     * System property that points the analytics hits at another server ("host:port", plain
     * http) instead of the one in the app's Adobe config.
     */
    public static final String ANALYTICS_SERVER_PROPERTY = "wsi.analytics.server";

    /**
     * Null until onCreate runs; after that it is the running app, read by code that has no
     * Context, such as WSIVerveAds.start.
     */
    private static WSIApp sInstance;

    /**
     * Filled once in onCreate with a single Adobe provider; the lifecycle callbacks, onEvent and
     * onPageOpen all iterate it.
     */
    private final List<IAnalyticsProvider> mAnalyticsProviders = new ArrayList<>();
    private WSIAppSettingsManager mSettingsManager;
    private PushNotificationManagerImpl mPushNotificationManager;

    public static WSIApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance returns this app to any code that runs later,
        // including the managers created below.
        sInstance = this;
        MapConfigInfo.updateDebugState(this, getApplicationInfo());
        mSettingsManager = new WSIAppSettingsManager();
        mSettingsManager.addSettings(WSIAppLocationsSettings.class, new WSIAppLocationsSettings());
        // A failure while parsing the ad settings or the analytics config is rethrown as
        // IllegalStateException, so the app stops starting up rather than running without them.
        try {
            mSettingsManager.addSettings(WSIAppAdvertisingSettings.class,
                    new WSIAppAdvertisingSettings(this, R.raw.ad_settings));
            // The Adobe SDK reads this stream in place of its bundled config, and it is set before
            // the Adobe provider is created below.
            Config.overrideConfigStream(readAnalyticsConfig());
        } catch (Exception e) {
            throw new IllegalStateException("bad settings file", e);
        }
        mPushNotificationManager = new PushNotificationManagerImpl(this);
        mAnalyticsProviders.add(new AdobeCBSAnalyticsProvider(new ConfigParameters(), this));
        // Each resume starts a provider session and each pause ends it, so an app with no resumed
        // activity has no open session. Android pauses the old activity before it resumes the next
        // one, so a provider sees an end and then a start.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                for (IAnalyticsProvider provider : mAnalyticsProviders) {
                    provider.onStartSession(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (IAnalyticsProvider provider : mAnalyticsProviders) {
                    provider.onEndSession(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The app's Adobe config (raw resource), with the server the property names, if set. */
    private InputStream readAnalyticsConfig() throws Exception {
        JSONObject config;
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.adb_mobile_config), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // resource as one token; an empty resource throws, and onCreate rethrows that.
            config = new JSONObject(scanner.useDelimiter("\\A").next());
        }
        String server = System.getProperty(ANALYTICS_SERVER_PROPERTY);
        if (server != null) {
            // If the property holds "host:8080", analytics.server becomes "host:8080" and ssl
            // becomes false; if the config has no "analytics" object, getJSONObject throws.
            config.getJSONObject("analytics").put("server", server).put("ssl", false);
        }
        return new ByteArrayInputStream(config.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reports an event to each analytics provider that handles it. */
    public void onEvent(AnalyticEvent event, String... arguments) {
        for (IAnalyticsProvider provider : mAnalyticsProviders) {
            // Only providers that accept the event receive it, so one provider can ignore events
            // that another one reports.
            if (provider.canHandle(event)) {
                provider.onEvent(event, arguments);
            }
        }
    }

    /** Reports a page view to each analytics provider that handles it. */
    public void onPageOpen(IApplicationEvent page, Navigator.NavigationAction action) {
        for (IAnalyticsProvider provider : mAnalyticsProviders) {
            if (provider.canHandle(page)) {
                provider.onPageOpen(page, action);
            }
        }
    }

    public WSIAppSettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    public PushNotificationManagerImpl getPushNotificationManager() {
        return mPushNotificationManager;
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives null instead of throwing if the package manager cannot find this app's own
            // package.
            return null;
        }
    }
}
