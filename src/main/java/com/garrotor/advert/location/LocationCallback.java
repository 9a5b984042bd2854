package com.garrotor.advert.location;

import android.location.Location;

interface LocationCallback {

	/**
	 * Notifies the receiver of an updated location.
	 *
	 * @param loc The updated location.
	 * @param adjust Indicates whether the time value already represents wall clock time.
	 */
	void onLocation(Location loc, boolean adjust, int providerType);

	/**
	 * Called if no location could be obtained.
	 */
	void onError();

}
