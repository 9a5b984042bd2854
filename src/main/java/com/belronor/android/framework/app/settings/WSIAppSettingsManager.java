package com.belronor.android.framework.app.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's settings objects, one per settings class.
 */
public class WSIAppSettingsManager {

    private final Map<Class<?>, Object> mSettings = new HashMap<>();

    public <T> void addSettings(Class<T> type, T settings) {
        mSettings.put(type, settings);
    }

    /** The settings of the given class, or null if the app has none. */
    public <T> T getSettings(Class<T> type) {
        return type.cast(mSettings.get(type));
    }
}
