package com.amazon.device.ads;

/** Stand-in for Amazon DTB's DTBAdSize (not served): a slot of a given dp size. */
public class DTBAdSize {

    final int mWidth;
    final int mHeight;
    final String mSlotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        mWidth = width;
        mHeight = height;
        mSlotUUID = slotUUID;
    }
}
