package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A view that requests an ad for its keyword and size from the ad server, shows the returned
 * markup in a WebView and tells its listeners about the load, clicks and MRAID states. The ad
 * calls MRAID through mraid:// links (mraid.expand(), mraid.close(), mraid.open(url)).
 */
public class AdView extends FrameLayout {

    /**
     * Prepended to every ad's markup so the ad's mraid calls become navigations, which
     * shouldOverrideUrlLoading intercepts; open encodes its target so it survives as the url query
     * parameter.
     */
    private static final String MRAID_BRIDGE = "<script>var mraid={"
            + "expand:function(){location.href='mraid://expand'},"
            + "close:function(){location.href='mraid://close'},"
            + "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u)}};</script>";

    protected AdSize adSize = AdSize.BANNER;

    private final VerveAdApi api;
    private String keyword;
    private AdListener adListener;
    private AdClickedListener adClickedListener;
    private MRAIDListener mraidListener;
    private OnLeaveApplicationListener onLeaveAppListener;

    /**
     * Identity of the latest request, compared by reference in the callbacks and set to null once
     * a response, error or cancel ends it.
     */
    private Object pendingRequest;
    private WebView webView;
    private Ad ad;
    private MRAIDState state = MRAIDState.LOADING;
    /**
     * When true, showAd sizes the WebView to fill this view instead of to the ad's dp size.
     */
    boolean fullscreen;

    public AdView(Context context) {
        this(context, new VerveAdApi(context));
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        api = new VerveAdApi(context);
    }

    public AdView(Context context, VerveAdApi api) {
        super(context);
        this.api = api;
    }

    public void setAdKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdClickedListener(AdClickedListener adClickedListener) {
        this.adClickedListener = adClickedListener;
    }

    public void setMraidListener(MRAIDListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    public void setOnLeaveAppListener(OnLeaveApplicationListener onLeaveAppListener) {
        this.onLeaveAppListener = onLeaveAppListener;
    }

    /**
     * Requests an ad; a request still running is dropped.
     */
    public void requestAd(AdRequest request) {
        // A new object per call: after two calls, the first call's callback finds pendingRequest
        // holding the second token and does nothing.
        final Object token = new Object();
        pendingRequest = token;
        api.requestAd(keyword, adSize.getWidth(), adSize.getHeight(), request, new VerveAdApi.Callback() {
            @Override
            public void onResponse(AdResponse response) {
                if (pendingRequest == token) {
                    // Cleared before notifying, so a listener that starts a new request from its
                    // callback keeps that new token.
                    pendingRequest = null;
                    onAdResponse(response);
                }
            }

            @Override
            public void onError(AdError error) {
                if (pendingRequest == token) {
                    pendingRequest = null;
                    if (adListener != null) {
                        adListener.onAdError(error);
                    }
                }
            }
        });
    }

    /**
     * Drops the running request, so none of its listeners fire.
     */
    public void cancelAdRequest() {
        pendingRequest = null;
    }

    /**
     * Shows the response's ad and reports it loaded, or reports that no ad came.
     */
    protected void onAdResponse(AdResponse response) {
        // A response without an ad leaves any ad already shown in place.
        if (response.ad == null) {
            if (adListener != null) {
                adListener.onNoAdReturned(response);
            }
            return;
        }
        showAd(response.ad);
        if (adListener != null) {
            adListener.onAdLoaded(response);
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void showAd(Ad ad) {
        this.ad = ad;
        // The WebView is created once and reused, so later ads replace the markup in the same
        // view.
        if (webView == null) {
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new AdWebViewClient());
            addView(webView);
        }
        // Ad sizes are in dp; a 320x50 ad on a screen of density 2 gets a 640x100 px WebView.
        webView.setLayoutParams(fullscreen
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LayoutParams(toPx(ad.width), toPx(ad.height)));
        // Shown again here because a close from the DEFAULT state hides the view with GONE.
        setVisibility(VISIBLE);
        setState(MRAIDState.LOADING);
        // The bridge script comes first in the document, so mraid is defined before the ad's own
        // scripts run.
        webView.loadDataWithBaseURL(null, MRAID_BRIDGE + ad.markup, "text/html", "UTF-8", null);
    }

    private int toPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void setState(MRAIDState state) {
        this.state = state;
        if (mraidListener != null) {
            mraidListener.onStateChange(state);
        }
    }

    private void handleMraid(Uri uri) {
        String command = uri.getHost() != null ? uri.getHost() : "";
        switch (command) {
            case "expand":
                // expand is ignored unless the ad is in DEFAULT, so it has no effect while
                // LOADING, EXPANDED or HIDDEN.
                if (state == MRAIDState.DEFAULT) {
                    setState(MRAIDState.EXPANDED);
                }
                break;
            case "close":
                // close from EXPANDED returns to DEFAULT and keeps the view; from any other state,
                // for example DEFAULT, it hides the ad and the view goes GONE.
                MRAIDState closed = state == MRAIDState.EXPANDED ? MRAIDState.DEFAULT : MRAIDState.HIDDEN;
                setState(closed);
                if (closed == MRAIDState.HIDDEN) {
                    setVisibility(GONE);
                }
                if (mraidListener != null) {
                    mraidListener.onClose(closed);
                }
                break;
            case "open":
                String url = uri.getQueryParameter("url");
                if (url != null) {
                    onClick(Uri.parse(url));
                }
                break;
            default:
                AdLogger.warn("Unknown MRAID command: " + uri);
        }
    }

    /**
     * The click listener may handle the click; otherwise the SDK opens the link outside the app.
     */
    private void onClick(Uri uri) {
        // A listener returning true consumes the click; the ad passed is the last one shown.
        if (adClickedListener != null && adClickedListener.onAdClicked(ad, uri)) {
            return;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            AdLogger.warn("No activity opens " + uri);
            // Without a handling activity the leave-application callback is skipped, since the app
            // was not left.
            return;
        }
        if (onLeaveAppListener != null) {
            onLeaveAppListener.onLeaveApplication();
        }
    }

    private class AdWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the first finish after showAd moves LOADING to DEFAULT, but the page-finished
            // callback fires on every load.
            if (state == MRAIDState.LOADING) {
                setState(MRAIDState.DEFAULT);
            }
            if (adListener != null) {
                adListener.onAdPageFinished();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("mraid".equals(uri.getScheme())) {
                handleMraid(uri);
            } else {
                onClick(uri);
            }
            // Returning true keeps every navigation out of the WebView, so links never replace the
            // ad's page.
            return true;
        }
    }
}
