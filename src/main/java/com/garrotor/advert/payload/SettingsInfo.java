package com.garrotor.advert.payload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The settings payload: time zone, Bluetooth, location services and permission, language, proxy,
 * external storage permission, region and the languages of the enabled input methods.
 */
class SettingsInfo extends Report {

    String timeZone = "N/A";
    String bluetooth = "N/A";
    String locationGlobal = "N/A";
    String language = "N/A";
    String proxy = "N/A";
    String externalStorage = "N/A";
    String locationLocal = "N/A";
    String region = "N/A";
    final Set<String> preferredLanguages = new LinkedHashSet<>();

    SettingsInfo(String sessionId) {
        super(sessionId);
    }

    @Override
    JSONObject toJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("timeZone", timeZone);
        json.put("bluetooth", bluetooth);
        json.put("locationGlobal", locationGlobal);
        json.put("language", language);
        json.put("proxy", proxy);
        json.put("externalStorage", externalStorage);
        json.put("locationLocal", locationLocal);
        json.put("region", region);
        json.put("preferredLanguages", new JSONArray(preferredLanguages));
        return json;
    }
}
