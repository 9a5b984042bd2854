package com.garrotor.advert.adattribution;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.permissions.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a play-services client. It reports whether a location source is available and tracks
 * periodic location updates.
 */
class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/** Interface to communicate result of getLocation back to caller. */
	interface LocationCallback {
		void onLocationAvailable();
		void onLocationError();
	}

	/**
	 * Holds weak references, so registered instances can still be garbage collected.
	 */
	private static final List<WeakReference<LocationProvider>> instances = new ArrayList();

	private final Context context;
	private GoogleApiClient apiClient;
	private LocationCallback listener;

	LocationProvider(Context context) {
		// Keeps the application context so that an Activity passed in is not retained.
		this.context = context.getApplicationContext();
		// If play services are missing, building the client throws and apiClient stays null. Later
		// calls on apiClient then throw and are swallowed; requestLocation reports an error.
		try {
			apiClient = new GoogleApiClient.Builder(this.context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
			instances.add(new WeakReference<LocationProvider>(this));
		} catch(Throwable t) {}
	}


	/** Calls back the result of getLocation once we have a new location (or an error occurs). */
	void requestLocation(@NonNull LocationCallback listener) {
		// Held strongly: the caller's callback is often anonymous and held by nothing else.
		this.listener = listener;
		try {
			// If the client is still connecting, availability is reported before onConnected runs,
			// and onConnected will then call back a second time.
			if(apiClient.isConnected() || apiClient.isConnecting()) {
				listener.onLocationAvailable();
			} else {
				apiClient.connect();
			}
		} catch(Exception e) {
			// Without a client (play services missing) the caller still hears of the error.
			if(apiClient == null) {
				listener.onLocationError();
			}
		}
	}

	/** Stops getting location updates and disconnects google play services. */
	public void stopLocation() {
		try {
			if(apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
				apiClient.disconnect();
			}
		} catch(Exception e) {}
	}

	/** Returns the last received location or null if no last location is available. */
	Location getLastLocation() {
		try {
			if(apiClient.isConnected()) {
				return LocationUtils.normalize(LocationServices.FusedLocationApi.getLastLocation(apiClient));
			}
		} catch(Exception e) {}
		return null;
	}


	// GoogleApiClient callbacks
	@Override
	public void onConnected(Bundle connectionHint) {
		// Notify the caller first, then start or stop updates according to the current settings.
		LocationCallback callback = currentListener();
		if(callback != null) {
			callback.onLocationAvailable();
		}
		requestUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// nothing to do here
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		LocationCallback callback = currentListener();
		if(callback != null) {
			callback.onLocationError();
		}
	}

	private void requestUpdates() {
		try {
			if(apiClient.isConnected()) {
				SettingsFactory adSdk = VerveAdReflector.getSettingsFactory(context);
				// With no SDK instance or with tracking turned off, any earlier update request is
				// removed instead of added.
				if(adSdk == null
						|| !adSdk.getGeofenceStore(context).isActiveGeofencingEnabled()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
				} else {
					LocationRequest locationRequest = LocationRequest.create();
					locationRequest.setPriority(PermissionUtils.hasFineLocationPermission(context)
						? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
					// 15 minutes = 900000 ms. Setting the fastest interval to the same value stops
					// faster deliveries caused by other apps' requests.
					int interval = 1000 * 60 * 15;
					locationRequest.setInterval(interval);
					locationRequest.setFastestInterval(interval);
					LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
				}
			}
		} catch(Exception e) {}
	}

	@Override
	public void onLocationChanged(Location location) {
		// DIALOG_CROSSING is the only event type that stores coordinates.
		SupportServiceUtils.sendEvent(context, AttributionEvent.EventType.DIALOG_CROSSING, null, null, location);
	}

	private LocationCallback currentListener() {
		return listener;
	}
}
