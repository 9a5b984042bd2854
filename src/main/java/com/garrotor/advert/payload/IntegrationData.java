/*
 * Carries the four lists of integration records and serializes each into its own JSON array,
 * always writing all four keys.
 */
package com.garrotor.advert.payload;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used for Integration SDKs information
 */
class IntegrationData extends Report {

    List<PlacementConfig> dfpEntries;
    List<DataPayload> mopubEntries;
    List<AppNexusInfo> appnexusEntries;
    List<KeywordInfo> verveEntries;

    IntegrationData(String key) {
        super(key);
    }

    @Override
    JSONObject toJsonBody() throws Exception {
        JSONObject object = new JSONObject();

        JSONArray dfpArray = new JSONArray();
        JSONArray mopubArray = new JSONArray();
        JSONArray appnexusArray = new JSONArray();
        JSONArray verveArray = new JSONArray();

        // A null list leaves its array empty, so dfpEntries being null still produces
        // "dfpConfigurations": [].
        if (dfpEntries != null) {
            // Every element is handled as AdUnitInfo, so the entry's own toJson override decides
            // its fields, and an exception from any one entry fails the whole body.
            for (AdUnitInfo adUnit : dfpEntries) {
                dfpArray.put(adUnit.toJson());
            }
        }

        if (mopubEntries != null) {
            for (AdUnitInfo adUnit : mopubEntries) {
                mopubArray.put(adUnit.toJson());
            }
        }

        if (appnexusEntries != null) {
            for (AdUnitInfo adUnit : appnexusEntries) {
                appnexusArray.put(adUnit.toJson());
            }
        }

        if (verveEntries != null) {
            for (AdUnitInfo adUnit : verveEntries) {
                verveArray.put(adUnit.toJson());
            }
        }

        object.put("dfpConfigurations", dfpArray);
        object.put("mopubConfigurations", mopubArray);
        object.put("appnexusConfigurations", appnexusArray);
        object.put("verveConfigurations", verveArray);

        return object;
    }
}
