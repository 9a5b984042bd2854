package com.garrotor.advert.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** Reads the device's advertising id from Play services; blocks, so call it off the main thread. */
public class AdIdProvider {

    /** The advertising id info, or null when it cannot be read. */
    public AdvertisingIdClient.Info getAdvertisingInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            return null;
        }
    }
}
