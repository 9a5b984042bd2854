/*
 * Drives the two DFP custom event classes through MediationHost, which acts as the Google Mobile
 * Ads listener, and checks both the callbacks it records and the ad requests the local ad server
 * received. The host rule gives each test its own activity and turns the SDK on against a new ad
 * server before the test body runs. Banner requests pass their size as an AdSize, while
 * interstitial requests pass none.
 */
package com.garrotor.advert.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;
import com.garrotor.advert.InterstitialAdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Google Mobile Ads asks the DFP custom events for a banner and an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class DFPCustomEventTest {
    /**
     * As a JUnit rule the host runs before() and after() around each test, so host.activity and
     * host.server are ready in every test body.
     */
    @Rule
    public final MediationHost host = new MediationHost();

    @Test
    public void bannerHandsTheLoadedAdViewToDfp() throws Exception {
        // The category goes into the extras bundle under VerveExtras.CATEGORY and is expected in
        // the request as "weather"; the server parameter "partner1" becomes the keyword and the
        // 300 by 250 AdSize becomes "300x250".
        Bundle extras = new Bundle();
        extras.putSerializable(VerveExtras.CATEGORY, Category.WEATHER);
        host.dfpBanner(host.activity, "partner1", 300, 250, extras);
        // Waits up to 10 seconds for one callback; if none comes, the assertions below fail
        // instead of hanging.
        host.await(1, 10000);

        assertEquals(asList("loaded"), host.events);
        assertTrue(host.view instanceof AdView);
        Map<String, String> request = host.server.requests.get(0);
        assertEquals("partner1", request.get("keyword"));
        assertEquals("300x250", request.get("size"));
        assertEquals("weather", request.get("category"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        Bundle extras = new Bundle();
        extras.putString(VerveExtras.PARTNER_KEYWORD, "partner1");
        // The server parameter is null, so the keyword is expected to come from the
        // PARTNER_KEYWORD extra, as the request assertion below checks.
        CustomEventInterstitial interstitial = host.dfpInterstitial(host.activity, null, extras);
        host.await(1, 10000);
        interstitial.showInterstitial();

        // Robolectric records the started activity instead of launching it, so the test builds
        // InterstitialAdActivity from that intent itself; running and then finishing it is what
        // yields "opened" and "closed" after "loaded".
        Intent shown = shadowOf(host.activity).getNextStartedActivity();
        ActivityController<InterstitialAdActivity> screen = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        screen.get().finish();
        screen.pause().stop().destroy();

        assertEquals(asList("loaded", "opened", "closed"), host.events);
        assertEquals("partner1", host.server.requests.get(0).get("keyword"));
    }

    @Test
    public void noAdIsNoFill() throws Exception {
        // These keywords are expected to get no ad from the server, which each adapter reports as
        // ERROR_CODE_NO_FILL.
        host.dfpBanner(host.activity, "noad1", 320, 50, null);
        host.dfpInterstitial(host.activity, "noad2", null);
        host.await(2, 10000);

        String noFill = "failed:" + AdRequest.ERROR_CODE_NO_FILL;
        assertEquals(asList(noFill, noFill), host.events);
    }

    @Test
    public void emptyKeywordIsInvalidAndSdkOffCallsNothingBack() throws Exception {
        // The empty keyword and the null keyword with null extras each fail as invalid requests
        // without reaching the server; once the SDK is off, the two partner1 requests give no
        // callback at all, so the wait for three events runs until its 500 ms limit and only two
        // are recorded.
        host.dfpBanner(host.activity, "", 320, 50, new Bundle());
        host.dfpInterstitial(host.activity, null, null);
        MediationHost.setSdkOn(host.activity.getApplication(), false);
        host.dfpBanner(host.activity, "partner1", 320, 50, null);
        host.dfpInterstitial(host.activity, "partner1", null);
        host.await(3, 500);

        String invalid = "failed:" + AdRequest.ERROR_CODE_INVALID_REQUEST;
        assertEquals(asList(invalid, invalid), host.events);
        assertTrue(host.server.requests.isEmpty());
    }
}
