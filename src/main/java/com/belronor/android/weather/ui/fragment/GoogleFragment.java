/*
 * Fragment for the GOOGLE screen. It inflates the fragment_google layout, fades in when it enters,
 * fades out when it leaves, and opts out of the analytics page view. On attach it keeps its host
 * as a SplashScreenController.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.SplashScreenController;

public class GoogleFragment extends WSIAppFragment {

    private SplashScreenController mSplashScreenConroller;
    private Animation mFadeIn;

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // The host context must implement SplashScreenController, or this cast throws
        // ClassCastException during attach.
        mSplashScreenConroller = (SplashScreenController) activity;

    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.GOOGLE;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater,
                                     final View root) {
        super.initializeContent(inflater, root);
        // Runs after the base content setup and loads the fade-in animation resource for this
        // screen.
        mFadeIn = AnimationUtils.loadAnimation(mWsiApp, R.anim.fade_in);
    }

    @Override
    public int getExitAnimation() {
        return R.anim.fade_out;
    }

    @Override
    public int getEnterAnimation() {
        return R.anim.fade_in;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_google;
    }

    @Override
    protected boolean triggerAnalyticPageView() {
        return false;
    }
}
