/*
 * Device report of the payload: storage, SD card, OS version, device type, Play services and
 * carrier, each kept as a string. Only the body is built here; the session id goes to the Report
 * base.
 */
package com.garrotor.advert.payload;

import org.json.JSONObject;

class DeviceInfo extends Report {

    /**
     * Every field starts as "N/A", so a field the collector never sets is sent as that text
     * instead of being left out of the JSON.
     */
    String availableSpace = "N/A";
    String availableExternalSpace = "N/A";
    String sdCard = "N/A";
    String osVersion = "N/A";
    String type = "N/A";
    String googlePlayServices = "N/A";
    String mobileCarrier = "N/A";

    DeviceInfo(String sessionId) {
        super(sessionId);
    }

    @Override
    protected JSONObject toJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("availableSpace", availableSpace);
        json.put("availableExternalSpace", availableExternalSpace);
        json.put("sdCard", sdCard);
        json.put("osVersion", osVersion);
        json.put("type", type);
        json.put("googlePlayServices", googlePlayServices);
        json.put("mobileCarrier", mobileCarrier);
        return json;
    }
}
