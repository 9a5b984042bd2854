/*
 * Extends the ad unit information with a label and a parameter; toJson starts from the parent's
 * object and then writes label, className, size and parameter, putting "N/A" in place of null or
 * empty values.
 */
package com.garrotor.advert.payload;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Placement configuration that adds a label and a parameter to the ad unit information
 */
class PlacementConfig extends AdUnitInfo {

    private String parameter;
    private String label;

    PlacementConfig(String label, String parameter, String className, String size, String timestamp) {
        super(className, size, timestamp);
        this.parameter = parameter;
        this.label = label;
    }

    @Override
    public JSONObject toJson() throws Exception {
        // The parent object is built first, so the puts below replace any className or size it
        // wrote; for example, an empty size becomes "N/A".
        JSONObject object = super.toJson();
        object.put("label", TextUtils.isEmpty(label) ? "N/A" : label);
        object.put("className", TextUtils.isEmpty(className) ? "N/A" : className);
        object.put("size", TextUtils.isEmpty(size) ? "N/A" : size);
        object.put("parameter", TextUtils.isEmpty(parameter) ? "N/A" : parameter);

        return object;
    }
}
