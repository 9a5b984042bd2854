/*
 * Loads MoPub banners through the MediationHost rule and checks three things: which server extras
 * yield a loaded AdView, which are rejected as configuration errors before any ad request, and
 * that a no-ad answer is reported as no fill while an SDK that is off gives no callback.
 */
package com.garrotor.advert.mediation;

import static com.garrotor.advert.mediation.MediationHost.moPubExtras;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrotor.advert.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** MoPub asks the custom event for a banner of the size in its server extras. */
@RunWith(RobolectricTestRunner.class)
public class MoPubCustomEventBannerTest {
    @Rule
    public final MediationHost host = new MediationHost();

    @Test
    public void loadsBannerOfTheExtrasSize() throws Exception {
        host.moPubBanner(host.activity, moPubExtras("partner1", "320", "50"));
        host.await(1, 10000);

        assertEquals(asList("loaded"), host.events);
        assertTrue(host.view instanceof AdView);
        assertEquals("partner1", host.server.requests.get(0).get("keyword"));
        assertEquals("320x50", host.server.requests.get(0).get("size"));
    }

    @Test
    public void unusableExtrasOrContextAreConfigurationErrors() throws Exception {
        // These six calls are each expected to fail before reaching the ad server: null extras, a
        // missing height, a non-numeric width, an empty keyword, an application context instead of
        // an activity, and the size 300x50.
        host.moPubBanner(host.activity, null);
        host.moPubBanner(host.activity, moPubExtras("partner1", "320", null));
        host.moPubBanner(host.activity, moPubExtras("partner1", "wide", "50"));
        host.moPubBanner(host.activity, moPubExtras("", "320", "50"));
        host.moPubBanner(host.activity.getApplicationContext(), moPubExtras("partner1", "320", "50"));
        host.moPubBanner(host.activity, moPubExtras("partner1", "300", "50"));
        // Waiting for seven events within 500 ms lets the wait run out, so any callback beyond the
        // six expected ones would show up in the assertion.
        host.await(7, 500);

        assertEquals(Collections.nCopies(6, "failed:ADAPTER_CONFIGURATION_ERROR"), host.events);
        assertTrue(host.server.requests.isEmpty());
    }

    @Test
    public void noAdIsNoFillAndSdkOffCallsNothingBack() throws Exception {
        host.moPubBanner(host.activity, moPubExtras("noad", "728", "90"));
        host.await(1, 10000);
        MediationHost.setSdkOn(host.activity.getApplication(), false);
        // With the SDK off, this request reaches neither a callback nor the server, so both the
        // event list and the request count stay at one.
        host.moPubBanner(host.activity, moPubExtras("partner1", "320", "50"));
        host.await(2, 500);

        assertEquals(asList("failed:NETWORK_NO_FILL"), host.events);
        assertEquals(1, host.server.requests.size());
    }
}
