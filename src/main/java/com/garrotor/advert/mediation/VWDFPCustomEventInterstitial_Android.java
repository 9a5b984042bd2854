/*
 * Loads a Verve interstitial for the DFP mediation SDK and relays its lifecycle back to DFP.
 * requestInterstitialAd checks the SDK state and the partner keyword, records a config entry, then
 * builds an InterstitialAd sized for phone or tablet with this object as its listener. The ad's
 * callbacks forward to the DFP listener only while it is set, and showInterstitial displays a
 * ready ad and reports it opened. destroy clears both fields; onAdClosed and onDestroy call it, so
 * callbacks arriving later are dropped.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.payload.ConfigStore;
import com.garrotor.advert.AdLogger;
import com.garrotor.advert.internal.LocationUtils;

/**
 * Interstitial mediation Custom Event class implementation for DFP.
 */
@Keep
public class VWDFPCustomEventInterstitial_Android extends VerveDFPCustomEvent implements CustomEventInterstitial, InterstitialAdListener, OnLeaveApplicationListener {
    public static final String TAG = "VWDFPCustomEventInterstitial_Android";

    /**
     * Set only after the keyword check passes. It is null before that and after destroy, which
     * silences every callback.
     */
    private CustomEventInterstitialListener eventListener;
    private InterstitialAd interstitialAd;

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener,
                                      String serverParameter, final MediationAdRequest mediationAdRequest,
                                      final Bundle customEventExtras) {

        MediationSetup.verifySetup(context, getClass());

        // Verify that the sdk is on before we proceed
        if (!VerveAdSDK.isOn(context)) {
            AdLogger.warn(context.getString(R.string.warning_mediation_sdkOff, TAG));
            // With the SDK off, DFP receives neither a load nor a failure callback for this
            // request.
            return;
        }

        // Get and validate DFP extras
        DFPExtras extras = getAndValidateExtras(context, TAG,
                serverParameter != null && !serverParameter.isEmpty(), customEventExtras);

        // Get and validate the partner keyword
        String partnerKeyword = getAndValidatePartnerKeyword(context, TAG, serverParameter, extras);
        // An empty keyword ends the request as an invalid request.
        if (TextUtils.isEmpty(partnerKeyword)) {
            AdLogger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
            // The passed listener is called directly because eventListener is not yet set, and no
            // ad object is created.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            AdLogger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

            // The server parameter, or "N/A" when it is null or empty, is stored as the ad type.
            // The size column is "N/A" because the fullscreen size comes from the device type
            // below.
            String adType = !TextUtils.isEmpty(serverParameter) ? serverParameter : "N/A";
            ConfigStore.getInstance().saveEntry(context, adType, "N/A", VWDFPCustomEventInterstitial_Android.class.getSimpleName(), "N/A");

            // A tablet device gets FullscreenAdSize.TABLET and any other device gets PHONE.
            FullscreenAdSize fullscreenAdSize = LocationUtils.isTablet(context) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;
            // Set the listener
            eventListener = listener;

            // Create and load the interstitial ad
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdKeyword(partnerKeyword);
            interstitialAd.setInterstitialAdSize(fullscreenAdSize);
            interstitialAd.setInterstitialAdListener(this);
            interstitialAd.setOnLeaveAppListener(this);
            // Listeners are attached before the request, so its result arrives through onAdReady,
            // onAdFailed or onNoAdReturned.
            interstitialAd.requestAd(extras.createAdRequest());
        }
    }

    @Override
    public void showInterstitial() {
        // With no ad, or an ad that is not ready, nothing is displayed and DFP gets no callback.
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.display();
            if (eventListener != null) {
                if (interstitialAd.getContext() != null) {
                    AdLogger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdShow, TAG));
                }
                // onAdOpened is reported after display() returns, and only while the listener is
                // still set.
                eventListener.onAdOpened();
            }
        }
    }

    // Releases the interstitial ad and the listener; also called when the ad is closed.
    public void destroy() {
        AdLogger.debug(TAG + ": destroy interstitial ad");
        if (interstitialAd != null) {
            // The ad is cleaned up before its reference is dropped, so a later destroy call skips
            // this step.
            interstitialAd.cleanUp();
            interstitialAd = null;
        }
        eventListener = null;
    }

    @Override
    public void onAdReady() {
        if (eventListener != null) {
            if (interstitialAd != null && interstitialAd.getContext() != null) {
                AdLogger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdLoaded, TAG));
            }
            // Only the log line depends on the ad and its context; the load callback depends only
            // on the listener.
            eventListener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        if (eventListener != null) {
            if (interstitialAd != null && interstitialAd.getContext() != null) {
                AdLogger.info(interstitialAd.getContext().getString(R.string.error_dfp_interstitialAdError, TAG, adError.getCause().getMessage()));
            }
            // The DFP error code is taken from LocationUtils.errorCode(adError) and does not
            // depend on the log branch above.
            eventListener.onAdFailedToLoad(LocationUtils.errorCode(adError));
        }
    }

    @Override
    public void onNoAdReturned() {
        if (eventListener != null) {
            if (interstitialAd != null && interstitialAd.getContext() != null) {
                AdLogger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialNoAdReturned, TAG));
            }
            // Inform the DFP SDK of the failure
            eventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdClosed() {
        if (eventListener != null) {
            if (interstitialAd != null && interstitialAd.getContext() != null) {
                AdLogger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdClosed, TAG));
            }
            // destroy runs after DFP is told, even when the listener is already null, so a second
            // close does nothing.
            eventListener.onAdClosed();
        }
        // Clean up resources when the ad is finished
        destroy();
    }

    @Override
    public void onLeaveApplication() {
        if (eventListener != null) {
            if (interstitialAd != null && interstitialAd.getContext() != null) {
                AdLogger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdApplicationLeave, TAG));
            }
            eventListener.onAdLeftApplication();
        }
    }

    @Override
    public void onDestroy() {
        // Same teardown as after a close, so calling both is harmless.
        destroy();
    }

    @Override
    public void onPause() {
        // Pause and resume only log; the interstitial itself is not paused or resumed.
        AdLogger.debug(TAG + ": interstitial onPauseInternal()");
    }

    @Override
    public void onResume() {
        AdLogger.debug(TAG + ": interstitial onResumeInternal()");
    }
}
