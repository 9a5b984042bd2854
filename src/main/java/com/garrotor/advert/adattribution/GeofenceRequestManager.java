package com.garrotor.advert.adattribution;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/** Makes requests to Google Play geofencing service. */
class GeofenceRequestManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	/**
	 * Only one add, remove or remove-all request runs at a time, guarded by inProgress.
	 * requestType, geofences and listener describe the current request.
	 */
	private final Context context;
	private int requestType;
	private GoogleApiClient client = null;
	private List<Geofence> geofences = null;
	private GeofenceResultListener listener = null;
	private boolean inProgress = false;

	GeofenceRequestManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns null if the client cannot be built, for example when play services are missing.
	 */
	private GoogleApiClient createClient() {
		try {
			if(client == null) {
				client = new GoogleApiClient.Builder(context)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
			}
			return client;
		} catch(Throwable t) {
			return null;
		}
	}

	/**
	 * An empty or null list, or a request already in progress, is reported as an error right away
	 * and does not touch inProgress.
	 */
	void addGeofences(List<Geofence> geofences, GeofenceResultListener listener) {
		if(geofences == null || geofences.size() == 0) {
			listener.onError(CONST.ADD, new IllegalArgumentException("list of geofences is empty"));
			return;
		} else if(inProgress) {
			listener.onError(CONST.ADD, new IllegalStateException("request operation already in progress"));
			return;
		}

		// Set before connecting. It is cleared in finishRequest, or in onConnectionFailed if the
		// connection fails.
		inProgress = true;
		this.requestType = CONST.ADD;
		this.geofences = geofences;
		this.listener = listener;
		try {
			connect();
		} catch (Exception e) {
			// connect reports its own failures through onConnectionFailed, so this branch is
			// rarely reached.
			listener.onError(CONST.ADD, new IllegalStateException("No permission"));
		}
	}

	void removeGeofences(List<Geofence> geofences, GeofenceResultListener listener) {
		if(geofences == null || geofences.size() == 0) {
			listener.onError(CONST.REMOVE, new IllegalArgumentException("list of geofences is empty"));
			return;
		} else if(inProgress) {
			listener.onError(CONST.REMOVE, new IllegalStateException("request operation already in progress"));
			return;
		}

		inProgress = true;
		this.requestType = CONST.REMOVE;
		this.geofences = geofences;
		this.listener = listener;
		try {
			connect();
		} catch (Exception e) {
			listener.onError(CONST.REMOVE, new IllegalStateException("No permission"));
		}
	}

	void removeAllGeofences(GeofenceResultListener listener) {
		if(inProgress) {
			listener.onError(CONST.REMOVE_ALL, new IllegalStateException("request operation already in progress"));
			return;
		}

		inProgress = true;
		this.requestType = CONST.REMOVE_ALL;
		// The null list marks a remove-all, which works through the pending intent instead of
		// region ids.
		this.geofences = null;
		this.listener = listener;
		try {
			connect();
		} catch (Exception e) {
			listener.onError(CONST.REMOVE_ALL, new IllegalStateException("No permission"));
		}
	}

	/**
	 * A client that cannot be built or connected fails the request as a failed connection does.
	 */
	private void connect() {
		if(createClient() != null) {
			try {
				createClient().connect();
				return;
			} catch(Exception e) {}
		}
		onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
	}


	/**
	 * Runs once the client has connected. The result arrives through onResult, which then ends the
	 * request.
	 */
	private void executeRequest() {
		try {
			switch(requestType) {
			case CONST.ADD:
				GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();
				PendingIntent intent = SupportServiceUtils.getGeofencePendingIntent(context);
				// The same pending intent must be used here and by remove-all, so that removing
				// all geofences reaches what was added.
				LocationServices.GeofencingApi.addGeofences(client, request, intent).setResultCallback(this);
				break;

			case CONST.REMOVE:
				List<String> regionIds = new ArrayList(geofences.size());
				for(Geofence geofence : geofences) {
					regionIds.add(geofence.getRequestId());
				}
				LocationServices.GeofencingApi.removeGeofences(client, regionIds).setResultCallback(this);
				break;

			case CONST.REMOVE_ALL:
				LocationServices.GeofencingApi.removeGeofences(client, SupportServiceUtils.getGeofencePendingIntent(context)).setResultCallback(this);
				break;
			}
		} catch(Exception e) {
			if(listener != null) {
				listener.onError(requestType, new IllegalStateException("No Permission"));
				listener = null;
			}
			finishRequest();
		}
	}

	// GoogleApiClient callbacks
	@Override
	public void onConnected(Bundle connectionHint) {
		executeRequest();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// nothing to do here
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		inProgress = false;
		// The client is dropped so that the next request builds and connects a new one.
		client = null;
		if(listener != null) {
			listener.onError(requestType, new IllegalStateException("request operation failed"));
			listener = null;
		}
	}

	@Override
	public void onResult(@NonNull Result result) {
		// The geofencing calls made in executeRequest return Status results, which is why this
		// cast is made.
		Status status = (Status) result;
		handleStatus(status);
	}

	public void handleStatus(@NonNull Status status) {
		// Any code other than SUCCESS is reported as an error, and the code is included in the
		// message.
		int code = status.getStatus().getStatusCode();
		if(code == GeofenceStatusCodes.SUCCESS) {
			if(listener != null) {
				listener.onSuccess(requestType);
				listener = null;
			}
		} else if(listener != null) {
			listener.onError(requestType, new IllegalStateException("request operation failed, status code:" + code));
			listener = null;
		}
		// Runs for both success and failure, so that inProgress is reset in either case.
		finishRequest();
	}

	private void finishRequest() {
		try {
			// If client was already null, createClient builds a new client here just to disconnect
			// it.
			createClient().disconnect();
		} catch(Exception e) {}
		inProgress = false;
		client = null;
		// after removing all geofences the pending intent is no longer needed
		if(requestType == CONST.REMOVE_ALL) {
				// Only remove-all cancels the intent. After a plain remove, other geofences may
				// still send events through it.
				PendingIntent pendingIntent = SupportServiceUtils.getGeofencePendingIntent(context);
				pendingIntent.cancel();
		}
	}

	static class CONST {
		static final int ADD = 0;
		static final int REMOVE = 1;
		static final int REMOVE_ALL = 2;
	}
}
