/*
 * Runs push notification registration work off the main thread, as IntentService does, handling
 * one intent at a time. The intent action selects the work: register the current location,
 * unregister, or re-register. The work itself is delegated to the app's
 * PushNotificationManagerImpl, which onCreate fetches from the application. Intents whose action
 * matches none of these are ignored.
 */
package com.belronor.android.framework.app.notification;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.log.ALog;

public class PushNotificationIntentService extends IntentService {

    public static final String INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION = "register_location_for_push_notification";
    public static final String INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION = "unregister_from_push_notification";
    public static final String INTENT_REREGISTER_FROM_PUSH_NOTIFICATION = "reregister_from_push_notification";

    private WSIApp mWsiApp;
    private PushNotificationManagerImpl mPushNotificationManager;


    public PushNotificationIntentService() {
        super(PushNotificationIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ALog.d.tagMsg(this, "onCreate :: wsiApp = ", mWsiApp);
        if (mWsiApp == null) {
            // take the application instance if it was not set yet
            mWsiApp = (WSIApp) getApplication();
        }
        // Fetched once per service instance and used for every intent this instance handles.
        mPushNotificationManager = mWsiApp.getPushNotificationManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ALog.d.tagMsg(this, "onStartCommand");
        // The superclass call queues the intent for onHandleIntent; its return value is replaced
        // below.
        super.onStartCommand(intent, flags, startId);
        // If the process is killed before the work finishes, the system restarts the service and
        // delivers the same intent again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        ALog.d.tagMsg(this, "onHandleIntent :: start action = ", action);

        if (INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION.equals(action)) {
            mPushNotificationManager.doRegisterLocationForPushNotification();
        } else if (INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION.equals(action)) {
            // Passes null for the argument; this service supplies nothing for it.
            mPushNotificationManager.doUnregisterFromPushNotification(null);
        } else if (INTENT_REREGISTER_FROM_PUSH_NOTIFICATION.equals(action)) {
            // Re-registering runs in a fixed order: unregister, clear the stored GCM token, then
            // register the location again.
            mPushNotificationManager.doUnregisterFromPushNotification(null);
            mPushNotificationManager.clearGcmTokenId();
            mPushNotificationManager.doRegisterLocationForPushNotification();
        }
    }

}
