/*
 * Builds the launch screen in code: a vertical layout whose upper frame hosts a GoogleFragment and
 * whose lower frame holds a 320x50 banner. In onCreate it also creates the interstitial for the
 * splash_interstitial slot, adds Reveal targeting from the reveal key and starts loading it. The
 * banner's AdViewController is created in onCreate and must exist before the later lifecycle
 * methods, which forward resume, pause and stop to it.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdViewController;
import com.belronor.android.framework.app.advertising.WSIAdSize;
import com.belronor.android.framework.app.advertising.interstitial.AbstractInterstitialAdProvider;
import com.belronor.android.framework.app.advertising.targeting.RevealTargeting;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.fragment.GoogleFragment;

/**
 * The launcher activity: shows the splash screen with a banner in its ad holder, and the splash
 * interstitial with Reveal targeting.
 */
public class SplashActivity extends Activity implements SplashScreenController {

    private AdViewController mAdViewController;
    private AbstractInterstitialAdProvider mInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.splash_content);
        // The screen above, the banner's ad holder below it.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the content all the height left after the ad holder takes
        // its wrapped height.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        FrameLayout adHolder = new FrameLayout(this);
        root.addView(adHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would put a second GoogleFragment in the frame.
        if (savedInstanceState == null) {
            // commitNow adds the fragment before onCreate returns.
            getFragmentManager().beginTransaction().add(content.getId(), new GoogleFragment()).commitNow();
        }

        WSIApp app = (WSIApp) getApplication();
        WSIAppAdvertisingSettings ads = app.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class);
        mAdViewController = new AdViewController(this, adHolder, ads.getSlot("splash_banner"), WSIAdSize.w320_h50);
        mAdViewController.activate();

        mInterstitial = AbstractInterstitialAdProvider.create(this, ads.getSlot("splash_interstitial").get(0));
        mInterstitial.getAdTargetingManager().addAdTargeting(new RevealTargeting(ads.getKey("reveal"), app));
        mInterstitial.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdViewController.onResume();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity's own pause, and stop likewise runs before
        // super.onStop.
        mAdViewController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mAdViewController.onStop();
        super.onStop();
    }
}
