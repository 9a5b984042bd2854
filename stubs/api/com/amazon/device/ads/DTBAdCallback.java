package com.amazon.device.ads;

/** Stand-in for Amazon DTB's DTBAdCallback (not served): the result of a bid request. */
public interface DTBAdCallback {

    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
