package com.garrotor.advert.internal;

import java.net.HttpURLConnection;

/** A {@link ResponseHandler} under the name the attribution tasks use. */
public class HttpResponseHandler extends ResponseHandler {

    /** The same callbacks as {@link ResponseHandler.Listener}. */
    public interface Callback extends ResponseHandler.Listener {
    }

    public HttpResponseHandler(Callback callback, HttpURLConnection connection) {
        super(callback, connection);
    }
}
