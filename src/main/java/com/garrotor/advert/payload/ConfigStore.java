/*
 * Persists ad-integration setup records as JSON strings in the integration settings reached
 * through SdkLocator, and reads them back as typed entries. Each of the four save methods builds
 * one JSON object with a "size" value equal to the key it is stored under, plus a
 * "lastActiveTimestamp" string, and writes it through a setter specific to that record kind. Each
 * of the four package-private load methods walks the matching key set, parses every non-empty
 * stored string and turns it into PlacementConfig, DataPayload, AppNexusInfo or KeywordInfo;
 * IntegrationCollector calls all four loads. Without a settings factory, saves do nothing and
 * loads return empty lists, and unparsable records are dropped silently.
 */
package com.garrotor.advert.payload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.garrotor.advert.config2.IntegrationTypeSettings;
import com.garrotor.advert.config2.SettingsFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for storing Integration SDKs placements, networks, and others
 */
public class ConfigStore {

    /**
     * Lazily created shared instance; the class holds no other state, so every record lives in the
     * settings store rather than in memory.
     */
    private static ConfigStore instance = null;

    /**
     * The second null check inside the lock keeps two threads that both saw null outside it from
     * each creating an instance.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private ConfigStore() {
    }

    /**
     * Used for storing placements information
     *
     * @param context            - The context
     * @param parameter          - The placement parameter
     * @param label              - The label
     * @param integrationSDKName - The name of the SDK
     * @param placementID        - The placement name or ID
     */
    public void saveEntry(@NonNull Context context, String parameter, String label, String integrationSDKName, String placementID) {
        // The factory is looked up on every call rather than cached, so each save or load uses
        // whatever SdkLocator finds at that moment.
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        // A record saved without a settings factory is lost; nothing is kept for a later attempt.
        if (factory == null) {
            return;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        try {
            // Every put happens before setDfpData, so a JSONException from any of them abandons
            // the whole record and nothing partial is written.
            JSONObject object = new JSONObject();
            object.put("parameter", parameter);
            object.put("label", label);
            object.put("className", integrationSDKName);
            object.put("size", placementID);
            // Stored as the decimal text of System.currentTimeMillis(), and the loaders read it
            // back with getString, so it stays a string end to end.
            object.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis()));
            // placementID is both the storage key and the "size" field, so a later save with the
            // same ID writes to the same key.
            settings.edit(context).setDfpData(placementID, object.toString()).apply();
        } catch (JSONException ignored) {
        }

    }

    /**
     * Used for storing MOPUB configuration
     *
     * @param context      - The context
     * @param integratioID - The SDK name
     * @param configs      - String map of configuration
     * @param adunitID     - The adUnit ID
     */
    public void saveEntryWithData(@NonNull Context context, String integratioID, Map<String, String> configs, String adunitID) {
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        if (factory == null) {
            return;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        try {
            JSONObject object = new JSONObject();
            object.put("className", integratioID);

            JSONObject data = new JSONObject();
            // Each map entry is copied as a string pair; a null configs map throws
            // NullPointerException, which the JSONException catch does not handle.
            for (Map.Entry<String, String> entry : configs.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }

            // Nesting the map under "data" lets loadDataEntries rebuild the pairs by iterating
            // that object's keys.
            object.put("data", data);
            object.put("size", adunitID);
            object.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis()));
            settings.edit(context).setMopubData(adunitID, object.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Saving AppNexus network only
     *
     * @param context          - The context
     * @param integratioID     - The SDK name
     * @param networkID        - The Network ID
     * @param networkParameter - The Network parameters
     * @param adunitID         - The Adunit ID
     */
    public void saveNetwork(@NonNull Context context, String integratioID, String networkID, String networkParameter, String adunitID) {
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        if (factory == null) {
            return;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        try {
            JSONObject object = new JSONObject();
            object.put("className", integratioID);
            object.put("networkID", networkID);
            object.put("networkParameter", networkParameter);
            object.put("size", adunitID);
            object.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis()));
            // As with the other saves, adunitID is both the storage key and the "size" field.
            settings.edit(context).setAppnexusData(adunitID, object.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Saving keywords for Verve SDK only
     *
     * @param context - The context
     * @param key     - The key
     * @param value   - The value
     * @param adunit  - The adUnits
     */
    public void saveKeyword(@NonNull Context context, String key, String value, String adunit) {
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        if (factory == null) {
            return;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        try {
            JSONObject object = new JSONObject();
            // The key is stored as "type" and the value as "keyword"; loadKeywords reads them back
            // under the same names.
            object.put("type", key);
            object.put("size", adunit);
            object.put("keyword", value);
            object.put("lastActiveTimestamp", String.valueOf(System.currentTimeMillis()));
            settings.edit(context).setVerveData(adunit, object.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Used for getting placements information
     */
    List<PlacementConfig> loadEntries(@NonNull Context context) {

        // Created before the factory lookup so that a missing factory returns an empty list, never
        // null.
        List<PlacementConfig> result = new ArrayList<>();
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        if (factory == null) {
            return result;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        // Only keys listed by getDfpTypes are read, though the value lookup is the shared
        // getIntegrationTypeValue used by every loader.
        for (String key : settings.getDfpTypes()) {
            try {
                String entryString = settings.getIntegrationTypeValue(key);
                // Empty stored strings are skipped instead of being parsed.
                if (entryString.length() > 0) {
                    JSONObject object = new JSONObject(entryString);
                    // A missing field makes getString throw JSONException, which drops only this
                    // entry and lets the loop continue; the arguments go label first, then
                    // parameter, className, size and timestamp.
                    result.add(new PlacementConfig(object.getString("label"),
                            object.getString("parameter"), object.getString("className"),
                            object.getString("size"), object.getString("lastActiveTimestamp")));
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Used for getting MOPUB information
     */
    List<DataPayload> loadDataEntries(@NonNull Context context) {

        List<DataPayload> result = new ArrayList<>();
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        if (factory == null) {
            return result;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        for (String key : settings.getMopubTypes()) {
            try {
                String entryString = settings.getIntegrationTypeValue(key);
                if (entryString.length() > 0) {
                    JSONObject object = new JSONObject(entryString);
                    // Records without a nested "data" object throw here and are skipped.
                    JSONObject data = object.getJSONObject("data");
                    List<Pair<String, String>> configs = new ArrayList<>();
                    // Each key of the nested object becomes one pair, so a record saved with an
                    // empty map still loads, with an empty list.
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String newKey = iterator.next();
                        String value = data.getString(newKey);
                        configs.add(new Pair<>(newKey, value));
                    }
                    result.add(new DataPayload(object.getString("className"), object.getString("size"), configs, object.getString("lastActiveTimestamp")));
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Used for getting AppNexus information
     */
    List<AppNexusInfo> loadNetworks(@NonNull Context context) {

        List<AppNexusInfo> result = new ArrayList<>();
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        if (factory == null) {
            return result;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        for (String key : settings.getAppnexusTypes()) {
            try {
                String entryString = settings.getIntegrationTypeValue(key);
                if (entryString.length() > 0) {
                    JSONObject object = new JSONObject(entryString);
                    // Constructor order is networkID, networkParameter, className, size,
                    // timestamp, matching the fields saveNetwork writes.
                    result.add(new AppNexusInfo(object.getString("networkID"),
                            object.getString("networkParameter"), object.getString("className"),
                            object.getString("size"), object.getString("lastActiveTimestamp")));
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Used for getting Verve information
     */
    List<KeywordInfo> loadKeywords(@NonNull Context context) {

        List<KeywordInfo> result = new ArrayList<>();
        SettingsFactory factory = SdkLocator.findSettingsFactory(context);

        if (factory == null) {
            return result;
        }

        IntegrationTypeSettings settings = factory.getIntegrationTypeSettings(context);

        for (String key : settings.getVerveTypes()) {
            try {
                String entryString = settings.getIntegrationTypeValue(key);
                if (entryString.length() > 0) {
                    JSONObject object = new JSONObject(entryString);
                    // KeywordInfo takes keyword first, then type, size and timestamp.
                    result.add(new KeywordInfo(object.getString("keyword"),
                            object.getString("type"), object.getString("size"),
                            object.getString("lastActiveTimestamp")));
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }
}
