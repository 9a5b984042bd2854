/*
 * Loads a Verve banner for MoPub mediation and forwards its outcome to MoPub's banner listener.
 * loadBanner checks the SDK state, parses the server extras, reads the partner keyword, and
 * validates the Activity context and the ad_width/ad_height extras. It then maps the size to one
 * of three banner sizes and creates an AdView with this object as its ad and leave-app listener.
 * Callbacks reach MoPub only while eventListener is set, and for load results adView must also be
 * set. onInvalidate cancels the request and clears both fields.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.payload.ConfigStore;
import com.garrotor.advert.AdLogger;
import com.garrotor.advert.internal.LocationUtils;

import java.util.Map;

/**
 * Banner mediation Custom Event class implementation for MoPub.
 */
@Keep
public class VWMoPubCustomEventBanner_Android extends CustomEventBanner implements AdListener, OnLeaveApplicationListener {
    private static final String TAG = "VWMoPubCustomEventBanner_Android";
    /**
     * Width and height come from server extras as strings and must parse as integers (see
     * validateServerExtras).
     */
    private static final String AD_WIDTH_KEY = "ad_width";
    private static final String AD_HEIGHT_KEY = "ad_height";

    /**
     * Both fields are set only after every validation passes, and they are cleared by
     * onInvalidate.
     */
    private AdView adView;
    private CustomEventBannerListener eventListener;

    /**
     * Loads a Verve banner for MoPub. Missing server extras, a failed validation or an unsupported
     * size are reported as ADAPTER_CONFIGURATION_ERROR.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        MediationSetup.verifySetup(context, getClass());

        // Verify that the sdk is on before we proceed
        if (!VerveAdSDK.isOn(context)) {
            AdLogger.warn(context.getString(R.string.warning_mediation_sdkOff, TAG));
            // Returns without calling the listener, so MoPub gets no result for this request.
            return;
        }

        if (serverExtras == null) {
            AdLogger.error(context.getString(R.string.error_moPub_serverExtrasNull, TAG));
            // Null server extras end the request before any keyword or size handling.
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // Prepare server extras
            serverExtras = LocationUtils.parseServerExtras(serverExtras);

            // Get and validate the partner keyword
            VerveExtras extras = LocationUtils.buildExtras(context, TAG, localExtras);
            String partnerKeyword = LocationUtils.getPartnerKeyword(context, TAG, serverExtras, extras);
            // An empty keyword is only logged here. The failure itself is reported through the
            // combined check below, so the info log still runs.
            if (TextUtils.isEmpty(partnerKeyword)) {
                AdLogger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
            }
            AdLogger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

            // The checks short-circuit in order. A non-Activity context skips the extras check, so
            // extras problems go unlogged in that case. Any failure reaches the configuration
            // error below.
            if (validateContext(context) && validateServerExtras(serverExtras) && !TextUtils.isEmpty(partnerKeyword)) {

                // Prepare ad sizes
                int width = Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
                // parseInt cannot throw here because validateServerExtras already parsed both
                // values.
                int height = Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));

                // Only an exact width-and-height match with BANNER, TABLET_BANNER or
                // MEDIUM_RECTANGLE sets a size; anything else leaves it null.
                AdSize adSize = null;
                if (width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight()) {
                    adSize = AdSize.BANNER;
                } else if (width == AdSize.TABLET_BANNER.getWidth() && height == AdSize.TABLET_BANNER.getHeight()) {
                    adSize = AdSize.TABLET_BANNER;
                } else if (width == AdSize.MEDIUM_RECTANGLE.getWidth() && height == AdSize.MEDIUM_RECTANGLE.getHeight()) {
                    adSize = AdSize.MEDIUM_RECTANGLE;
                }


                // Set the listener
                eventListener = listener;
                // The size text is built from the parsed values; for example, width 300 and height
                // 250 give "300x250".
                ConfigStore.getInstance().saveEntryWithData(context, VWMoPubCustomEventBanner_Android.class.getSimpleName(), serverExtras, width+"x"+height);
                // Create and load the banner ad
                adView = new AdView(context);
                adView.setAdKeyword(partnerKeyword);
                adView.setAdListener(this);
                adView.setOnLeaveAppListener(this);

                // For an unknown size the view is created but no ad is requested; MoPub is told.
                if (adSize == null) {
                    AdLogger.error(context.getString(R.string.error_moPub_sizeError, TAG, width, height));
                    // eventListener and adView stay set after this failure until onInvalidate
                    // clears them.
                    listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                    adView.setAdSize(adSize);
                    adView.requestAd(extras.createAdRequest());
                }
            } else {
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    // The banner needs an Activity context
    private boolean validateContext(Context context) {
        boolean result =  context instanceof Activity;
        if (!result) {
            AdLogger.error(context.getString(R.string.error_moPub_invalidContext, TAG));
            // The returned result depends only on whether the context is an Activity.
            LocationUtils.checkDependency(context, "MoPubView");
        }
        return result;
    }

    // Checks that both ad width and ad height are present and are integers
    private boolean validateServerExtras(Map<String, String> serverExtras) {
        // Both keys are always checked, even after the first one fails, so every problem is logged
        // in one pass.
        boolean result = true;
        if (!serverExtras.containsKey(AD_WIDTH_KEY)) {
            AdLogger.error(TAG + " - " + AD_WIDTH_KEY + " parameter is missing !");
            result = false;
        } else {
            try {
                // The parsed value is discarded; this only tests the format. A key mapped to null
                // also fails, because parseInt(null) throws NumberFormatException.
                Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
            } catch (NumberFormatException e) {
                AdLogger.error(TAG + " - " + AD_WIDTH_KEY + " is not an integer !");
                result = false;
            }
        }

        if (!serverExtras.containsKey(AD_HEIGHT_KEY)) {
            AdLogger.error(TAG + " - " + AD_HEIGHT_KEY + " parameter is missing !");
            result = false;
        } else {
            try {
                Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));
            } catch (NumberFormatException e) {
                AdLogger.error(TAG + " - " + AD_HEIGHT_KEY + " is not an integer !");
                result = false;
            }
        }

        return result;
    }

    @Override
    protected void onInvalidate() {
        if (adView != null) {
            // The request is cancelled and the listener detached before the references are
            // dropped, so no Verve callback follows.
            adView.cancelAdRequest();
            adView.setAdListener(null);
            adView = null;
        }
        eventListener = null;
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        if (eventListener != null && adView != null) {
            AdLogger.info(adView.getContext().getString(R.string.info_moPub_adLoaded, TAG));
            eventListener.onBannerLoaded(adView);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        if (eventListener != null && adView != null) {
            AdLogger.error(adView.getContext().getString(R.string.error_moPub_adError, TAG, adError.getCause().getMessage()));
            // Every Verve error maps to NETWORK_INVALID_STATE, whatever its cause.
            eventListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onNoAdReturned(AdResponse adResponse) {
        if (eventListener != null && adView != null) {
            AdLogger.info(adView.getContext().getString(R.string.info_moPub_noAdReturned, TAG));
            // An empty response is reported to MoPub as no fill.
            eventListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onAdPageFinished() {

    }

    @Override
    public void onLeaveApplication() {
        // Leaving the app is forwarded whenever the listener is set; adView is needed only for the
        // log line.
        if (eventListener != null) {
            if (adView != null) {
                AdLogger.info(adView.getContext().getString(R.string.info_moPub_applicationLeave, TAG));
            }
            eventListener.onLeaveApplication();
        }
    }
}
