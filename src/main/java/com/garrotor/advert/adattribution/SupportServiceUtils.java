package com.garrotor.advert.adattribution;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.garrotor.advert.AdLogger;
import com.garrotor.advert.config2.SettingsFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers of the support service: partner keyword, attribution events, local broadcasts,
 * logging and the geofence requests.
 */
public final class SupportServiceUtils {

    private SupportServiceUtils() {
    }

    /**
     * The stored partner keyword, or null when none is stored or the SDK has no settings.
     */
    @Nullable
    public static String getPartnerKeyword(Context context) {
        SettingsFactory sdk = VerveAdReflector.getSettingsFactory(context);
        return sdk != null ? sdk.getSupportSettings(context).getPartnerKeyword() : null;
    }

    /**
     * Stores the keyword under the key SupportSettings.getPartnerKeyword reads.
     */
    public static void storePartnerKeyword(Context context, String keyword) {
        SettingsFactory sdk = VerveAdReflector.getSettingsFactory(context);
        if (sdk != null) {
            sdk.getSupportSettings(context).edit(context).put("verve_sdk_partner_keyword", keyword, true).commit();
        }
    }

    /**
     * True when Google Play services is installed in a version older than the one the SDK is built
     * against.
     */
    static boolean isPlayServicesUpdateNeeded(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode
                    < GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores attribution events in the background: one located event when a location is given,
     * else one event per id, else a single event with no region (enable, disable).
     */
    static void sendEvent(Context context, int type, @Nullable AttributionType monitored, @Nullable String[] ids, @Nullable Location location) {
        Date now = new Date();
        List<AttributionEvent> events = new ArrayList<>();
        if (location != null) {
            events.add(new AttributionEvent(type, now, location.getLatitude(), location.getLongitude()));
        } else if (ids == null) {
            events.add(new AttributionEvent(type, now, monitored, null));
        } else {
            for (String id : ids) {
                events.add(new AttributionEvent(type, now, monitored, id));
            }
        }
        try {
            new AttributionUploadTask(context.getApplicationContext(), events).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable ignored) {
        }
    }

    static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(action));
    }

    static void log(Context context, @Nullable String message) {
        if (message != null) {
            AdLogger.info(message);
        }
    }

    static void addGeofences(Context context, List<Geofence> geofences, GeofenceResultListener listener) {
        new GeofenceRequestManager(context).addGeofences(geofences, listener);
    }

    static void removeGeofences(Context context, List<Geofence> geofences, GeofenceResultListener listener) {
        new GeofenceRequestManager(context).removeGeofences(geofences, listener);
    }

    static void removeAllGeofences(Context context, GeofenceResultListener listener) {
        new GeofenceRequestManager(context).removeAllGeofences(listener);
    }

    static List<Geofence> toGeofences(List<GeofenceRegion> regions) {
        List<Geofence> geofences = new ArrayList<>(regions.size());
        for (GeofenceRegion region : regions) {
            geofences.add(region.toGeofence());
        }
        return geofences;
    }

    static String[] toIds(List<GeofenceRegion> regions) {
        String[] ids = new String[regions.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = regions.get(i).getRegionId();
        }
        return ids;
    }

    /**
     * The one PendingIntent geofence transitions are sent to; adding and removing all must use the
     * same one.
     */
    static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, VerveSupportReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
