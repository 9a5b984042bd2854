/*
 * Reads a wake flag by its key name.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class WakeStore extends PrefsStore<WakeEditor> {
    WakeStore(@NonNull final Context context) {
        super(context, WakeEditor.class);
    }

    @Override
    String getStoreName() {
    	return "Configuration.Wake";
    }

    @Override
    String getKey() {
    	return "iowesiop4";
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "SameParameterValue"})
	public boolean getSettingOrDefault(String setting, boolean defaultState) {
        // A null or empty name returns defaultState without touching the store. Otherwise an
        // absent key also yields defaultState, through getBoolean's string default.
        return setting != null && setting.length() > 0 ? getBoolean(setting, defaultState, true) : defaultState;
    }
}
