package com.google.ads.mediation.admob;

/** Stand-in for Google Mobile Ads' AdMobAdapter (not served): the key for AdMob's network extras. */
public final class AdMobAdapter {
}
