package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/** Stand-in for Google Mobile Ads' PublisherAdRequest (not served): custom targeting pairs. */
public final class PublisherAdRequest {

    private final Bundle mCustomTargeting;

    private PublisherAdRequest(Bundle customTargeting) {
        mCustomTargeting = customTargeting;
    }

    public Bundle getCustomTargeting() {
        return mCustomTargeting;
    }

    /** Builds requests. */
    public static final class Builder {
        private final Bundle mCustomTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new Bundle(mCustomTargeting));
        }
    }
}
