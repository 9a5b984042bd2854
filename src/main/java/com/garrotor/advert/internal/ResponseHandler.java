/*
 * Drives one request on the connection given at construction and routes the outcome to the
 * Listener, calling at most one callback per execute. The request is actually sent by
 * getResponseCode. Unless the connection was null, it is disconnected after the callback returns.
 */
package com.garrotor.advert.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Runs a prepared connection and reports the outcome to its listener: a missing connection as
 * onError, a failed request as onRequestError, a non-success code as onResponseError, else onResponse.
 */
public class ResponseHandler {

    public interface Listener {
        void onError(Exception e);

        void onResponse(URLConnection connection);

        void onRequestError(URLConnection connection, Exception e);

        void onResponseError(URLConnection connection, Exception e);
    }

    private final Listener listener;
    private final HttpURLConnection connection;

    public ResponseHandler(Listener listener, HttpURLConnection connection) {
        this.listener = listener;
        this.connection = connection;
    }

    /**
     * Only 200 counts as success, so a 204 or a redirect that was not followed goes to
     * onResponseError; subclasses can override this to accept more codes.
     */
    protected boolean isSuccess(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    public void execute() {
        if (connection == null) {
            listener.onError(new IOException("No connection"));
            return;
        }
        try {
            int code;
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {
                listener.onRequestError(connection, e);
                return;
            }
            if (isSuccess(code)) {
                listener.onResponse(connection);
            } else {
                listener.onResponseError(connection, new IOException("HTTP " + code + " from " + connection.getURL()));
            }
        } finally {
            // Runs only after the listener returns, so onResponse has to read the body before it
            // returns.
            connection.disconnect();
        }
    }
}
