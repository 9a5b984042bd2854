/*
 * Plays the part of the mediation SDKs in tests: it creates each custom event by reflection from
 * its class name in this package, calls the event's request or load method with itself as the
 * listener, and appends one string per callback to events. It implements both DFP listener
 * interfaces and MoPub's banner listener, and callbacks that mean the same thing map to the same
 * string, so tests compare plain event lists across networks. Used as a JUnit rule, it prepares an
 * activity and a new ad server with the SDK on around each test; tests then call a request method
 * and await before they assert.
 */
package com.garrotor.advert.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.garrotor.advert.VerveAdSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AdServer;

/**
 * Does what Google Mobile Ads and MoPub do with a custom event: instantiates it by class name, asks
 * it for an ad with this object as the listener and records the callbacks.
 */
public final class MediationHost extends ExternalResource implements CustomEventBannerListener, CustomEventInterstitialListener,
        com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener {
    /**
     * Class names are resolved against this prefix, so the adapters must stay in this package
     * under these exact names.
     */
    private static final String PACKAGE = "com.garrotor.advert.mediation.";

    /**
     * A thread-safe list, since await reads its size while callbacks append to it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** As a test rule: an activity, and the SDK on with its ads from this ad server, for each test. */
    public Activity activity;
    public AdServer server;
    /**
     * The last view given to a banner load callback; an interstitial load leaves it unchanged.
     */
    View view;

    @Override
    protected void before() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = startSdk(activity.getApplication());
    }

    @Override
    protected void after() {
        // Stops only the server started in before(); the SDK settings written there are not reset
        // here.
        server.stop();
    }

    /** The SDK on, its ads coming from a new ad server stand-in. */
    public static AdServer startSdk(Application app) throws IOException {
        AdServer server = new AdServer();
        // Writing the server's base URL to the ad view settings is what points the SDK's ad
        // requests at this server.
        VerveAdSDK.getSettingsFactory(app).getAdViewSettings(app).edit(app).setBaseUrl(server.getBaseUrl()).commit();
        setSdkOn(app, true);
        return server;
    }

    static void setSdkOn(Application app, boolean on) {
        // The mode argument is 1 for on and 0 for off; the other initialize arguments are passed
        // as null.
        VerveAdSDK.initialize(app, null, on ? 1 : 0, null);
    }

    CustomEventBanner dfpBanner(Context context, String serverParameter, int width, int height, Bundle extras) throws Exception {
        // newInstance needs a public no-argument constructor, the same way the ad networks create
        // adapters from their names.
        CustomEventBanner banner = (CustomEventBanner) Class.forName(PACKAGE + "VWDFPCustomEventBanner_Android").newInstance();
        // The mediation ad request argument is always null here, so the adapters are exercised
        // without one.
        banner.requestBannerAd(context, this, serverParameter, new AdSize(width, height), null, extras);
        return banner;
    }

    CustomEventInterstitial dfpInterstitial(Context context, String serverParameter, Bundle extras) throws Exception {
        CustomEventInterstitial ad = (CustomEventInterstitial) Class.forName(PACKAGE + "VWDFPCustomEventInterstitial_Android").newInstance();
        ad.requestInterstitialAd(context, this, serverParameter, null, extras);
        return ad;
    }

    void moPubBanner(Context context, Map<String, String> serverExtras) throws Exception {
        Object banner = Class.forName(PACKAGE + "VWMoPubCustomEventBanner_Android").newInstance();
        // loadBanner is looked up on MoPub's CustomEventBanner base class and made accessible
        // because it is not public there; invoking the base method still runs the adapter's
        // override.
        Method load = com.mopub.mobileads.CustomEventBanner.class.getDeclaredMethod("loadBanner", Context.class,
                com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener.class, Map.class, Map.class);
        load.setAccessible(true);
        // The local extras are an empty map; only the server extras vary between tests.
        load.invoke(banner, context, this, new HashMap<String, Object>(), serverExtras);
    }

    /** MoPub server extras; a null value leaves its key out. */
    static Map<String, String> moPubExtras(String keyword, String width, String height) {
        // For example, moPubExtras("partner1", "320", null) gives a map with the keyword and
        // ad_width only, which lets tests send incomplete extras.
        Map<String, String> extras = new HashMap<>();
        String[] keys = {VerveExtras.PARTNER_KEYWORD, "ad_width", "ad_height"};
        String[] values = {keyword, width, height};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                extras.put(keys[i], values[i]);
            }
        }
        return extras;
    }

    /** Runs the main looper until <code>count</code> callbacks came or <code>millis</code> passed. */
    public void await(int count, long millis) throws InterruptedException {
        // The sleep comes before the check, so the loop runs at least once even for a count of
        // zero and can pass millis by one step; idling the main looper is what delivers the
        // callbacks posted there.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (events.size() < count && System.currentTimeMillis() < end);
    }

    @Override
    public void onAdLoaded(View view) {
        this.view = view;
        events.add("loaded");
    }

    @Override
    public void onBannerLoaded(View view) {
        // MoPub's banner load goes through the DFP callback, so a MoPub banner also records
        // "loaded" and sets view.
        onAdLoaded(view);
    }

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        events.add("failed:" + errorCode);
    }

    @Override
    public void onBannerFailed(MoPubErrorCode errorCode) {
        // A MoPub failure records the enum name, e.g. "failed:NETWORK_NO_FILL", while a DFP
        // failure records the integer error code.
        events.add("failed:" + errorCode);
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdOpened() {
        events.add("opened");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdLeftApplication() {
        events.add("left");
    }

    @Override
    public void onLeaveApplication() {
        // MoPub's leave-application callback records "left", the same string as the DFP callback.
        events.add("left");
    }
}
