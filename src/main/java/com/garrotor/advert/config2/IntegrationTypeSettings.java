/*
 * Reads the IntegrationType store that IntegrationTypeEditor writes, offering a value lookup by
 * full key and per-kind listings of which keys exist, found by scanning every stored key.
 */
package com.garrotor.advert.config2;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class IntegrationTypeSettings extends PrefsStore<IntegrationTypeEditor> {

    IntegrationTypeSettings(@NonNull Context context) {
        super(context, IntegrationTypeEditor.class);
    }

    @Override
    String getStoreName() {
        return "IntegrationType";
    }

    @Override
    String getKey() {
        return "<integration-type-key>";
    }

    /**
     * Takes a full key, such as one returned in the lists below, and returns "" when nothing is
     * stored under it.
     */
    public String getIntegrationTypeValue(String key) {
        return getString(key, "", true);
    }

    public List<String> getDfpTypes(){
        return listKeysContaining("IntegrationTypeDatadfp");
    }

    public List<String> getMopubTypes() {
        return listKeysContaining("IntegrationTypeDatamopub");
    }

    public List<String> getAppnexusTypes() {
        return listKeysContaining("IntegrationTypeDataappnexus");
    }

    public List<String> getVerveTypes() {
        return listKeysContaining("IntegrationTypeDataverve");
    }

    /**
     * Decrypts each stored key and keeps those that contain the prefix anywhere, returning whole
     * keys rather than the type suffix: after setDfpData("banner", ...), getDfpTypes yields
     * ["IntegrationTypeDatadfpbanner"]. An empty store gives an empty list.
     */
    @NonNull
    private List<String> listKeysContaining(String prefix) {
        List<String> values = new ArrayList<>();
        Map<String, ?> map = getAll();
        for (Map.Entry<String, ?> item : map.entrySet()) {
            if (decrypt(item.getKey()).contains(prefix)) {
                values.add(decrypt(item.getKey()));
            }
        }
        return values;
    }

}
