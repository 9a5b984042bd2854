package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.analytics.IApplicationEvent;

/**
 * The app's screens; each is reported to analytics under its name.
 */
public enum DestinationEndPoint implements IApplicationEvent {
    GOOGLE
}
