package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrotor.advert.AdLogger;
import com.garrotor.advert.Category;

/**
 * Base of the DFP custom events: checks the context and reads the partner keyword and the extras
 * DFP passes with a request.
 */
public abstract class VerveDFPCustomEvent {

    /**
     * @throws IllegalArgumentException when the context is not an Activity
     */
    protected void validateActivity(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("an Activity context is required, got " + context);
        }
    }

    /**
     * Reads the Verve extras from the custom event extras bundle (which may be null). Without a
     * server parameter the bundle is the only source of the partner keyword, so its absence is logged.
     */
    protected DFPExtras getAndValidateExtras(Context context, String tag, boolean hasServerParameter,
                                             Bundle customEventExtras) {
        String partnerKeyword = null;
        Category category = null;
        if (customEventExtras != null) {
            partnerKeyword = customEventExtras.getString(VerveExtras.PARTNER_KEYWORD);
            Object value = customEventExtras.get(VerveExtras.CATEGORY);
            if (value instanceof Category) {
                category = (Category) value;
            }
        }
        if (!hasServerParameter && TextUtils.isEmpty(partnerKeyword)) {
            AdLogger.warn(tag + ": no server parameter and no " + VerveExtras.PARTNER_KEYWORD + " in the extras");
        }
        return new DFPExtras(partnerKeyword, category);
    }

    /**
     * The server parameter set in DFP, else the keyword from the extras; empty or null when neither
     * is set.
     */
    protected String getAndValidatePartnerKeyword(Context context, String tag, String serverParameter,
                                                  DFPExtras extras) {
        return extras.resolvePartnerKeyword(serverParameter);
    }
}
