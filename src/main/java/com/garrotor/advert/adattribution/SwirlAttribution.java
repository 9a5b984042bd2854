package com.garrotor.advert.adattribution;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.swirl.ping.SwirlPing;
import com.garrotor.advert.config.PingConfig;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.payload.AdvertisingId;
import com.garrotor.advert.permissions.PermissionChecker;

/**
 * SwirlPing is available in Lollipop and higher.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class SwirlAttribution {
    /** SWIRL URN value */
    private String urn;

    /** SWIRL encrypt key */
    private String swirlKey;

    private PendingIntent alarmIntent;

    private String lastConfig;

    /**
     * A URN is built only when an advertising id is present and limit-ad-tracking is off;
     * otherwise urn stays null until credentials are passed.
     */
    SwirlAttribution(Context context, AdvertisingId advertisingId, String appToken) {
        if (advertisingId != null && !advertisingId.latEnabled) {
            this.urn = buildUrn(advertisingId);
        }
        this.swirlKey = buildSwirlKey(context, appToken);
    }

    static boolean isSupported(Context context) {
        // The SDK gate is half-open: Lollipop is included and Oreo and later are excluded, so API
        // 21 to 25 pass.
        boolean supported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
        // All three checks must hold; each &= can only turn a true result false.
        supported &= PermissionChecker.hasSwirlPermissions(context);
        supported &= BluetoothSupport.hasBluetoothLe(context);
        return supported;
    }

    /**
     * Cancelling first keeps a pending alarm from starting SwirlPing a second time right after
     * this direct start.
     */
    void start(Application app) {
        // Cancel any scheduled start, in case we've just started
        cancelSwirlStart(app);

        SwirlPing.start(app);
    }

    void startWithConfig(Application app, @NonNull PingConfig pingConfig) {
        start(app);

        long wakeupInterval = pingConfig.getWakeupInterval();
        scheduleSwirlStart(app, wakeupInterval);
    }

    void startWithCredentials(Application app, @NonNull PingConfig pingConfig,
                              final AdvertisingId advertisingId) {
        start(app);

        // Without ping permissions, an advertising id or tracking consent, only the periodic
        // restart is scheduled and credentials are never passed.
        if (!PermissionChecker.hasPingPermissions(app) ||
                advertisingId == null ||
                advertisingId.latEnabled) {
            scheduleSwirlStart(app, pingConfig.getWakeupInterval());
        } else if (pingConfig.isPixel()) {
            // The URN is passed in the encrypt-key slot and swirlKey in the one after it, so the
            // argument order matters here.
            urn = buildUrn(advertisingId);
            final String encryptKey = urn; // Do not confuse urn with swirl (encrypt) key

            if (BluetoothSupport.isBluetoothEnabled()) {
                SwirlPing.startWithCredentials(app, pingConfig, encryptKey, swirlKey);
            } else {
                // Default to normal start if BT is not enabled
                scheduleSwirlStart(app, pingConfig.getWakeupInterval());
            }
        } else {
            scheduleSwirlStart(app, pingConfig.getWakeupInterval());
        }
    }

    void startWithUrn(Application app, @NonNull PingConfig pingConfig,
                      AdvertisingId advertisingId, String appToken) {
        boolean bluetoothOn = BluetoothSupport.isBluetoothEnabled();

        // lastConfig is still recorded below even when this branch falls back to startWithConfig.
        if (advertisingId == null || advertisingId.latEnabled || !pingConfig.isPixel()) {
            startWithConfig(app, pingConfig);
        }
        else {
            String newUrn = buildUrn(advertisingId);
            urn = newUrn;
            // The config label becomes the key unless it reads "N/A" (any case), in which case a
            // key is built from the app token.
            swirlKey = pingConfig.getLabel();
            if ("N/A".equalsIgnoreCase(swirlKey)) {
                String newKey = buildSwirlKey(app, appToken);
                if (!newUrn.equals(urn) || !newKey.equals(swirlKey) || !pingConfig.toString().equals(lastConfig)) {
                    urn = newUrn;
                    swirlKey = newKey;
                }
            }
            start(app);

            if (bluetoothOn) {
                SwirlPing.startWithCredentials(app, pingConfig, urn, swirlKey);
            }
            else {
                scheduleSwirlStart(app, pingConfig.getWakeupInterval());
            }
        }

        // Stored last so the next call can tell whether the config changed.
        lastConfig = pingConfig.toString();
    }

    /**
     * With Bluetooth or location off the alarm is cancelled rather than scheduled, so no restart
     * is pending afterwards.
     */
    void scheduleSwirlStart(Context context, long interval) {
        if (BluetoothSupport.isBluetoothEnabled() && LocationUtils.isLocationEnabled(context)) {
            // The previous PendingIntent is handed back so the scheduler can replace it under
            // request code 60000.
            alarmIntent = AlarmScheduler.scheduleAlarm(context, alarmIntent, interval,
                    "start_swirl",
                    60000);
        } else {
            cancelSwirlStart(context);
        }
    }

    void cancelSwirlStart(Context context) {
        AlarmScheduler.cancelAlarm(context, alarmIntent);
        // Clearing the field lets the next schedule create a fresh intent instead of reusing a
        // cancelled one.
        alarmIntent = null;
    }

    /**
     * Builds URN from the advertising id to be used by the SWIRL SDK.
     *
     * @param advertisingId Advertising Id
     * @return URN as a string
     */
    private String buildUrn(@NonNull AdvertisingId advertisingId) {
        return "urn:" + advertisingId.source + ":" + advertisingId.deviceId;
    }

    /**
     * Builds an encryption key to be used by the SWIRL SDK in the form of "appToken-packageName".
     *
     * @param context {@link Context}
     * @param appToken App token
     * @return Encryption key
     */
    private String buildSwirlKey(Context context, String appToken) {
        if (appToken == null) {
            // A null token still yields a key, e.g. "-com.example.app", with an empty prefix.
            return "-" + context.getPackageName();
        } else {
            return appToken + "-" + context.getPackageName();
        }
    }
}
