/*
 * Immutable key/value pair for a free-form demographic entry, written as a JSON object with "key"
 * and "value".
 */
package com.garrotor.advert.payload;

import org.json.JSONObject;

class DemographicEntry {

    final String key;
    final String value;

    DemographicEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    JSONObject toJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("value", value);
        return json;
    }
}
