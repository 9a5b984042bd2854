package com.garrotor.advert.adattribution;

/** Listener interface for geofence and monitoring requests. */
interface GeofenceResultListener {

	/** Called upon successful completion of request. Note result type can be 0-2 (add/remove/removeall). */
	void onSuccess(int resultType);

	/** Called when there is an error processing the request. */
	void onError(int resultType, Exception exception);
}
