/*
 * Supplies banner ads by first asking Amazon's DTB loader for a bid. It then loads a Google
 * publisher ad view with a request built from that bid, or with a plain request when the bid
 * fails. The constructor registers the Amazon key, logging and test mode. doActivate builds the
 * view, the loader and the callback, and either callback branch swaps the view into the
 * controller's holder. GmsAdListener reports the Google load result, and onStop halts the loader's
 * auto refresh.
 */
package com.belronor.android.framework.app.advertising;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.UnitsConvertor;

public class DTBAdProvider extends AdViewController.AdProvider {

	public static final String APPLICATION_ID_TAG = "ApplicationId";

	public static final String PARAM_AD_SLOTUUID = "slotUUID";

	public static final String PARAM_AD_TAG = "tag";

	private static final String PARAM_AD_AUTO_REFRESH = "AutoRefreshIntervalSeconds";

	private static final String PARAM_AD_ENABLE_TEST_MODE = "EnableTestMode";

	// Default banner size
	private static final int AD_WIDTH = 320;
	private static final int AD_HEIGHT = 50;

	private static final int DTB_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(AD_HEIGHT);

	private DTBAdLoader adLoader;
	/**
	 * Raw configured refresh interval, kept so onStop knows whether auto refresh was requested,
	 * even when the value failed to parse.
	 */
	private String autoRefreshIntervalSeconds;
	private GmsAdListener mGmsAdListener = new GmsAdListener();

	/**
	 * Receives the Google ad view's result; only a failed load and a successful load are acted on,
	 * and the other overrides just call the base.
	 */
	class GmsAdListener extends AdListener {

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// A failed Google load counts as AD_FAILED and tells the controller that delivery
			// failed.
			sendEvent(AnalyticEvent.AD_FAILED);
			if (mController != null) {
				mController.onAdDeliveryFailed();
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			sendEvent(AnalyticEvent.AD_SERVED);
		}
	}

	/**
	 * mAd.sharedParams is read without a null check, so it must exist whenever the ad is non-null.
	 */
	public DTBAdProvider(Advertising ad, AdViewController controller)
			throws AdViewController.IllegalAdConfigException {
		super(ad, controller);

		try {
			if (mAd != null) {
				// Without shared ad params no key is registered, and the later lookups of test
				// mode, refresh, slot and tag find nothing.
				if (ad.sharedParams.adParams != null) {
					String amazonAdAppKey = mAd.sharedParams.adParams
							.get(APPLICATION_ID_TAG);
					if (!TextUtils.isEmpty(amazonAdAppKey)) {
						// Register the configured Amazon application key
						AdRegistration.getInstance(amazonAdAppKey,
								mController.getHostingActivity());
					} else if (AppConfigInfo.DEBUG) {
						// FOR TEST ONLY
						AdRegistration.getInstance("YOUR_AMAZON_APP_KEY",
								mController.getHostingActivity());
					}
				}
			}
		} catch (IllegalArgumentException exc) {
			ALog.e.tagMsg(this, "DTBAdProvider : IllegalArgumentException thrown on setAppKey: = ", exc.toString());
			// Returning here skips the logging and test-mode calls below, leaving AdRegistration's
			// settings as they were.
			return;
		}

		// Test mode is enabled only when the configuration asks for it.
		AdRegistration.enableLogging(AppConfigInfo.DEBUG);
		String enableTestModeParam = getAdParam(PARAM_AD_ENABLE_TEST_MODE);
		// Example: "Yes" or "YES" lowercases to "yes" and enables testing, while "true" or "1"
		// disables it.
		if (!TextUtils.isEmpty(enableTestModeParam)) {
			AdRegistration
					.enableTesting(enableTestModeParam.toLowerCase().equals(
							"yes"));
		} else {
			AdRegistration.enableTesting(false);
		}
	}

	/** The shared ad param of that name, or null when it or the whole map is missing. */
	private String getAdParam(String name) {
		return mAd.sharedParams.adParams == null ? null : mAd.sharedParams.adParams.get(name);
	}

	public static String getVersion() {
		return AdRegistration.getVersion();
	}

	/**
	 * Example: w320_h50, or any size not listed, sets 320 x 50 dp, while w728_h90 leaves
	 * mAdWidthDp and mAdHeightDp unchanged.
	 */
	@Override
	public void setAdSize(WSIAdSize wsiAdSize) {
		// The larger sizes keep the current size; everything else falls back to the default banner.
		switch (wsiAdSize) {
		case w320_h100:
		case w300_h250:
		case w468_h60:
		case w728_h90:
			break;

		default:
			mAdHeightDp = AD_HEIGHT;
			mAdWidthDp = AD_WIDTH;
			break;
		}
	}

	/**
	 * Call setAdSize first, since both the Google view and the Amazon slot are sized from the
	 * current dp values; the view reaches the holder only when the Amazon callback fires.
	 */
	@Override
	protected void doActivate() {
		super.doActivate();

		final PublisherAdView adView = new PublisherAdView(
				mController.getWSIApp());
		adView.setAdUnitId(mAd.getId());
		// AdSize takes dp, while the layout params below need pixels, hence the conversions.
		AdSize gmsAdSize = new AdSize(mAdWidthDp, mAdHeightDp);
		adView.setAdSizes(gmsAdSize);
		adView.setAdListener(mGmsAdListener);

		int height = UnitsConvertor.convertDipToPx(mAdHeightDp);
		int width = UnitsConvertor.convertDipToPx(mAdWidthDp);

		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		// Initialize the AdLoader for the instantiated PublisherAdView.
		adLoader = DTBAdLoader.Factory.createAdLoader();

		// Check whether auto refresh feature is enabled or not, to stop Ad
		// requests in onStop().
		autoRefreshIntervalSeconds = getAdParam(PARAM_AD_AUTO_REFRESH);
		// A value that is not an integer is only logged, so no refresh is set, yet the string
		// stays non-empty and onStop still calls stop.
		if (!TextUtils.isEmpty(autoRefreshIntervalSeconds)) {
			try {
				// Set the interval in seconds.
				adLoader.setAutoRefresh(Integer
						.valueOf(autoRefreshIntervalSeconds));
			} catch (NumberFormatException e) {
				ALog.e.msg(e.getMessage());
			}

		}

		// The slot UUID is null when it is absent from the params.
		adLoader.setSizes(new DTBAdSize(mAdWidthDp, mAdHeightDp, getAdParam(PARAM_AD_SLOTUUID)));

		DTBAdCallback amazonCallback = new DTBAdCallback() {

			@Override
			public void onFailure(final AdError adError) {
				ALog.e.tagMsg(this, "amazon DTB ad load failed: ", adError.getMessage());

				// The tag targeting is added on both paths, so the Google request carries it with
				// or without a bid.
				PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();

				if (mAd.sharedParams.adParams != null && mAd.sharedParams.adParams.containsKey(PARAM_AD_TAG)) {
					requestBuilder.addCustomTargeting(PARAM_AD_TAG, mAd.sharedParams.adParams.get(PARAM_AD_TAG));
				}

				// Show the ad view and load a plain request without the Amazon bid.
				if (adView != null && mController != null && mController.getAdHolder() != null) {
					// Clearing the holder first leaves this ad view as its only child.
					mController.getAdHolder().removeAllViews();
					mController.getAdHolder().addView(adView, params);
					adView.loadAd(requestBuilder.build());
				}
			}

			@Override
			public void onSuccess(final DTBAdResponse dtbAdResponse) {
				// Build the request from the Amazon bid
				PublisherAdRequest.Builder requestBuilder = DTBAdUtil.INSTANCE
						.createPublisherAdRequestBuilder(dtbAdResponse);

				if (mAd.sharedParams.adParams != null && mAd.sharedParams.adParams.containsKey(PARAM_AD_TAG)) {
					requestBuilder.addCustomTargeting(PARAM_AD_TAG, mAd.sharedParams.adParams.get(PARAM_AD_TAG));
				}

				// Show the ad view and load the request.
				if (adView != null && mController != null && mController.getAdHolder() != null) {
					mController.getAdHolder().removeAllViews();
					mController.getAdHolder().addView(adView, params);
					adView.loadAd(requestBuilder.build());
				}
			}
		};

		adLoader.loadAd(amazonCallback);
	}

	@Override
	public void onStop() {
		super.onStop();

		// The loader is stopped only when an auto refresh interval was configured, matching the
		// check in doActivate.
		if(adLoader != null && !TextUtils.isEmpty(autoRefreshIntervalSeconds)) {
			adLoader.stop();
		}
	}
}
