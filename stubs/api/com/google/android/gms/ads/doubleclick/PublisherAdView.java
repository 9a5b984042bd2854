package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for Google Mobile Ads' PublisherAdView (not served). There is no ad server: a request
 * for a view with an ad unit id and a size loads, anything else fails as invalid; results are
 * posted to the main thread.
 */
public class PublisherAdView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdSize[] mAdSizes = new AdSize[0];
    private AdListener mListener;
    private PublisherAdRequest mRequest;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        mRequest = request;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(mAdUnitId) && mAdSizes.length > 0) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
