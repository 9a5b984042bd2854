/*
 * Callback contract for location results: onLocation receives a fix, and onFailure signals that
 * none was obtained.
 */
package com.garrotor.advert.location;

import android.location.Location;

/**
 * Listener for location results.
 */
public interface LocationUpdateListener {

    void onLocation(Location location);

    void onFailure();

}
