/*
 * Creates an interstitial provider for the first entry of the "splash_interstitial" slot, adds
 * Reveal targeting, loads, and lets the main looper run. It then reads the AdMob request back by
 * reflection to check its network extras. Finally it drives the listener's close callback to check
 * that a next ad is prepared but not yet shown.
 */
package com.belronor.android.framework.app.advertising.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.targeting.RevealTargeting;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.stepleaderdigital.reveal.Reveal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The splash interstitial through AdMob with Reveal targeting. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdMobAdProviderTest {

    @Test
    public void loadsWithRevealPersonasThenShowsOncePerRefreshTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WSIApp app = (WSIApp) activity.getApplication();
        WSIAppAdvertisingSettings ads = app.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class);
        AbstractInterstitialAdProvider provider = AbstractInterstitialAdProvider.create(activity,
                ads.getSlot("splash_interstitial").get(0));
        // Targeting is added before loadAd so that it is part of the request built there.
        provider.getAdTargetingManager().addAdTargeting(new RevealTargeting(ads.getKey("reveal"), app));
        provider.loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        Bundle extras = request(provider).getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("splash", extras.getString("section"));
        // Personas are joined with commas, so a persona list of "a" and "b" must arrive as "a,b".
        assertEquals(TextUtils.join(",", Reveal.getInstance().getPersonas()), extras.getString("reveal"));
        // Loaded, then shown by the listener: the ad is used up.
        assertFalse(provider.isAdExist());

        // Closing prepares the next ad, which waits for the slot's refresh time.
        provider.new InterstitialAdListener().onAdClosed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.isAdExist());
        assertFalse(provider.showAd());
    }

    /**
     * Reads the provider's private mAdMobInterstitialAd field and then that ad's private mRequest
     * field. If either field is renamed, getDeclaredField throws and the test fails. The provider
     * must be an InterstitialAdMobAdProvider for the first get to succeed.
     */
    private static AdRequest request(AbstractInterstitialAdProvider provider) throws Exception {
        Field adField = InterstitialAdMobAdProvider.class.getDeclaredField("mAdMobInterstitialAd");
        adField.setAccessible(true);
        Field requestField = InterstitialAd.class.getDeclaredField("mRequest");
        requestField.setAccessible(true);
        return (AdRequest) requestField.get(adField.get(provider));
    }
}
