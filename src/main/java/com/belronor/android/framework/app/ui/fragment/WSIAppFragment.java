/*
 * Base screen: onAttach stores the application as WSIApp, onCreateView inflates the subclass
 * layout, lets the subclass fill it and plays an optional enter animation, and onResume reports a
 * screen-view page open unless the subclass turns this off.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * Base of the app's screens: inflates {@link #getLayout()}, lets the subclass fill it and plays the
 * enter animation; a resumed screen is reported as a page view unless it opts out.
 */
public abstract class WSIAppFragment extends Fragment {

    protected WSIApp mWsiApp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is cast to WSIApp, so this needs the app to run with WSIApp as
        // its Application.
        mWsiApp = (WSIApp) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container.
        View root = inflater.inflate(getLayout(), container, false);
        initializeContent(inflater, root);
        // Zero means no animation; subclasses return an animation resource id to play one.
        if (getEnterAnimation() != 0) {
            root.startAnimation(AnimationUtils.loadAnimation(mWsiApp, getEnterAnimation()));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (triggerAnalyticPageView()) {
            // Sent on every resume, so returning to a screen counts as a new page view.
            mWsiApp.onPageOpen(getScreenId(), Navigator.NavigationAction.SCREEN_VIEW);
        }
    }

    protected abstract DestinationEndPoint getScreenId();

    protected abstract int getLayout();

    protected void initializeContent(LayoutInflater inflater, View root) {
    }

    public int getEnterAnimation() {
        return 0;
    }

    public int getExitAnimation() {
        return 0;
    }

    /**
     * Subclasses return false to keep their resumes out of the page views.
     */
    protected boolean triggerAnalyticPageView() {
        return true;
    }
}
