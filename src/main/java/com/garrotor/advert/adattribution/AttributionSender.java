package com.garrotor.advert.adattribution;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AttributionSender extends BeaconEventLogger {

    /**
     * CROSSING is the only event type sent through this public entry.
     */
    public static void sendEvent(Context context, String adId, String rssi) {
        sendEvent(context, AttributionEvent.EventType.CROSSING, adId, rssi);
    }

    private static void sendEvent(final Context context, int type, final String adId, final String rssi) {
        // An empty ad id sends nothing and sets no timer.
        if (!TextUtils.isEmpty(adId)) {
            // The application context is used so the background upload holds no reference to an
            // activity.
            final Context appContext = context.getApplicationContext();
            List<AttributionEvent> events = new ArrayList<>(1);
            events.add(new BeaconAdEvent(type, adId, rssi));
            AttributionUploadTask attributionUploadTask = new AttributionUploadTask(appContext, events);
            try {
                attributionUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } catch (Throwable th) {}

            // The log line is written even if the upload task failed to start.
            SupportServiceUtils.log(appContext, buildLogMessage(type, "swirl", adId));
        }
    }

}
