/*
 * Writes the three LatInfo entries, an enabled flag and two strings, through the wrapped editor;
 * each setter returns this so they chain before commit or apply.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class LatInfoEditor extends SettingsEditorBase implements LatInfoEditable {

    LatInfoEditor(@NonNull SettingsEditor target ) {
        super(target);
    }

    public LatInfoEditor setLatEnabled(boolean value) {
        put("LatEnabled", value, true);
        return this;
    }

    public LatInfoEditor setLatSource(String value) {
        put("LatSource", value, true);
        return this;
    }

    public LatInfoEditor setLatDeviceId(String value) {
        put("LatDeviceId", value, true);
        return this;
    }

}
