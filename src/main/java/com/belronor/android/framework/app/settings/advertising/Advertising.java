package com.belronor.android.framework.app.settings.advertising;

import java.util.Map;

/**
 * One ad provider entry of a slot: the provider's name, its ad id and its parameters.
 */
public class Advertising {

    public final SharedParams sharedParams;
    private final String mProvider;
    private final String mId;
    private final int mRefreshTime;

    public Advertising(String provider, String id, int refreshTime, Map<String, String> adParams) {
        mProvider = provider;
        mId = id;
        mRefreshTime = refreshTime;
        sharedParams = new SharedParams(adParams);
    }

    public String getProvider() {
        return mProvider;
    }

    public String getId() {
        return mId;
    }

    /** Seconds an interstitial waits before the next one may show. */
    public int getRefreshTime() {
        return mRefreshTime;
    }

    /** The provider's parameters, by name. */
    public static class SharedParams {
        public final Map<String, String> adParams;

        SharedParams(Map<String, String> adParams) {
            this.adParams = adParams;
        }
    }
}
