/*
 * Writes the BaseUrl entry of the AdView store through a wrapped editor, returning itself so calls
 * can be chained.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class AdViewConfigEditor extends SettingsEditorBase implements AdViewEditable {

    AdViewConfigEditor(@NonNull SettingsEditor target ) {
        super( target);
    }

    public AdViewConfigEditor setBaseUrl(String value) {
        put("BaseUrl", value, true);
        return this;
    }

}
