package com.garrotor.advert.adattribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SDK's alarms (see {@link AlarmScheduler}) and passes each action with its extras to
 * {@link VerveSupportService}, which hands it to SupportService.handleIntent.
 */
public final class VerveSupportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Intent serviceIntent = new Intent(intent).setClass(context, VerveSupportService.class);
            try {
                context.startService(serviceIntent);
            } catch (Exception ignored) {
                // the host refuses to start services while the app is in the background
            }
        }
    }
}
