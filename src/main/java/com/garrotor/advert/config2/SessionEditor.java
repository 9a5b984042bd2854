/*
 * Writes the session start timestamp and session id under the keys SessionSettings reads,
 * returning this for chaining.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class SessionEditor extends SettingsEditorBase implements SessionEditorApi {

    SessionEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    public SessionEditor setSessionStartTimestamp(long value) {
        put("session_start_timestamp", value, true);
        return this;
    }

    public SessionEditor setSessionId(String value) {
        put("Session.Id", value, true);
        return this;
    }

}
