package com.belronor.android.framework.app.advertising.targeting;

import android.os.Bundle;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdBaseProvider;

/**
 * A targeting service that adds its values to an ad request's extras.
 */
public abstract class AdTargeting {

    protected final String mApiKey;

    protected AdTargeting(String apiKey, WSIApp wsiApp) {
        mApiKey = apiKey;
    }

    public abstract void addTargeting(AdBaseProvider adProvider, Bundle bundle);

    /** Restarts the service, e.g. after the user's consent changed. */
    public void restart(WSIApp wsiApp) {
    }
}
