/*
 * Robolectric tests of ConfigLoader against a local config server. Before each test the admin
 * store points at that server's config URL and a partner keyword is stored. The load helper starts
 * a loader and idles the main looper until the listener receives a result. The tests then check
 * the result code, the raw body kept in the config request store, and the config read back or
 * resolved.
 */
package com.garrotor.advert.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garrotor.advert.AdLoader;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.adattribution.SupportServiceUtils;
import com.garrotor.advert.config2.SettingsFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.ConfigServer;

/** ConfigLoader fetches, parses and stores the config served by the stand-in; its error paths. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    private Application app;
    private SettingsFactory factory;
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ConfigServer();
        factory = VerveAdSDK.getSettingsFactory(app);
        // ConfigLoader asks the URL kept in the admin store. Storing the partner keyword is what
        // makes the query carry partnerKeyword=partner.
        factory.getAdminStore(app).edit(app).put("Admin_AdminConfigUrl", server.getConfigUrl(), true).commit();
        SupportServiceUtils.storePartnerKeyword(app, "partner");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one load and waits until the listener hears of it. */
    private ConfigResult load(ConfigLoader loader) throws InterruptedException {
        AtomicReference<ConfigResult> out = new AtomicReference<>();
        // start must accept the request. Success and failure both land in out, so one poll loop
        // covers either path.
        assertTrue(loader.start(app, null, null, new AdLoader.Listener<ConfigResult, ConfigResult>() {
            @Override
            public void onSuccess(ConfigResult response) {
                out.set(response);
            }

            @Override
            public void onFailure(ConfigResult failure) {
                out.set(failure);
            }
        }));
        // Polls up to 500 times at 20 ms, about 10 s, idling the main looper each time so
        // callbacks posted there get delivered.
        for (int i = 0; i < 500 && out.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(out.get());
        return out.get();
    }

    @Test
    public void fetchesStoresAndReadsBackTheServedConfig() throws Exception {
        ConfigLoader loader = new ConfigLoader();
        ConfigResult result = load(loader);
        // A first load of a new config gives code 0; the result's toString is the failure message.
        assertEquals(result.toString(), 0, result.getResultCode());
        assertTrue(server.queries.get(0).contains("partnerKeyword=partner"));
        // The raw served body is stored unchanged as the result key.
        assertEquals(server.body(), factory.getConfigRequestStore(app).getResultKey());
        assertTrue(ConfigLoader.isEnabled(app));
        RemoteConfig stored = new ConfigLoader().getConfig(app);
        assertNotNull(stored);
        assertEquals("local-key", stored.getElnotecConfig().getApiKey());

        // The same config again is unchanged.
        assertEquals(1, load(loader).getResultCode());
    }

    @Test
    public void serverErrorFailsAndTheFallbackIsUsed() throws Exception {
        // The stored result is cleared first, so the null checks below show that the failed load
        // stored nothing.
        factory.getConfigRequestStore(app).edit(app).setResultKey(null).commit();
        server.setHttpStatus(500);
        ConfigLoader loader = new ConfigLoader();
        ConfigResult result = load(loader);
        // An HTTP 500 gives code -1 with an error set, and no stored config can be read back.
        assertEquals(-1, result.getResultCode());
        assertTrue(result.hasError());
        assertNull(factory.getConfigRequestStore(app).getResultKey());
        assertNull(loader.getConfig(app));
        // The built-in encrypted config cannot be read here, so resolveConfig() gives the code's own fallback.
        assertNull(loader.getBuiltInConfig());
        RemoteConfig fallback = loader.resolveConfig();
        assertNotNull(fallback);
        // The fallback exists but differs from the served config's key.
        assertNotEquals("local-key", fallback.getElnotecConfig().getApiKey());
    }
}
