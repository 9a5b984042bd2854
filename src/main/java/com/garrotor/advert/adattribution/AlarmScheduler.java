/*
 * Schedules and cancels one-shot wake-up broadcasts to VerveSupportReceiver through the system
 * alarm service. scheduleAlarm turns a delay into an elapsed-realtime trigger time and first
 * cancels the alarm passed in, or any alarm already held under the same request code. It returns
 * the PendingIntent the caller keeps and hands back on the next call or to cancelAlarm. The
 * shorter overload adds no extra, and errors are swallowed.
 */
package com.garrotor.advert.adattribution;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Publicly available methods to control alarms
 */
public class AlarmScheduler {

    /**
     * alarmTime is a delay in milliseconds from now. The result is null if anything throws,
     * previousPendingIntent unchanged if the alarm service is unavailable, and otherwise the
     * freshly scheduled intent.
     */
    public static PendingIntent scheduleAlarm(Context context,PendingIntent previousPendingIntent, long alarmTime, String action, int requestCode, String alarmExtraKey, String alarmExtraValue) {
        PendingIntent pendingIntent;
        try {
            // Delays under 5000 ms are raised to 5000, so a zero or negative delay still fires
            // about five seconds later.
            if (alarmTime < 5000) {
                alarmTime = 5000;
            }
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarms == null) {
                return previousPendingIntent;
            }
            Intent alarmIntent = new Intent(context, VerveSupportReceiver.class);
            alarmIntent.setAction(action);
            alarmIntent.putExtra("sign", AlarmScheduler.class.getCanonicalName());
            // The extra is added only when both key and value are non-empty; the short overload
            // passes null for both.
            if (!TextUtils.isEmpty(alarmExtraKey) && !TextUtils.isEmpty(alarmExtraValue)) {
                alarmIntent.putExtra(alarmExtraKey, alarmExtraValue);
            }

            if (previousPendingIntent != null) {
                alarms.cancel(previousPendingIntent);
                pendingIntent = previousPendingIntent;
            } else {
                // With no previous intent, the intent for this request code and action is fetched
                // with no flags and cancelled, which clears an alarm left by an earlier call.
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
                try {
                    alarms.cancel(pendingIntent);
                } catch (Exception e) {
                }
            }
            // The intent is rebuilt whichever branch ran, and FLAG_UPDATE_CURRENT puts the current
            // extras into it, so the returned intent always matches the current action and extras.
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Example: a 10000 ms delay at an elapsed time of 2000000 gives a trigger at 2010000,
            // counted from boot and including time asleep.
            alarmTime = SystemClock.elapsedRealtime() + alarmTime;

            // From KitKat on, set() may be deferred by the system, so setExact is used to keep the
            // requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
            }
        } catch (Exception e) {
            pendingIntent = null;
        }
        return pendingIntent;
    }

    public static PendingIntent scheduleAlarm(Context context, PendingIntent previousPendingIntent, long alarmTime, String action, int requestCode) {
        return scheduleAlarm(context, previousPendingIntent, alarmTime, action, requestCode, null, null);
    }

    /**
     * Does nothing for a null intent or a missing alarm service, and swallows any exception.
     */
    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        try {
            if (pendingIntent != null) {
                AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarms != null) {
                    alarms.cancel(pendingIntent);
                }
            }
        } catch (Exception ex) {
        }
    }
}
