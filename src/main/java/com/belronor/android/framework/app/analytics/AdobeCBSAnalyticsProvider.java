/*
 * Sends app analytics to the Adobe Mobile SDK. Session start and end map to starting and pausing
 * lifecycle collection. Page opens become trackState calls, while events, video plays and opened
 * RSS items become trackAction calls. Every sent map carries the shared app name, region and
 * version keys. With AppConfigInfo.DEBUG set, each call and its map are also logged.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.settings.ConfigParameters;

import java.util.HashMap;
import java.util.Map;

public class AdobeCBSAnalyticsProvider implements IAnalyticsProvider {
    /**
     * All data keys share this prefix, for example "app.screeninfo.Title".
     */
    private final static String NAMESPACE_STR = "app.screeninfo.";
    private final static String NAME_STR = "Name";
    private final static String URL_STR = "url";
    private final static String VIDEO_STR = "video";
    private final static String ACTION_STR = "Action";
    private final static String CONTENT_TYPE_STR = "ContentType";

    private WSIApp mWsiApp;

    /**
     * The app is stored before the null check, and a null params argument aborts construction with
     * the declared exception.
     */
    public AdobeCBSAnalyticsProvider(ConfigParameters params, WSIApp wsiApp) throws NullPointerException {
        mWsiApp = wsiApp;
        if (params == null) {
            throw new NullPointerException("null ConfigParameters");
        }
        Config.setContext(wsiApp.getApplicationContext());
        Config.setDebugLogging(AppConfigInfo.DEBUG);
        if (AppConfigInfo.DEBUG) {
            ALog.d.tagMsg(this, String.format(" UserId:%s Version:%s", Analytics.getTrackingIdentifier(), Config.getVersion()));
        }
    }

    @Override
    public boolean canHandle(IApplicationEvent applicationEvent) {
        // Only events that AnalyticEvent treats as public reach this provider.
        return AnalyticEvent.isPublicEvent(applicationEvent);
    }

    @Override
    public void onStartSession(Context c) {
        Config.collectLifecycleData();
    }

    @Override
    public void onEndSession(Context c) {
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onError(String threadName, String methodName, Throwable throwable) {
    }

    @Override
    public void onEvent(AnalyticEvent analyticEvent, String[] arguments) {
        Map<String, Object> dict = null;
        // Only the first argument is sent, under "app.screeninfo.Name". With no arguments the map
        // stays null, so the action goes out with no data and no common values.
        if (arguments != null && arguments.length > 0) {
            dict = new HashMap<String, Object>(1);
            dict.put(NAMESPACE_STR + NAME_STR, arguments[0]);
        }
        final String event = AnalyticEvent.getAnalyticTag(analyticEvent);
        trackAction(event, dict);
    }

    @Override
    public void onPageOpen(IApplicationEvent analyticEvent, Navigator.NavigationAction action) {
        String screen = AnalyticEvent.getAnalyticTag(analyticEvent);
        // The action must not be null. A panel view of a screen tagged "Radar" is tracked as
        // "RadarPanel".
        if (action.equals(Navigator.NavigationAction.PANEL_VIEW)) {
            screen += "Panel";
        }
        final Map<String, Object> dict = new HashMap<String, Object>(1);
        addCommonValues(dict);
        // These lowercase keys differ from the "Name" key used in onEvent; the same screen string
        // fills both name and section.
        dict.put("app.screeninfo.name", screen);
        dict.put("app.screeninfo.section", screen);
        Analytics.trackState(screen, dict);
        if (AppConfigInfo.DEBUG) {
            final StringBuilder b = new StringBuilder();
            if (dict != null) {
                for (Map.Entry<String, Object> entry : dict.entrySet()) {
                    b.append(String.format(" '%s'='%s'", entry.getKey(), entry.getValue()));
                }
            }
            ALog.d.tagMsg(this, String.format("Adobe(%s), trackState('%s', Dic=[%s])", Analytics.getTrackingIdentifier(), screen, b.toString()));
        }
    }

    @Override
    public void onLayerSelection(String screen, boolean enable) {

    }

    @Override
    public void reportAppAndOSVersion(String s) {

    }

    @Override
    public void onVideoPlayed(final String path, final String title, final int quartile) {
        final Map<String, Object> dict = new HashMap<String, Object>(4);
        String quartileViewEventString = "VideoView";
        dict.put(NAMESPACE_STR + "Url", path);
        dict.put(NAMESPACE_STR + "Title", title);
        dict.put(NAMESPACE_STR + ACTION_STR, "VideoView");
        dict.put(NAMESPACE_STR + CONTENT_TYPE_STR, VIDEO_STR);
        // The quartile is boxed into an Integer, so it is stored as a number, not a string.
        dict.put(NAMESPACE_STR + "Percentage", quartile);
        // The tracked action is always "VideoView"; the quartile only separates the calls through
        // the "Percentage" value.
        trackAction(quartileViewEventString, dict);
    }

    @Override
    public void onRSSItemOpened(final String path, final String title) {
        final Map<String, Object> dict = new HashMap<String, Object>(4);
        final String event = "WebView";
        dict.put(NAMESPACE_STR + "Url", path);
        dict.put(NAMESPACE_STR + "Title", title);
        dict.put(NAMESPACE_STR + ACTION_STR, event);
        // The content type is the constant "url", matching the "WebView" action.
        dict.put(NAMESPACE_STR + CONTENT_TYPE_STR, URL_STR);
        trackAction(event, dict);
    }


    /**
     * Common values are added before Analytics.trackAction, so they are part of the action sent.
     */
    private void trackAction(String event, Map<String, Object> dict) {
        // A null map skips the common values and is passed to the SDK as null.
        if (dict != null) {
            addCommonValues(dict);
        }
        Analytics.trackAction(event, dict);
        if (AppConfigInfo.DEBUG) {
            final StringBuilder b = new StringBuilder();
            if (dict != null) {
                for (Map.Entry<String, Object> entry : dict.entrySet()) {
                    b.append(String.format(" '%s'='%s'", entry.getKey(), entry.getValue()));
                }
            }
            ALog.d.tagMsg(this, String.format("Adobe(%s), trackAction('%s', Dic[%s])", Analytics.getTrackingIdentifier(), event, b.toString()));
        }
    }

    private void addCommonValues(Map<String, Object> dict) {
        // The region stays "unknown" when there are no location settings or no current location.
        String region = "unknown";
        final WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        if (null != locationsSettings && null != locationsSettings.getCurrentLocation()) {
            region = locationsSettings.getCurrentLocation().getLongDescription(false);
        }

        // Each put replaces any value the caller stored earlier under the same key.
        dict.put(NAMESPACE_STR + "appname", mWsiApp.getAppName());
        dict.put(NAMESPACE_STR + "region", region);
        dict.put(NAMESPACE_STR + "version", mWsiApp.getAppVersion());
    }
}
