package com.belronor.android.framework.app.settings.advertising;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The advertising settings shipped with the app (a JSON raw resource): for each slot the
 * providers in the order they are tried, and the keys of the ad services.
 */
public class WSIAppAdvertisingSettings {

    private final Map<String, List<Advertising>> mSlots = new HashMap<>();
    private final JSONObject mKeys;

    public WSIAppAdvertisingSettings(Context context, int rawResId) throws IOException, JSONException {
        JSONObject json;
        try (InputStream in = context.getResources().openRawResource(rawResId);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            json = new JSONObject(scanner.useDelimiter("\\A").next());
        }
        JSONObject slots = json.getJSONObject("slots");
        for (Iterator<String> names = slots.keys(); names.hasNext(); ) {
            String name = names.next();
            List<Advertising> ads = new ArrayList<>();
            JSONArray entries = slots.getJSONArray(name);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                Map<String, String> params = new HashMap<>();
                JSONObject jsonParams = entry.getJSONObject("params");
                for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, jsonParams.getString(key));
                }
                ads.add(new Advertising(entry.getString("provider"), entry.getString("id"),
                        entry.optInt("refresh"), params));
            }
            mSlots.put(name, ads);
        }
        mKeys = json.getJSONObject("keys");
    }

    /** The slot's provider entries in the order they are tried; null for an unknown slot. */
    public List<Advertising> getSlot(String slot) {
        return mSlots.get(slot);
    }

    /** The key of an ad service (targeting API key, partner keyword), or "" if none is set. */
    public String getKey(String name) {
        return mKeys.optString(name);
    }
}
