/*
 * Writes one string per integration kind and type into the IntegrationType store, building each
 * key from a fixed per-kind prefix followed by the caller's type.
 */
package com.garrotor.advert.config2;

import android.support.annotation.NonNull;

public class IntegrationTypeEditor extends SettingsEditorBase implements IntegrationTypeEditable {

    IntegrationTypeEditor(@NonNull SettingsEditor target ) {
        super(target);
    }

    /**
     * Example: setDfpData("banner", "x") stores "x" under "IntegrationTypeDatadfpbanner"; a null
     * type yields the suffix "null" through string concatenation.
     */
    public IntegrationTypeEditor setDfpData(String type, String value) {
        put("IntegrationTypeDatadfp"+type, value, true);
        return this;
    }

    public IntegrationTypeEditor setMopubData(String type, String value) {
        put("IntegrationTypeDatamopub"+type, value, true);
        return this;
    }

    public IntegrationTypeEditor setAppnexusData(String type, String value) {
        put("IntegrationTypeDataappnexus"+type, value, true);
        return this;
    }

    public IntegrationTypeEditor setVerveData(String type, String value) {
        put("IntegrationTypeDataverve"+type, value, true);
        return this;
    }

}
