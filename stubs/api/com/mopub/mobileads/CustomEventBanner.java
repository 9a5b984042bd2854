package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for MoPub's CustomEventBanner (not served): the banner custom event MoPub instantiates by
 * class name, asks to load with its local and server extras, and invalidates when done.
 */
public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    /**
     * How a banner custom event reports back to MoPub.
     */
    public interface CustomEventBannerListener {

        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onLeaveApplication();
    }
}
