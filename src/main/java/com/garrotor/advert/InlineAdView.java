package com.garrotor.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An inline AdView, sized {@link AdSize#MEDIUM_RECTANGLE} by default.
 */
public class InlineAdView extends AdView {

	/**
	 * A listener interface for inline ad load events
	 */
	public interface OnInlineAdLoadedListener {
		/**
		 * Called when an ad response has been received, before it is passed on to the view
		 */
		void onInlineAdLoaded();
	}

	/**
	 * Public, so it can also be assigned directly, bypassing the setter.
	 */
	public OnInlineAdLoadedListener onInlineAdLoadedListener;

	/**
	 * Core constructor for use within layout files.
	 * @param context activity context
	 * @param attrs specific attributes within the context
	 */
	public InlineAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after the super constructor, so the medium rectangle default overrides whatever
		// size AdView set.
		initDefaults();
	}

	/**
	 * Constructor to configure the view.
	 * @param context activity context
	 */
	public InlineAdView(Context context) {
		super(context);
		initDefaults();
	}

	/**
	 * Constructor to configure the view with a custom api.
	 * @param context activity context
	 * @param api custom api
	 */
	public InlineAdView(Context context, VerveAdApi api) {
		super(context, api);
		initDefaults();
	}

	/**
	 * Sets an {@link OnInlineAdLoadedListener}.
	 *
	 * @param listener callback for when the ad is loaded
	 */
	public void setOnInlineAdLoadedListener(OnInlineAdLoadedListener listener) {
		this.onInlineAdLoadedListener = listener;
	}

	private void initDefaults() {
		// Callers that need another size have to set it after construction.
		adSize = AdSize.MEDIUM_RECTANGLE;
	}

	/**
	 * The listener fires before super handles the response, so it runs before the ad reaches the
	 * view, as the interface documents.
	 */
	@Override
	protected void onAdResponse(AdResponse response) {
		if (onInlineAdLoadedListener != null) {
			onInlineAdLoadedListener.onInlineAdLoaded();
		}

		super.onAdResponse(response);
	}

	/**
	 * Sets the {@link AdClickedListener} and {@link AdListener} in a single call.
	 * @param adClickedListener listener for ad clicks
	 * @param adListener listener for ad events
	 */
	public void setListeners(AdClickedListener adClickedListener, AdListener adListener) {
		setAdClickedListener(adClickedListener);
		setAdListener(adListener);
	}
}
