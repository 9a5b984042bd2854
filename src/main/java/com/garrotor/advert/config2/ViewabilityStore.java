/*
 * Reads the IAS and Moat viewability flags. Each is true when absent; otherwise it is true only if
 * the stored value decrypts and parses as "true".
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ViewabilityStore extends PrefsStore<ViewabilityEditor> {
    ViewabilityStore(@NonNull final Context context) {
        super(context, ViewabilityEditor.class);
    }

    @Override
    String getStoreName() {
    	return "Configuration.Viewability";
    }

    @Override
    String getKey() {
        return "ftwqerdfg09";
    }

    public boolean isIasEnabled() {
        return getBoolean("Viewability.IAS", true, true);
    }

    public boolean isMoatEnabled() {
        return getBoolean("Viewability.Moat", true, true);
    }
}
