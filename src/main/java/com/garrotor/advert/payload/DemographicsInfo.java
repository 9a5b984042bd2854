/*
 * Demographics report with eight string fields, each "N/A" until the collector fills it, plus a
 * list of free-form entries. The JSON body writes every field and an "other" array with one object
 * per entry.
 */
package com.garrotor.advert.payload;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class DemographicsInfo extends Report {

    String age = "N/A";
    String ageRange = "N/A";
    String gender = "N/A";
    String income = "N/A";
    String incomeRange = "N/A";
    String ethnicity = "N/A";
    String education = "N/A";
    String maritalStatus = "N/A";
    final ArrayList<DemographicEntry> otherEntries = new ArrayList<>();

    DemographicsInfo(String sessionId) {
        super(sessionId);
    }

    @Override
    JSONObject toJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("age", age);
        json.put("ageRange", ageRange);
        json.put("gender", gender);
        json.put("income", income);
        json.put("incomeRange", incomeRange);
        json.put("ethnicity", ethnicity);
        json.put("education", education);
        json.put("maritalStatus", maritalStatus);
        // The array is written even when it is empty, so "other" is always present.
        JSONArray others = new JSONArray();
        if (otherEntries != null) {
            for (DemographicEntry entry : otherEntries) {
                others.put(entry.toJsonBody());
            }
        }
        json.put("other", others);
        return json;
    }

}
