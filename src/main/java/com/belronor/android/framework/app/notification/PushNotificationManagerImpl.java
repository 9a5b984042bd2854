package com.belronor.android.framework.app.notification;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.WSIAppConstants;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Registers the device with the push server for alerts at the current location. The server hands
 * out the registration id, which is kept under {@link WSIAppConstants#DEVICE_REG_ID_KEY} and sent
 * again with later registrations until it is cleared.
 */
public class PushNotificationManagerImpl {

    /** System property that points the push registration at another server URL. */
    public static final String PUSH_SERVER_PROPERTY = "wsi.push.server";

    private final WSIApp mWsiApp;
    private final SharedPreferences mPrefs;

    public PushNotificationManagerImpl(WSIApp wsiApp) {
        mWsiApp = wsiApp;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(wsiApp);
    }

    /** Registers the current location; the id the server answers with is stored. */
    public void doRegisterLocationForPushNotification() {
        WSIAppLocationsSettings.Location location = mWsiApp.getSettingsManager()
                .getSettings(WSIAppLocationsSettings.class).getCurrentLocation();
        try {
            JSONObject request = new JSONObject()
                    .put("action", "register")
                    .put("registration_id", mPrefs.getString(WSIAppConstants.DEVICE_REG_ID_KEY, null))
                    .put("location", location != null ? location.getLongDescription(true) : null);
            String regId = post(request).getString("registration_id");
            mPrefs.edit().putString(WSIAppConstants.DEVICE_REG_ID_KEY, regId).apply();
        } catch (Exception e) {
            ALog.e.tagMsg(this, "push registration failed ", e);
        }
    }

    /** Removes the stored id's registration from the server, then runs the callback if given. */
    public void doUnregisterFromPushNotification(Runnable onDone) {
        String regId = mPrefs.getString(WSIAppConstants.DEVICE_REG_ID_KEY, null);
        if (regId != null) {
            try {
                post(new JSONObject().put("action", "unregister").put("registration_id", regId));
            } catch (Exception e) {
                ALog.e.tagMsg(this, "push unregistration failed ", e);
            }
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /** Forgets the stored registration id, so the next registration gets a new one. */
    public void clearGcmTokenId() {
        mPrefs.edit().remove(WSIAppConstants.DEVICE_REG_ID_KEY).apply();
    }

    private JSONObject post(JSONObject body) throws Exception {
        URL url = new URL(System.getProperty(PUSH_SERVER_PROPERTY, WSIAppConstants.gcmSendHost));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("push server answered " + connection.getResponseCode());
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }
}
