/*
 * Starts an activity and the ad SDK's request server, gives AdViewController a single provider
 * entry for a 300x250 slot, and polls the main looper until the holder gains a child. It then
 * checks that this child is an AdView and that the first request the server recorded carried the
 * expected keyword, size and category.
 */
package com.belronor.android.framework.app.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.garrotor.advert.AdView;
import com.garrotor.advert.mediation.MediationHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

import stubs.AdServer;

/** AdViewController shows the ad SDK's AdView through VerveAdProvider. */
@RunWith(RobolectricTestRunner.class)
public class VerveAdProviderTest {

    @Test
    public void loadedAdViewIsShownInHolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdServer server = MediationHost.startSdk(activity.getApplication());
        FrameLayout holder = new FrameLayout(activity);
        // One Advertising entry with an empty parameter map. Its "weather" argument reappears as
        // both the keyword and the category in the recorded request.
        new AdViewController(activity, holder, Collections.singletonList(new Advertising("Verve", "weather", 0,
                new HashMap<String, String>())), WSIAdSize.w300_h250).activate();
        // Polls for at most 10 s. The sleep lets work off the main thread progress, and idling
        // runs the main-looper work that adds the view. On timeout the holder stays empty,
        // getChildAt(0) returns null and the instanceof assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (holder.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        assertTrue(holder.getChildAt(0) instanceof AdView);
        assertEquals("weather", server.requests.get(0).get("keyword"));
        assertEquals("300x250", server.requests.get(0).get("size"));
        assertEquals("weather", server.requests.get(0).get("category"));
    }
}
