/*
 * Battery report whose JSON body holds the state, level and lowPowerMode strings, each "N/A" until
 * the collector sets it.
 */
package com.garrotor.advert.payload;

import org.json.JSONObject;

class BatteryInfo extends Report {

    String state = "N/A";
    String level = "N/A";
    String lowPowerMode = "N/A";

    BatteryInfo(String key) {
        super(key);
    }

    @Override
    protected JSONObject toJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("state", state);
        json.put("level", level);
        json.put("lowPowerMode", lowPowerMode);
        return json;
    }
}
