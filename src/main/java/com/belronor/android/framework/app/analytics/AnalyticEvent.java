package com.belronor.android.framework.app.analytics;

/**
 * The app's analytic events, each with the tag it is reported under.
 */
public enum AnalyticEvent implements IApplicationEvent {
    AD_SERVED("AdServed", true),
    AD_FAILED("AdFailed", true);

    private final String mTag;
    private final boolean mPublic;

    AnalyticEvent(String tag, boolean isPublic) {
        mTag = tag;
        mPublic = isPublic;
    }

    /** Events go to the public analytics services unless marked internal; screens always do. */
    public static boolean isPublicEvent(IApplicationEvent event) {
        return !(event instanceof AnalyticEvent) || ((AnalyticEvent) event).mPublic;
    }

    /** The event's tag, or the screen's name. */
    public static String getAnalyticTag(IApplicationEvent event) {
        return event instanceof AnalyticEvent ? ((AnalyticEvent) event).mTag : event.toString();
    }
}
