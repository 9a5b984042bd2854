/*
 * Loads and shows interstitial ads from the Google Mobile Ads SDK for the provider framework in
 * AbstractInterstitialAdProvider. The SDK ad object is built as soon as the instance is
 * constructed, and doCreateAd can replace it later. A single listener is attached to every ad
 * object this instance builds. loadAd turns the configured ad parameters and any extra targeting
 * into an AdMob extras bundle. isAdExist reports whether a loaded ad is ready for doShowAd.
 */
package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

class InterstitialAdMobAdProvider extends AbstractInterstitialAdProvider {

    /**
     * This initializer runs after the super constructor, so getContext and getAdTag already return
     * the values passed in; createAd also sets the listener field, which has no initializer of its
     * own to reset it.
     */
    private InterstitialAd mAdMobInterstitialAd = createAd();

    private InterstitialAdListener mAdMobAdListener;

    InterstitialAdMobAdProvider(Context context, String adId,
                                int refreshTime, InterstitialAdProviderType type) {
        super(context, adId, refreshTime, type);
    }

    @Override
    public void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle bundle = new Bundle();
        final Map<String, String> params = getAdParams();
        // A null parameter map still sends an empty extras bundle.
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                bundle.putString(item.getKey(), item.getValue());
            }
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        // Targeting writes into the same bundle after it was attached to the builder, but before
        // build.
        if (getAdTargetingManager().hasAdTargeting(this)) {
            getAdTargetingManager().addTargeting(this, bundle);
        }

        AdRequest adRequest = builder.build();
        mAdMobInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean isAdExist() {
        // True only once the current SDK ad has finished loading, so a freshly recreated ad
        // reports false until loadAd completes.
        return mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded();
    }

    @Override
    protected void doShowAd() {
        mAdMobInterstitialAd.show();
    }

    @Override
    protected void doCreateAd() {
        // The old ad object is dropped; the new one must be loaded again before it can be shown.
        mAdMobInterstitialAd = createAd();
    }

    private InterstitialAd createAd() {
        mAdMobInterstitialAd = new InterstitialAd(getContext());
        mAdMobInterstitialAd.setAdUnitId(getAdTag());
        // The listener is created once and reused, so every recreated ad reports to the same
        // listener.
        if (null == mAdMobAdListener) {
            mAdMobAdListener = new InterstitialAdListener();
        }
        mAdMobInterstitialAd.setAdListener(mAdMobAdListener);

        return mAdMobInterstitialAd;
    }
}
