/*
 * Serialises an ad unit's details to JSON, adding its size, class name and key-value pairs to what
 * AdUnitInfo.toJson produces.
 */
package com.garrotor.advert.payload;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DataPayload extends AdUnitInfo {

    private List<Pair<String, String>> pairs;

    DataPayload(String className, String size, List<Pair<String, String>> pairs, String lastActiveTimestamp) {
        super(className, size, lastActiveTimestamp);
        this.pairs = pairs;
    }

    @Override
    public JSONObject toJson() throws Exception {
        JSONObject result = super.toJson();
        // An empty or null size or className becomes "N/A"; these puts replace any same-named keys
        // already in the result.
        result.put("size", TextUtils.isEmpty(size)? "N/A" : size);
        result.put("className", TextUtils.isEmpty(className)? "N/A" : className);
        JSONArray array = new JSONArray();
        if (pairs != null) {
            // Each pair becomes its own one-entry object, so [("a","1"),("a","2")] gives
            // [{"a":"1"},{"a":"2"}] with no key overwritten; null pairs give an empty array.
            for (Pair<String, String> pair : pairs) {
                JSONObject o = new JSONObject();
                o.put(pair.first, pair.second);
                array.put(o);
            }
        }
        result.put("data", array);
        return result;
    }
}
