package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.weather.ui.SplashActivity;
import com.belronor.android.weather.ui.fragment.GoogleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts and its launcher activity shows GoogleFragment. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsGoogleFragment() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof WSIApp);
        Fragment shown = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            shown = fragment;
        }
        assertTrue(shown instanceof GoogleFragment);
        assertNotNull(shown.getView());
        assertTrue(shown.getView().isShown());
        assertEquals(R.anim.fade_in, ((GoogleFragment) shown).getEnterAnimation());
    }
}
