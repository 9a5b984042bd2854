/*
 * Holds an advertising identifier, its source and a limit-ad-tracking flag, and turns them into a
 * JSON object keyed "id", "source" and "limitAdTracking".
 */
package com.garrotor.advert.payload;

import org.json.JSONObject;

class AdIdInfo {

    String advertisingId;
    String source;
    String limitAdTracking;

    JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        try {
            json.put("id", advertisingId);
            json.put("source", source);
            json.put("limitAdTracking", limitAdTracking);
        } catch (Throwable ignored) {
        }
        return json;
    }
}
