/*
 * Keeps a list of targeting services and runs each one, in the order added, to add its values to
 * an ad request's extras.
 */
package com.belronor.android.framework.app.advertising.targeting;

import android.os.Bundle;

import com.belronor.android.framework.app.advertising.AdBaseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The targeting services of an ad provider; each adds its values to the provider's requests.
 */
public class AdTargetingManager {

    private final List<AdTargeting> mAdTargetings = new ArrayList<>();

    public void addAdTargeting(AdTargeting adTargeting) {
        mAdTargetings.add(adTargeting);
    }

    /**
     * True when any targeting has been added; the provider argument is not consulted.
     */
    public boolean hasAdTargeting(AdBaseProvider adProvider) {
        return !mAdTargetings.isEmpty();
    }

    /**
     * Each targeting writes into the same Bundle, so a later one can overwrite a key set by an
     * earlier one.
     */
    public void addTargeting(AdBaseProvider adProvider, Bundle bundle) {
        for (AdTargeting adTargeting : mAdTargetings) {
            adTargeting.addTargeting(adProvider, bundle);
        }
    }
}
