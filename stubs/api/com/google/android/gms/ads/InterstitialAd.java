package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (not served). There is no ad server: a request
 * with an ad unit id loads, one without fails as invalid; results are posted to the main thread.
 */
public final class InterstitialAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener;
    private AdRequest mRequest;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Shows a loaded ad once. */
    public void show() {
        if (mLoaded) {
            mLoaded = false;
            if (mListener != null) {
                mListener.onAdOpened();
            }
        }
    }
}
