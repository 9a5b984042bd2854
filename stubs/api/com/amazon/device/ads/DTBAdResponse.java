package com.amazon.device.ads;

/** Stand-in for Amazon DTB's DTBAdResponse (not served): a bid for one slot. */
public class DTBAdResponse {

    final DTBAdSize mSize;
    final boolean mTest;

    DTBAdResponse(DTBAdSize size, boolean test) {
        mSize = size;
        mTest = test;
    }
}
