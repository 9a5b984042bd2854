/*
 * Builds SplashActivity through setup and checks that its application is WSIApp. It also checks
 * that the last fragment in its manager is a visible GoogleFragment with the fade-in enter
 * animation. After the activity is recreated, the same fragment check runs again.
 */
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
import org.robolectric.android.controller.ActivityController;

/** The app starts and its launcher activity shows GoogleFragment. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsGoogleFragment() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(controller.get().getApplication() instanceof WSIApp);
        Fragment shown = shownFragment(controller.get());
        assertEquals(R.anim.fade_in, ((GoogleFragment) shown).getEnterAnimation());
        // recreated, as on a rotation, the activity shows the restored fragment again
        controller.recreate();
        shownFragment(controller.get());
    }

    /**
     * Keeps the last fragment in the manager's list and asserts it is a GoogleFragment whose view
     * exists and is shown. Being shown needs the view and all its ancestors to be visible and
     * attached.
     */
    private static Fragment shownFragment(SplashActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            shown = fragment;
        }
        assertTrue(shown instanceof GoogleFragment);
        assertNotNull(shown.getView());
        assertTrue(shown.getView().isShown());
        return shown;
    }
}
