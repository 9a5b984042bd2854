package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Result (not served): the outcome of an API call.
 */
public interface Result {
    Status getStatus();
}
