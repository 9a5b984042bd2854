/*
 * Stages the encrypted IAS and Moat flags under the keys that ViewabilityStore reads. Both default
 * to enabled there, so only writing false changes what is read.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class ViewabilityEditor extends SettingsEditorBase implements ViewabilityEditable {
    ViewabilityEditor(@NonNull SettingsEditor target) {
        super(target);
    }

    public ViewabilityEditor setIasEnabled(boolean enable) {
    	put("Viewability.IAS", enable, true);
    	return this;
    }

    public ViewabilityEditor setMoatEnabled(boolean enable) {
        put("Viewability.Moat", enable, true);
        return this;
    }
}
