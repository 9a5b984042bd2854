/*
 * Runs the push intent service's register, unregister and reregister actions in turn, against a
 * push server that is started fresh for each test and addressed through a system property. After
 * each step it checks the server's registration map, its ordered action log, and the registration
 * id kept in default shared preferences.
 */
package com.belronor.android.framework.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.utils.WSIAppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import stubs.PushServer;

/** The push service's actions reach the push server and update the stored registration. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationIntentServiceTest {

    private PushServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new PushServer();
        System.setProperty(PushNotificationManagerImpl.PUSH_SERVER_PROPERTY, mServer.url());
    }

    /**
     * JUnit runs this even when the test fails, so the property never leaks into the next test and
     * the server is always stopped.
     */
    @After
    public void stopServer() {
        System.clearProperty(PushNotificationManagerImpl.PUSH_SERVER_PROPERTY);
        mServer.stop();
    }

    @Test
    public void registerUnregisterAndReregister() {
        WSIApp app = (WSIApp) RuntimeEnvironment.getApplication();
        // The location must be set before registering, because the server stores it as "Raleigh,
        // NC, US" against the id.
        app.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .setCurrentLocation(new WSIAppLocationsSettings.Location("Raleigh", "NC", "US"));

        run(PushNotificationIntentService.INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION);
        assertEquals(Collections.singletonMap("reg-1", "Raleigh, NC, US"), mServer.registrations);
        assertEquals("reg-1", storedId(app));

        run(PushNotificationIntentService.INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION);
        assertTrue(mServer.registrations.isEmpty());

        run(PushNotificationIntentService.INTENT_REREGISTER_FROM_PUSH_NOTIFICATION);
        // Reregister shows up as one unregister followed by one register, after the two earlier
        // single actions. The new id reg-2 replaces reg-1 both on the server and in preferences.
        assertEquals(Arrays.asList("register", "unregister", "unregister", "register"), mServer.actions);
        assertEquals(Collections.singletonMap("reg-2", "Raleigh, NC, US"), mServer.registrations);
        assertEquals("reg-2", storedId(app));
    }

    /**
     * create() followed by handleIntent() runs the service's handling on the test thread, so the
     * assertions after each call already see its effects.
     */
    private static void run(String action) {
        Robolectric.buildIntentService(PushNotificationIntentService.class, new Intent(action))
                .create().handleIntent();
    }

    private static String storedId(WSIApp app) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(WSIAppConstants.DEVICE_REG_ID_KEY, null);
    }
}
