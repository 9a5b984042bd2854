/*
 * Shows Verve banner ads through the controller's ad holder. The constructor picks the default
 * banner size and starts the Verve SDK. setAdSize maps the framework sizes onto Verve sizes and
 * copies their dp dimensions. doActivate creates the AdView and requests an ad; its listener adds
 * the view to the holder on load and reports failures to the controller. onResume and onPause
 * forward to the view, and doDeactivate cancels the request and detaches the view.
 */
package com.belronor.android.framework.app.advertising;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.utils.WSIVerveAds;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.UnitsConvertor;

public class VerveAdProvider extends AdViewController.AdProvider {

	/**
	 * Null before activation and after doDeactivate; onAdLoaded checks this so that a late load is
	 * ignored.
	 */
	private AdView mAdView;
	private AdSize mAdSize;

	public VerveAdProvider(Advertising ad, AdViewController controller)
			throws AdViewController.IllegalAdConfigException {
		super(ad, controller);

		// set default size
		setAdSize(WSIAdSize.w320_h50);

		// start Verve ads
		WSIVerveAds.start();
	}

	@Override
	public void setAdSize(WSIAdSize wsiAdSize) {
		switch (wsiAdSize) {
		case w320_h50:
			mAdSize = AdSize.BANNER;
			break;

		case w320_h100:
		case w300_h250:
			mAdSize = AdSize.MEDIUM_RECTANGLE;
			break;

		case w468_h60:
		case w728_h90:
			mAdSize = AdSize.TABLET_BANNER;
			break;

		default:
			// unsupported size, keep the current one
			break;
		}

		// Dimensions always follow mAdSize, so an unsupported size keeps the previous values. For
		// example, w320_h100 maps to MEDIUM_RECTANGLE, and the dp size becomes that rectangle's,
		// not 320 x 100.
		mAdHeightDp = mAdSize.getHeight();
		mAdWidthDp = mAdSize.getWidth();

	}

	@Override
	protected void doActivate() {
		super.doActivate();

		mAdView = new AdView(mController.getHostingActivity());
		mAdView.setAdKeyword(mAd.getId());
		mAdView.setAdSize(mAdSize);

		// Width is fixed to the ad width in pixels, while the height wraps whatever the view
		// renders.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				UnitsConvertor.convertDipToPx(mAdWidthDp),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		AdRequest request = new AdRequest();
		request.setCategory(Category.WEATHER);

		// Start time for the elapsed milliseconds that each callback logs.
		final long startMilli = System.currentTimeMillis();
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onNoAdReturned(AdResponse response) {
				ALog.e.tagMsg(this, "Verve No Response Ad=", response, " Ad=",
						mAd.getId(), " size=", mAdSize, " milli=",
						System.currentTimeMillis() - startMilli);
				sendEvent(AnalyticEvent.AD_FAILED);
				if (mController != null) {
					mController.onAdDeliveryFailed();
				}
			}

			@Override
			public void onAdPageFinished() {
				// AD_SERVED is also sent from onAdLoaded when the view is added to the holder.
				sendEvent(AnalyticEvent.AD_SERVED);
			}

			@Override
			public void onAdLoaded(AdResponse response) {
				ALog.i.tagMsg(this, "Verve loaded Ad=", mAd.getId(), " size=",
						mAdSize, " milli=", System.currentTimeMillis()
								- startMilli);
				// The view is added only once; a view that already has a parent, or one cleared by
				// doDeactivate, is left alone.
				if (mAdView == null || mAdView.getParent() != null) {
					return;
				}

				if (mController != null && mController.getAdHolder() != null) {
					mController.getAdHolder().addView(mAdView, params);
					sendEvent(AnalyticEvent.AD_SERVED);
				}
			}

			@Override
			public void onAdError(AdError error) {
				ALog.e.tagMsg(this, "Verve failed=", error, " Ad=",
						mAd.getId(), " size=", mAdSize, " milli=",
						System.currentTimeMillis() - startMilli);
				sendEvent(AnalyticEvent.AD_FAILED);
				if (mController != null) {
					mController.onAdDeliveryFailed();
				}
			}
			
		});

		// Request new ad
		try {
			mAdView.requestAd(request);
		} catch (Exception exc) {
			ALog.e.tagMsg(this, "doActivate :: failed to load ad and fallback ", mAd.getId(), exc);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mAdView != null) {
			mAdView.pause();
		}
	}

	@Override
	protected void doDeactivate() {
		// Cancels any pending request, detaches the view from its parent and drops the reference
		// before the base deactivation runs.
		if (mAdView != null) {
			// stop ad view
			mAdView.cancelAdRequest();

			if (mAdView.getParent() != null) {
				((ViewGroup) mAdView.getParent()).removeView(mAdView);
			}
			mAdView = null;
		}

		super.doDeactivate();
	}
}
