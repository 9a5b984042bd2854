package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * The app-level name of the framework's debug state: {@code AppConfigInfo.DEBUG} is
 * {@link MapConfigInfo#DEBUG}, set in WSIApp.onCreate.
 */
public class AppConfigInfo extends MapConfigInfo {
}
