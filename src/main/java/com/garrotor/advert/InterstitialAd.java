package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A full-screen ad: requested from the ad server for a keyword and {@link FullscreenAdSize}, then
 * displayed in {@link InterstitialAdActivity} until the user closes it.
 */
public class InterstitialAd {

    private final Context context;
    private final VerveAdApi api;
    private String keyword;
    private FullscreenAdSize size = FullscreenAdSize.PHONE;
    private InterstitialAdListener listener;
    private OnLeaveApplicationListener onLeaveAppListener;

    private Object pendingRequest;
    private Ad ad;

    public InterstitialAd(Context context) {
        this.context = context;
        this.api = new VerveAdApi(context);
    }

    public void setAdKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setInterstitialAdSize(FullscreenAdSize size) {
        this.size = size;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener onLeaveAppListener) {
        this.onLeaveAppListener = onLeaveAppListener;
    }

    /**
     * Requests an ad; the listener hears ready, no ad or failed.
     */
    public void requestAd(AdRequest request) {
        final Object token = new Object();
        pendingRequest = token;
        ad = null;
        api.requestAd(keyword, size.width, size.height, request, new VerveAdApi.Callback() {
            @Override
            public void onResponse(AdResponse response) {
                if (pendingRequest != token) {
                    return;
                }
                pendingRequest = null;
                ad = response.ad;
                if (listener != null) {
                    if (ad != null) {
                        listener.onAdReady();
                    } else {
                        listener.onNoAdReturned();
                    }
                }
            }

            @Override
            public void onError(AdError error) {
                if (pendingRequest == token) {
                    pendingRequest = null;
                    if (listener != null) {
                        listener.onAdFailed(error);
                    }
                }
            }
        });
    }

    public boolean isAdReady() {
        return ad != null;
    }

    /**
     * Shows the loaded ad full screen; an ad is shown once.
     */
    public void display() {
        if (ad == null) {
            return;
        }
        InterstitialAdActivity.showing = this;
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Drops the ad, a running request and the listeners.
     */
    public void cleanUp() {
        pendingRequest = null;
        ad = null;
        listener = null;
        onLeaveAppListener = null;
        if (InterstitialAdActivity.showing == this) {
            InterstitialAdActivity.showing = null;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Hands the ad to the activity that shows it; it is then no longer ready.
     */
    Ad takeAd() {
        Ad shown = ad;
        ad = null;
        return shown;
    }

    OnLeaveApplicationListener getOnLeaveAppListener() {
        return onLeaveAppListener;
    }

    void onClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
