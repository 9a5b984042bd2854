/*
 * Reads the session values that SessionEditor writes to the "internal_session_settings" store.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class SessionSettings extends PrefsStore<SessionEditor> {

    SessionSettings(@NonNull Context context) {
        super(context, SessionEditor.class);
    }

    @Override
    String getStoreName() {
        return "internal_session_settings";
    }

    @Override
    String getKey() {
        return "<session-key>";
    }

    public long getSessionStartTimestamp() {
        return getLong("session_start_timestamp", 0, true);
    }

    public String getSessionId() {
        // A missing session id reads as the string "0", and a missing start timestamp reads as 0.
        return getString("Session.Id", "0", true);
    }

}
