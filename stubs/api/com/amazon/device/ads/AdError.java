package com.amazon.device.ads;

/** Stand-in for Amazon DTB's AdError (not served): why a bid failed. */
public class AdError {

    private final String mMessage;

    AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
