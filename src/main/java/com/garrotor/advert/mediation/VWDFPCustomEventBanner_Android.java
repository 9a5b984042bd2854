package com.garrotor.advert.mediation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.payload.ConfigStore;
import com.garrotor.advert.AdLogger;
import com.garrotor.advert.internal.LocationUtils;

/**
 * Banner mediation Custom Event class implementation for DFP.
 */
@Keep
public class VWDFPCustomEventBanner_Android extends VerveDFPCustomEvent implements CustomEventBanner, AdClickedListener, AdListener, MRAIDListener, OnLeaveApplicationListener {
    /**
     * Used as the prefix of every log line from this class.
     */
    public static final String TAG = "VWDFPCustomEventBanner_Android";

    private CustomEventBannerListener eventListener;
    private AdView adView;

    // True while the MRAID ad is in its default or loading state
    private boolean defaultMraidState = true;

    /**
     * Loads a Verve banner for a DFP request. When the SDK is off it returns without calling the
     * listener; an empty partner keyword is reported as an invalid request. Neither creates a view.
     */
    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener,
                                String serverParameter, com.google.android.gms.ads.AdSize adSize,
                                final MediationAdRequest mediationAdRequest,
                                final Bundle customEventExtras) {

        // Runs before the SDK-on check, so setup is verified even when the request is then
        // dropped.
        MediationSetup.verifySetup(context, getClass());

        // Verify that the sdk is on before we proceed
        if (!VerveAdSDK.isOn(context)) {
            AdLogger.warn(context.getString(R.string.warning_mediation_sdkOff, TAG));
            return;
        }

        // Validate that the context is in fact an activity context
        try {
            // A non-Activity context is only fatal when checkDependency reports "PublisherAdView".
            // Otherwise the error is logged and loading goes on.
            validateActivity(context);
        } catch (IllegalArgumentException e) {
            AdLogger.error(TAG + ": " + e.getMessage());
            if (LocationUtils.checkDependency(context, "PublisherAdView")) {
                return;
            }
        }

        // Get and validate DFP extras
        DFPExtras extras = getAndValidateExtras(context, TAG,
                serverParameter != null && !serverParameter.isEmpty(), customEventExtras);

        // Get and validate the partner keyword
        String partnerKeyword = getAndValidatePartnerKeyword(context, TAG, serverParameter, extras);
        // An empty keyword ends the request here as an invalid request. Listener and view stay
        // unset, so later callbacks do nothing.
        if (TextUtils.isEmpty(partnerKeyword)) {
            AdLogger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            AdLogger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

            // Starts at BANNER, so a DFP size that matches none of the three known sizes is shown
            // as a standard banner.
            AdSize adSizeToDisplay = AdSize.BANNER;
            if (adSize.getWidth() == AdSize.BANNER.getWidth() && adSize.getHeight() == AdSize.BANNER.getHeight()) {
                adSizeToDisplay = AdSize.BANNER;
            } else if (adSize.getWidth() == AdSize.TABLET_BANNER.getWidth() && adSize.getHeight() == AdSize.TABLET_BANNER.getHeight()) {
                adSizeToDisplay = AdSize.TABLET_BANNER;
            } else if (adSize.getWidth() == AdSize.MEDIUM_RECTANGLE.getWidth() && adSize.getHeight() == AdSize.MEDIUM_RECTANGLE.getHeight()) {
                adSizeToDisplay = AdSize.MEDIUM_RECTANGLE;
            }
            String adType = !TextUtils.isEmpty(serverParameter) ? serverParameter : "N/A";
            // Records the request as "WIDTHxHEIGHT" from the DFP size, e.g. "320x50", not from the
            // size chosen for display.
            ConfigStore.getInstance().saveEntry(context, adType, "N/A", VWDFPCustomEventBanner_Android.class.getSimpleName(), adSize.getWidth() + "x" + adSize.getHeight());
            // Set the listener
            eventListener = listener;

            // Create and load the banner ad
            adView = new AdView(context);
            adView.setAdKeyword(partnerKeyword);
            // This object is every listener on the view. Each callback checks eventListener and
            // adView, so callbacks after destroy() are ignored.
            adView.setAdListener(this);
            adView.setAdClickedListener(this);
            adView.setMraidListener(this);
            adView.setOnLeaveAppListener(this);

            if (adSizeToDisplay == null) {
                AdLogger.error(context.getString(R.string.error_dfp_sizeError, TAG, adSize.toString(), adSize.getWidth(), adSize.getHeight()));
            } else {
                adView.setAdSize(adSizeToDisplay);
                adView.requestAd(extras.createAdRequest());
            }
        }
    }

    /**
     * DFP calls this when the custom event is torn down.
     */
    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Clears the view and the listener so late SDK callbacks find null and return early. Safe to
     * call more than once.
     */
    public void destroy() {
        if (adView != null) {
            // Cancels any request in flight before the listener is detached.
            adView.cancelAdRequest();
            adView.setAdListener(null);
            adView = null;
        }
        eventListener = null;
    }

    @Override
    public void onAdError(AdError adError) {
        if (eventListener != null && adView != null) {
            AdLogger.error(adView.getContext().getString(R.string.error_dfp_adError, TAG, adError.getCause().getMessage()));
            // Inform the DFP SDK of the failure.
            eventListener.onAdFailedToLoad(LocationUtils.errorCode(adError));
        }
    }

    @Override
    public void onNoAdReturned(AdResponse adResponse) {
        if (eventListener != null && adView != null) {
            AdLogger.info(adView.getContext().getString(R.string.info_dfp_noAdReturned, TAG));
            // Inform the DFP SDK of the failure.
            eventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        if (eventListener != null && adView != null) {
            AdLogger.info(adView.getContext().getString(R.string.info_dfp_adLoaded, TAG));
            // Hands the loaded view itself to DFP for display.
            eventListener.onAdLoaded(adView);
        }
    }

    @Override
    public void onAdPageFinished() {

    }

    @Override
    public boolean onAdClicked(Ad ad, Uri uri) {
        reportClick();
        // Returning false leaves handling of the click to the SDK; this only reports it.
        return false;
    }

    private void reportClick() {
        if (eventListener != null) {
            AdLogger.info(TAG + ": report banner click");
            eventListener.onAdClicked();
        }
    }

    /**
     * Treats the first move out of DEFAULT/LOADING, such as an expand, as one click. A second
     * click is reported only after the ad returns to DEFAULT or LOADING.
     */
    @Override
    public void onStateChange(MRAIDState mraidState) {
        // Click ad to state expanded
        if (defaultMraidState && mraidState != MRAIDState.DEFAULT && mraidState != MRAIDState.LOADING) {
            reportClick();
            defaultMraidState = false;
        } else if (!defaultMraidState && (mraidState == MRAIDState.DEFAULT || mraidState == MRAIDState.LOADING)) {
            // Once we're back from expanded state, start listening again for clicks
            defaultMraidState = true;
        }
    }

    @Override
    public void onClose(MRAIDState mraidState) {

    }

    @Override
    public void onLeaveApplication() {
        if (eventListener != null) {
            if (adView != null) {
                AdLogger.info(adView.getContext().getString(R.string.info_dfp_applicationLeave, TAG));
            }
            // Reported even when the view is already gone; only the log line needs the view.
            eventListener.onAdLeftApplication();
        }
    }
}
