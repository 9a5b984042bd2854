package com.amazon.device.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/** Stand-in for Amazon DTB's DTBAdUtil (not served): turns a bid into publisher request targeting. */
public enum DTBAdUtil {
    INSTANCE;

    public PublisherAdRequest.Builder createPublisherAdRequestBuilder(DTBAdResponse response) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        builder.addCustomTargeting("amzn_slot", response.mSize.mSlotUUID);
        builder.addCustomTargeting("amzn_size", response.mSize.mWidth + "x" + response.mSize.mHeight);
        if (response.mTest) {
            builder.addCustomTargeting("amzn_test", "1");
        }
        return builder;
    }
}
