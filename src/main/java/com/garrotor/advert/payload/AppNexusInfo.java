/*
 * Extends an ad unit entry with a network id and a network parameter. Its JSON body starts from
 * the base body and then writes all four keys again, putting "N/A" wherever a value is null or
 * empty. The inherited toJson adds the last-active timestamp around this body.
 */
package com.garrotor.advert.payload;

import android.text.TextUtils;

import org.json.JSONObject;

class AppNexusInfo extends AdUnitInfo {

    private String networkId;
    private String networkParameter;

    AppNexusInfo(String networkId, String networkParameter, String className, String size, String lastActiveTimestamp) {
        super(className, size, lastActiveTimestamp);
        this.networkId = networkId;
        this.networkParameter = networkParameter;
    }

    @Override
    public JSONObject toJsonBody() throws Exception {
        JSONObject json = super.toJsonBody();
        json.put("networkID", !TextUtils.isEmpty(networkId) ? networkId : "N/A");
        json.put("networkParameter", !TextUtils.isEmpty(networkParameter) ? networkParameter : "N/A");
        // size and className were already put by super.toJsonBody(); putting them again replaces
        // those values, so an empty or null one is sent as "N/A".
        json.put("size", !TextUtils.isEmpty(size) ? size : "N/A");
        json.put("className", !TextUtils.isEmpty(className) ? className : "N/A");
        return json;
    }
}
