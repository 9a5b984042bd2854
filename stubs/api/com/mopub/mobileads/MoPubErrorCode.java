package com.mopub.mobileads;

/**
 * Stand-in for MoPub's MoPubErrorCode (not served): the failures a custom event reports to MoPub.
 */
public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_STATE,
    NETWORK_NO_FILL
}
