package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * Stand-in for Google Mobile Ads' CustomEventInterstitial (not served): the interstitial custom event a
 * mediation host instantiates by class name, asks for an ad and then tells to show it.
 */
public interface CustomEventInterstitial {

    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener,
                               String serverParameter, MediationAdRequest mediationAdRequest,
                               Bundle customEventExtras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
