package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;

import com.belronor.android.framework.app.advertising.AdBaseProvider;
import com.belronor.android.framework.app.advertising.targeting.AdTargetingManager;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.log.ALog;
import com.google.android.gms.ads.AdListener;

import java.util.Map;

/**
 * An interstitial slot: loads an ad with the slot's parameters and targeting, shows it once
 * loaded if the slot's refresh time has passed since the last one shown, and prepares the next
 * ad when it is closed.
 */
public abstract class AbstractInterstitialAdProvider extends AdBaseProvider {

    private final Context mContext;
    private final String mAdTag;
    private final int mRefreshTime;
    private final AdTargetingManager mAdTargetingManager = new AdTargetingManager();
    private Map<String, String> mAdParams;
    private long mLastShownMillis = -1;

    protected AbstractInterstitialAdProvider(Context context, String adId, int refreshTime,
                                             InterstitialAdProviderType type) {
        mContext = context;
        mAdTag = adId;
        mRefreshTime = refreshTime;
    }

    /** Creates the provider for the settings entry's network. */
    public static AbstractInterstitialAdProvider create(Context context, Advertising ad) {
        InterstitialAdProviderType type = InterstitialAdProviderType.valueOf(ad.getProvider());
        AbstractInterstitialAdProvider provider = new InterstitialAdMobAdProvider(context, ad.getId(),
                ad.getRefreshTime(), type);
        provider.mAdParams = ad.sharedParams.adParams;
        return provider;
    }

    public abstract void loadAd();

    public abstract boolean isAdExist();

    protected abstract void doShowAd();

    protected abstract void doCreateAd();

    /** Shows the loaded ad unless one was shown less than the refresh time ago. */
    public boolean showAd() {
        long now = System.currentTimeMillis();
        if (!isAdExist() || (mLastShownMillis >= 0 && now - mLastShownMillis < mRefreshTime * 1000L)) {
            return false;
        }
        mLastShownMillis = now;
        doShowAd();
        return true;
    }

    public Map<String, String> getAdParams() {
        return mAdParams;
    }

    public AdTargetingManager getAdTargetingManager() {
        return mAdTargetingManager;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAdTag() {
        return mAdTag;
    }

    /** Shows each ad once loaded and prepares a new one when it is closed. */
    protected class InterstitialAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            showAd();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            ALog.e.tagMsg(AbstractInterstitialAdProvider.this, "interstitial failed ", mAdTag, " code=", errorCode);
        }

        @Override
        public void onAdClosed() {
            doCreateAd();
            loadAd();
        }
    }
}
