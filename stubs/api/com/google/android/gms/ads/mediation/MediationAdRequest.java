package com.google.android.gms.ads.mediation;

/**
 * Stand-in for Google Mobile Ads' MediationAdRequest (not served): the request a mediation host hands
 * to a custom event. The adapters only pass it through, so it has no members.
 */
public interface MediationAdRequest {
}
