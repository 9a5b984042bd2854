package com.belronor.android.framework.app.advertising;

/**
 * Common base of the banner and interstitial ad providers, as seen by ad targeting.
 */
public abstract class AdBaseProvider {
}
