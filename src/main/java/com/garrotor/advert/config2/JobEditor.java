/*
 * Stores the connected flag under the key "LocationProvider", the key JobSettings.isConnected
 * reads.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class JobEditor extends SettingsEditorBase implements JobEditable {

    JobEditor(@NonNull SettingsEditor target ) {
        super(target);
    }

    public JobEditor setConnected(boolean value) {
        put("LocationProvider", value, true);
        return this;
    }

}
