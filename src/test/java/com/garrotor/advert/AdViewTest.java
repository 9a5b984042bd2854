/*
 * Robolectric tests that drive inline ads, interstitials and stored demographics through the SDK.
 * The MediationHost rule supplies three things: the activity that hosts each view, a server whose
 * received requests the tests read, and an events list. The listeners append a name to that list
 * each time a callback fires. Each test waits with host.await for a number of events and then
 * compares the whole list, so both the count and the order of callbacks are asserted.
 */
package com.garrotor.advert;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.garrotor.advert.demographics.Demographics;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.mediation.MediationHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Inline ads, interstitials and user demographics straight through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /**
     * As a JUnit rule on an instance field, a new MediationHost is built for each test, so events
     * and server requests never carry over between test methods.
     */
    @Rule
    public final MediationHost host = new MediationHost();

    /**
     * Builds an InlineAdView on the host activity, points both listeners at host.events and starts
     * the request at once. In these tests the keyword alone picks the outcome: "partner1" yields
     * an ad, "noad1" no ad, and "error1" an error.
     */
    private InlineAdView requestInline(String keyword) {
        InlineAdView view = new InlineAdView(host.activity);
        view.setAdKeyword(keyword);
        view.setOnInlineAdLoadedListener(() -> host.events.add("inline"));
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdResponse response) {
                host.events.add("loaded");
            }

            @Override
            public void onNoAdReturned(AdResponse response) {
                host.events.add("noad");
            }

            @Override
            public void onAdError(AdError error) {
                // Records only whether the AdError carried a cause, so "error:true" asserts that a
                // cause was attached, not what it was.
                host.events.add("error:" + (error.getCause() != null));
            }

            // Page-finished adds nothing to the list, so it never counts towards the numbers that
            // host.await waits for.
            @Override
            public void onAdPageFinished() {
            }
        });
        view.requestAd(new AdRequest());
        return view;
    }

    @Test
    public void inlineAdViewShowsServedAdAfterInlineListener() throws Exception {
        InlineAdView view = requestInline("partner1");
        // Waits for two events, "inline" then "loaded", with 10000 as the limit.
        host.await(2, 10000);

        assertEquals(asList("inline", "loaded"), host.events);
        assertEquals("300x250", host.server.requests.get(0).get("size"));
        // The served ad is rendered as a WebView in the view's first child slot.
        assertTrue(view.getChildAt(0) instanceof WebView);
    }

    @Test
    public void noAdAndServerErrorReachTheirListeners() throws Exception {
        requestInline("noad1");
        host.await(2, 10000);
        requestInline("error1");
        // host.events is not cleared between the two requests, so the count is cumulative. The
        // no-ad request gives "inline" and "noad" (two), and the error request adds only
        // "error:true" (three).
        host.await(3, 10000);

        assertEquals(asList("inline", "noad", "error:true"), host.events);
    }

    @Test
    public void interstitialBecomesReadyDisplaysAndCloses() throws Exception {
        InterstitialAd ad = new InterstitialAd(host.activity);
        ad.setAdKeyword("partner1");
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                host.events.add("ready");
            }

            @Override
            public void onAdFailed(AdError error) {
                host.events.add("failed");
            }

            @Override
            public void onNoAdReturned() {
                host.events.add("noad");
            }

            @Override
            public void onAdClosed() {
                host.events.add("closed");
            }
        });
        ad.requestAd(new AdRequest());
        // The interstitial is ready once the single "ready" event has arrived.
        host.await(1, 10000);
        assertTrue(ad.isAdReady());
        ad.display();

        // display() only starts an activity, which Robolectric does not run. The test takes the
        // started intent and builds InterstitialAdActivity from it, and setup() takes the activity
        // through creation to resumed.
        Intent shown = shadowOf(host.activity).getNextStartedActivity();
        ActivityController<InterstitialAdActivity> screen = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        // Once the interstitial screen is up, the ad no longer reports ready.
        assertFalse(ad.isAdReady());
        // Finishing the screen and stepping it through pause, stop and destroy is what yields
        // "closed". The expected list also proves neither "failed" nor "noad" fired.
        screen.get().finish();
        screen.pause().stop().destroy();

        assertEquals(asList("ready", "closed"), host.events);
    }

    @Test
    public void demographicsAreStoredAndReadBack() {
        // One builder is reused for all three cases; each later build changes only the age.
        VWUserDemographicsBuilder builder = VWUserDemographicsBuilder.create(host.activity).age(30).gender(VWGender.FEMALE);
        VerveAdSDK.instance().setUserDemographics(builder.build());
        Demographics stored = VerveAdSDK.instance().getUserDemographicsInternal(host.activity);
        assertEquals(30, stored.getAge());
        // Age 30 is stored as-is and falls in the 25-to-34 range.
        assertEquals(VWAgeRange.FROM_25_TO_34, stored.getAgeRange());
        assertEquals(VWGender.FEMALE, stored.getGender());

        VerveAdSDK.instance().setUserDemographics(builder.age(0).build());
        // An age of 0 reads back as -1.
        assertEquals(-1, VerveAdSDK.instance().getUserDemographicsInternal(host.activity).getAge());

        // The log is cleared first, so index 0 below is the first "VerveAdSDK" entry written from
        // this point on.
        ShadowLog.clear();
        VerveAdSDK.instance().setUserDemographics(builder.age(10).build());
        stored = VerveAdSDK.instance().getUserDemographicsInternal(host.activity);
        assertEquals(10, stored.getAge());
        // An age of 10 is still stored as 10, placed in UNDER_13, and logged at error level.
        assertEquals(VWAgeRange.UNDER_13, stored.getAgeRange());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("VerveAdSDK").get(0).type);
    }
}
