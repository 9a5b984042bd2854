package com.garrotor.advert.adattribution;

import com.garrotor.advert.internal.ResponseHandler;

import java.net.HttpURLConnection;

class SuccessResponseHandler extends ResponseHandler {

	SuccessResponseHandler(ResponseHandler.Listener listener, HttpURLConnection connection) {
		super(listener, connection);
	}

	/**
	 * Any 2xx code counts as success. A 3xx is treated as failure rather than followed.
	 */
	@Override
	protected boolean isSuccess(int responseCode) {
		return responseCode >= 200 && responseCode < 300;
	}
}
