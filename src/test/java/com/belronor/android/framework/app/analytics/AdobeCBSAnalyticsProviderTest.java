package com.belronor.android.framework.app.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.adobe.mobile.Analytics;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.utils.DestinationEndPoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubs.AnalyticsServer;
import stubs.AndroidHttp;

/**
 * Analytics hits reach the Adobe stand-in server. Adobe keeps its config in statics for the
 * life of its class loader, so this class runs in its own sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.adobe.mobile")
public class AdobeCBSAnalyticsProviderTest {

    private static AnalyticsServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        AndroidHttp.install();
        sServer = new AnalyticsServer();
        System.setProperty(WSIApp.ANALYTICS_SERVER_PROPERTY, sServer.server());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(WSIApp.ANALYTICS_SERVER_PROPERTY);
        sServer.stop();
    }

    @Test
    public void sendsActionsStatesVideoAndRssHits() throws Exception {
        WSIApp app = (WSIApp) RuntimeEnvironment.getApplication();
        app.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .setCurrentLocation(new WSIAppLocationsSettings.Location("Raleigh", "NC", "US"));
        // A device sends this broadcast sticky; Adobe waits for it before sending hits.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AdobeCBSAnalyticsProvider provider = new AdobeCBSAnalyticsProvider(new ConfigParameters(), app);

        app.onEvent(AnalyticEvent.AD_SERVED, "/0000/weather/splash_banner");
        Map<String, String> hit = nextHit("AdServed");
        assertEquals("/0000/weather/splash_banner", hit.get("c.app.screeninfo.Name"));

        app.onPageOpen(DestinationEndPoint.GOOGLE, Navigator.NavigationAction.PANEL_VIEW);
        hit = nextHit(null);
        assertEquals("GOOGLEPanel", hit.get("pageName"));
        assertEquals("GOOGLEPanel", hit.get("c.app.screeninfo.section"));
        assertEquals("Weather", hit.get("c.app.screeninfo.appname"));
        assertEquals("Raleigh, NC", hit.get("c.app.screeninfo.region"));
        assertEquals("1.0", hit.get("c.app.screeninfo.version"));

        provider.onVideoPlayed("http://v/1.mp4", "Storm", 50);
        hit = nextHit("VideoView");
        assertEquals("50", hit.get("c.app.screeninfo.Percentage"));
        assertEquals("video", hit.get("c.app.screeninfo.ContentType"));
        assertEquals("Raleigh, NC", hit.get("c.app.screeninfo.region"));

        provider.onRSSItemOpened("http://n/1", "Headline");
        hit = nextHit("WebView");
        assertEquals("Headline", hit.get("c.app.screeninfo.Title"));
        assertEquals("url", hit.get("c.app.screeninfo.ContentType"));
    }

    /**
     * The next hit (waiting up to 10 s); an action hit must carry the given action. While it waits,
     * it asks Adobe to send its queued hits: a hit queued while Adobe had no network otherwise waits
     * for the next track call.
     */
    private static Map<String, String> nextHit(String action) throws Exception {
        Map<String, String> hit = null;
        for (int waits = 0; hit == null && waits < 100; waits++) {
            shadowOf(Looper.getMainLooper()).idle();
            hit = sServer.nextHit(100);
            if (hit == null) {
                Analytics.sendQueuedHits();
            }
        }
        if (action != null) {
            assertEquals(action, hit.get("c.a.action"));
        }
        return hit;
    }
}
