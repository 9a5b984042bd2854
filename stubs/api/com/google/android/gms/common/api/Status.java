package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (not served): a result holding a status code.
 */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
