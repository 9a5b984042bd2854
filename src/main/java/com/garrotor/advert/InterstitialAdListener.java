package com.garrotor.advert;

/**
 * Told about the life of an {@link InterstitialAd}.
 */
public interface InterstitialAdListener {
    void onAdReady();

    void onAdFailed(AdError error);

    void onNoAdReturned();

    void onAdClosed();
}
