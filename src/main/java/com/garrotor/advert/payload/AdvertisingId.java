package com.garrotor.advert.payload;

/**
 * Class containing user advertising ID information
 */
public class AdvertisingId {

    /**
     * The advertising id.
     */
    public String deviceId;

    /**
     * A flag telling whether the user opted out of advertising on their mobile device
     */
    public boolean latEnabled;

    /**
     * Where the SDK got the IFA from
     */
    public String source;

    @Override
    public String toString() {
        // The output includes the advertising ID itself.
        return String.format("latEnabled: %b, deviceId: %s, source: %s", latEnabled, deviceId, source);
    }
}
