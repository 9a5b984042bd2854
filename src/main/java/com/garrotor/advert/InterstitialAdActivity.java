/*
 * Displays the ad that InterstitialAd.display leaves in the static showing field. onCreate claims
 * that InterstitialAd and its ad, builds a full-screen AdView with a close label over it, and then
 * shows the ad. The close label and the MRAID close callback both call finish. When the activity
 * is destroyed while finishing, onDestroy tells the InterstitialAd that the ad closed.
 */
package com.garrotor.advert;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows an {@link InterstitialAd} full screen with a close button, and reports its close.
 */
public class InterstitialAdActivity extends Activity {

    /**
     * Handoff slot between display and onCreate. display sets it, cleanUp clears it when it still
     * points at the caller, and onCreate empties it, so each display start hands the
     * InterstitialAd to one activity.
     */
    static InterstitialAd showing;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = showing;
        showing = null;
        // takeAd also clears the ad in the InterstitialAd, so isAdReady turns false and a second
        // display without a new request does nothing.
        Ad ad = interstitialAd != null ? interstitialAd.takeAd() : null;
        // With no pending InterstitialAd, or one whose ad was already taken, the activity closes
        // without drawing anything.
        if (ad == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        AdView adView = new AdView(this);
        adView.fullscreen = true;
        adView.setOnLeaveAppListener(interstitialAd.getOnLeaveAppListener());
        adView.setMraidListener(new MRAIDListener() {
            @Override
            public void onStateChange(MRAIDState state) {
            }

            @Override
            public void onClose(MRAIDState state) {
                finish();
            }
        });
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.argb(128, 0, 0, 0));
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // It is added after the AdView so the FrameLayout draws it on top, in the top end corner.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        adView.showAd(ad);
    }

    @Override
    protected void onDestroy() {
        // isFinishing is true after finish or a user close, and only then is onAdClosed reported;
        // nulling the field keeps it from being reported twice.
        if (isFinishing() && interstitialAd != null) {
            interstitialAd.onClosed();
            interstitialAd = null;
        }
        super.onDestroy();
    }
}
