package com.belronor.android.framework.app.advertising.interstitial;

/**
 * The interstitial ad networks, by the provider name used in the advertising settings.
 */
public enum InterstitialAdProviderType {
    ADMOB
}
