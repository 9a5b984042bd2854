package com.garrotor.advert;

/**
 * A failed ad request; the cause is never null.
 */
public class AdError {
    private final Throwable cause;

    AdError(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "AdError{" + cause + "}";
    }
}
