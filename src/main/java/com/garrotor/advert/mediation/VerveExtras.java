package com.garrotor.advert.mediation;

import android.text.TextUtils;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;

/**
 * The Verve options a mediation host passes along with a request (MoPub local extras, DFP custom
 * event extras): a partner keyword and an ad category.
 */
public class VerveExtras {
    /**
     * Extras key of the partner keyword (a String); also read from MoPub's server extras.
     */
    public static final String PARTNER_KEYWORD = "partner_keyword";
    /**
     * Extras key of the ad category (a {@link Category}).
     */
    public static final String CATEGORY = "category";

    private final String partnerKeyword;
    private final Category category;

    public VerveExtras(String partnerKeyword, Category category) {
        this.partnerKeyword = partnerKeyword;
        this.category = category;
    }

    /**
     * The keyword the network's server configured, else the one from the extras; null when neither
     * is set.
     */
    public String resolvePartnerKeyword(String serverKeyword) {
        String keyword = !TextUtils.isEmpty(serverKeyword) ? serverKeyword : partnerKeyword;
        return keyword != null ? keyword.trim() : null;
    }

    /**
     * The SDK request for these extras.
     */
    public AdRequest createAdRequest() {
        AdRequest request = new AdRequest();
        if (category != null) {
            request.setCategory(category);
        }
        return request;
    }
}
