package com.garrotor.advert.mediation;

import static com.garrotor.advert.mediation.MediationHost.moPubExtras;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrotor.advert.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.AdServer;

/** J12: MoPub asks the custom event for a banner of the size in its server extras. */
@RunWith(RobolectricTestRunner.class)
public class MoPubCustomEventBannerTest {
    private final MediationHost host = new MediationHost();
    private Activity activity;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = MediationHost.startSdk(activity.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsBannerOfTheExtrasSize() throws Exception {
        host.moPubBanner(activity, moPubExtras("partner1", "320", "50"));
        host.await(1, 10000);

        assertEquals(asList("loaded"), host.events);
        assertTrue(host.view instanceof AdView);
        assertEquals("partner1", server.requests.get(0).get("keyword"));
        assertEquals("320x50", server.requests.get(0).get("size"));
    }

    @Test
    public void unusableExtrasOrContextAreConfigurationErrors() throws Exception {
        host.moPubBanner(activity, null);
        host.moPubBanner(activity, moPubExtras("partner1", "320", null));
        host.moPubBanner(activity, moPubExtras("partner1", "wide", "50"));
        host.moPubBanner(activity, moPubExtras("", "320", "50"));
        host.moPubBanner(activity.getApplicationContext(), moPubExtras("partner1", "320", "50"));
        host.await(6, 500);

        assertEquals(Collections.nCopies(5, "failed:ADAPTER_CONFIGURATION_ERROR"), host.events);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void noAdIsNoFillAndSdkOffCallsNothingBack() throws Exception {
        host.moPubBanner(activity, moPubExtras("noad", "728", "90"));
        host.await(1, 10000);
        MediationHost.setSdkOn(activity.getApplication(), false);
        host.moPubBanner(activity, moPubExtras("partner1", "320", "50"));
        host.await(2, 500);

        assertEquals(asList("failed:NETWORK_NO_FILL"), host.events);
        assertEquals(1, server.requests.size());
    }
}
