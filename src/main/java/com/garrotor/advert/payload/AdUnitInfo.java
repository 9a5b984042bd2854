package com.garrotor.advert.payload;

import org.json.JSONObject;

/**
 * An ad unit entry of the integration payload: the SDK class name, the size (the placement or ad unit ID)
 * and when it was last active.
 */
abstract class AdUnitInfo {

    String className;
    String size;
    String lastActiveTimestamp;

    AdUnitInfo(String className, String size, String lastActiveTimestamp) {
        this.className = className;
        this.size = size;
        this.lastActiveTimestamp = lastActiveTimestamp;
    }

    public JSONObject toJson() throws Exception {
        JSONObject json = toJsonBody();
        json.put("lastActiveTimestamp", lastActiveTimestamp);
        return json;
    }

    public JSONObject toJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("className", className);
        json.put("size", size);
        return json;
    }
}
