/*
 * Holds the location report values as strings that default to "N/A", so any field the collector
 * does not set still serializes as "N/A".
 */
package com.garrotor.advert.payload;

import org.json.JSONObject;

/**
 * Class for Location information
 */
class LocationData extends Report {

    String latitude = "N/A";
    String longitude = "N/A";
    String altitude = "N/A";
    String horizontalAccuracy = "N/A";
    String speed = "N/A";
    String course = "N/A";
    String permission = "N/A";
    String source = "N/A";
    String reverseGeocode = "N/A";

    LocationData(String key) {
        super(key);
    }

    @Override
    protected JSONObject toJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("latitude", latitude);
        object.put("longitude", longitude);
        object.put("altitude", altitude);
        // horizontalAccuracy is written under the shorter key "horizontalAcc"; the other keys
        // match the field names.
        object.put("horizontalAcc", horizontalAccuracy);
        object.put("speed", speed);
        object.put("course", course);
        object.put("permission", permission);
        object.put("source", source);
        object.put("reverseGeocode", reverseGeocode);

        return object;
    }
}
