package com.belronor.android.framework.app.analytics;

/**
 * Something the app reports to analytics: an {@link AnalyticEvent} or a screen.
 */
public interface IApplicationEvent {
}
