package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Amazon DTB's DTBAdLoader (not served). A bid needs a registered app key and a
 * slot UUID; the result is posted to the main thread, and auto refresh repeats the bid until
 * {@link #stop()}.
 */
public class DTBAdLoader {

    /** Creates loaders. */
    public static class Factory {
        public static DTBAdLoader createAdLoader() {
            return new DTBAdLoader();
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DTBAdSize[] mSizes = new DTBAdSize[0];
    private int mRefreshSeconds;
    private DTBAdCallback mCallback;
    private final Runnable mBid = new Runnable() {
        @Override
        public void run() {
            bid();
        }
    };

    public void setAutoRefresh(int seconds) {
        mRefreshSeconds = seconds;
    }

    public void setSizes(DTBAdSize... sizes) {
        mSizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        mCallback = callback;
        mHandler.post(mBid);
    }

    public void stop() {
        mHandler.removeCallbacks(mBid);
        mCallback = null;
    }

    private void bid() {
        if (mCallback == null) {
            return;
        }
        AdRegistration registration = AdRegistration.current();
        if (registration == null) {
            mCallback.onFailure(new AdError("no app key registered"));
        } else if (mSizes.length == 0 || mSizes[0].mSlotUUID == null || mSizes[0].mSlotUUID.isEmpty()) {
            mCallback.onFailure(new AdError("no slot UUID"));
        } else {
            mCallback.onSuccess(new DTBAdResponse(mSizes[0], AdRegistration.isTesting()));
        }
        if (mRefreshSeconds > 0 && mCallback != null) {
            mHandler.postDelayed(mBid, mRefreshSeconds * 1000L);
        }
    }
}
