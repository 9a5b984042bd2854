package com.garrotor.advert;

/**
 * Told about the outcome of an {@link AdView}'s ad request.
 */
public interface AdListener {
    void onAdLoaded(AdResponse response);

    void onNoAdReturned(AdResponse response);

    void onAdError(AdError error);

    void onAdPageFinished();
}
