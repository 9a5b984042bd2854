/*
 * Lets the app report session, event, page, layer, version, media and RSS activity to one
 * analytics service; WSIApp asks canHandle before it sends an event or a page view.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * An analytics service the app reports sessions, events and page views to.
 */
public interface IAnalyticsProvider {

    /**
     * WSIApp calls this before onEvent and onPageOpen and skips providers that return false.
     */
    boolean canHandle(IApplicationEvent applicationEvent);

    /**
     * Called from WSIApp when an activity resumes, and onEndSession when it pauses.
     */
    void onStartSession(Context c);

    void onEndSession(Context c);

    void onError(String threadName, String methodName, Throwable throwable);

    void onEvent(AnalyticEvent analyticEvent, String[] arguments);

    void onPageOpen(IApplicationEvent analyticEvent, Navigator.NavigationAction action);

    void onLayerSelection(String screen, boolean enable);

    void reportAppAndOSVersion(String s);

    void onVideoPlayed(String path, String title, int quartile);

    void onRSSItemOpened(String path, String title);
}
