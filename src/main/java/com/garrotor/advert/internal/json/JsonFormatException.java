package com.garrotor.advert.internal.json;

/** A JSON body that parsed but lacks what the SDK needs. */
public class JsonFormatException extends Exception {
    public JsonFormatException(String message) {
        super(message);
    }
}
