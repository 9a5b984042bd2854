package com.belronor.android.framework.app.advertising;

import android.app.Activity;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.log.ALog;

import java.util.List;

/**
 * Shows a banner slot in its ad holder: activates the slot's providers in their configured order,
 * moving on to the next one whenever the active provider cannot deliver an ad.
 */
public class AdViewController {

    private final Activity mActivity;
    private final ViewGroup mAdHolder;
    private final List<Advertising> mAds;
    private final WSIAdSize mAdSize;
    private int mIndex = -1;
    private AdProvider mProvider;

    public AdViewController(Activity activity, ViewGroup adHolder, List<Advertising> ads, WSIAdSize adSize) {
        mActivity = activity;
        mAdHolder = adHolder;
        mAds = ads;
        mAdSize = adSize;
    }

    /** Starts the slot with its first provider. */
    public void activate() {
        mIndex = -1;
        activateNext();
    }

    /** The active provider could not deliver: it is deactivated and the next provider is tried. */
    public void onAdDeliveryFailed() {
        activateNext();
    }

    public void onResume() {
        if (mProvider != null) {
            mProvider.onResume();
        }
    }

    public void onPause() {
        if (mProvider != null) {
            mProvider.onPause();
        }
    }

    public void onStop() {
        if (mProvider != null) {
            mProvider.onStop();
        }
    }

    public Activity getHostingActivity() {
        return mActivity;
    }

    public WSIApp getWSIApp() {
        return (WSIApp) mActivity.getApplication();
    }

    public ViewGroup getAdHolder() {
        return mAdHolder;
    }

    private void activateNext() {
        if (mProvider != null) {
            mProvider.doDeactivate();
            mProvider = null;
        }
        while (mProvider == null && ++mIndex < mAds.size()) {
            Advertising ad = mAds.get(mIndex);
            try {
                mProvider = createProvider(ad);
            } catch (IllegalAdConfigException e) {
                ALog.e.tagMsg(this, "skipping ad provider ", ad.getProvider(), ": ", e.getMessage());
            }
        }
        if (mProvider != null) {
            mProvider.setAdSize(mAdSize);
            mProvider.doActivate();
        }
    }

    private AdProvider createProvider(Advertising ad) throws IllegalAdConfigException {
        if ("DTB".equals(ad.getProvider())) {
            return new DTBAdProvider(ad, this);
        }
        if ("Verve".equals(ad.getProvider())) {
            return new VerveAdProvider(ad, this);
        }
        throw new IllegalAdConfigException("unknown ad provider " + ad.getProvider());
    }

    /** A provider entry that cannot be used. */
    public static class IllegalAdConfigException extends Exception {
        public IllegalAdConfigException(String message) {
            super(message);
        }
    }

    /**
     * One banner provider of a slot. Subclasses map the slot's size, show their view in the
     * controller's ad holder on activation and report failures through the controller.
     */
    public abstract static class AdProvider extends AdBaseProvider {

        protected final Advertising mAd;
        protected final AdViewController mController;
        // Default banner size, kept by providers that do not map a size.
        protected int mAdWidthDp = 320;
        protected int mAdHeightDp = 50;

        public AdProvider(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
            if (ad == null) {
                throw new IllegalAdConfigException("no ad settings");
            }
            mAd = ad;
            mController = controller;
        }

        public abstract void setAdSize(WSIAdSize wsiAdSize);

        protected void doActivate() {
            ALog.d.tagMsg(this, "activate ", mAd.getId());
        }

        /** Stops the provider and empties the ad holder. */
        protected void doDeactivate() {
            onStop();
            mController.getAdHolder().removeAllViews();
        }

        public void onStop() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        /** Reports an ad event with this provider's ad id to the app's analytics. */
        protected void sendEvent(AnalyticEvent event) {
            mController.getWSIApp().onEvent(event, mAd.getId());
        }
    }
}
