/*
 * Builds the "battery" report. createPayload fills a BatteryInfo with a charge-state code, the
 * battery level and a power-save flag, and leaves each one "N/A" when the request config disables
 * it. The state comes from the sticky battery-changed broadcast, which parseBatteryIntent maps to
 * short codes. The other overrides return fixed identifiers and two static locks shared by all
 * instances.
 */
package com.garrotor.advert.payload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.garrotor.advert.config.LowThresholdConfig;
import com.garrotor.advert.config.BatteryFieldsConfig;
import com.garrotor.advert.internal.LocationUtils;

import java.util.concurrent.locks.ReentrantLock;

class BatteryCollector extends PayloadCollector<BatteryFieldsConfig> {

    private static final ReentrantLock primaryLock = new ReentrantLock();
    private static final ReentrantLock secondaryLock = new ReentrantLock();

    BatteryCollector() {}

    BatteryCollector(Context context, long interval, BatteryFieldsConfig model) {
        super(context, interval, model);
    }

    @Override
    protected String getPayloadName() {
        return "battery";
    }

    @Override
    protected Report createPayload() {
        BatteryInfo payload = new BatteryInfo(key);

        payload.state = request.shouldCollectState() ? getBatteryState(context) : "N/A";
        // The level is read even when it is not requested. A value of -1 signals failure and also
        // yields "N/A".
        double batteryLevel = LocationUtils.getBatteryLevel(context);
        payload.level = request.shouldCollectLevel() && batteryLevel != -1D ? String.valueOf(batteryLevel) : "N/A";
        payload.lowPowerMode = request.shouldCollectLowPowerMode() ? getPowerSaveMode() : "N/A";

        return payload;
    }

    @VisibleForTesting
    String getPowerSaveMode() {
        // isPowerSaveMode needs API 21, so older devices and a missing PowerManager both report
        // "N/A".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // The value is already a String, so the result is just "1" or "0".
                return String.valueOf(pm.isPowerSaveMode() ? "1" : "0");
            }
        }
        return "N/A";
    }

    @Override
    protected int getRequestCode() {
        return 10002;
    }

    @Override
    Class getItemClass() {
        return LowThresholdConfig.class;
    }

    @Override
    Class getModelClass() {
        return BatteryFieldsConfig.class;
    }

    @Override
    String getFileName() {
        return "poeqwas7892";
    }

    @Override
    protected ReentrantLock getDataLock() {
        return primaryLock;
    }

    @Override
    protected ReentrantLock getLock() {
        return secondaryLock;
    }

    @Override
    public int getId() {
        return 2000;
    }

    @VisibleForTesting
    String getBatteryState(@NonNull Context context) {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the last sticky battery intent, which
        // can be null.
        Intent batteryStatus = context.registerReceiver(null, batteryFilter);
        return parseBatteryIntent(batteryStatus);
    }

    @VisibleForTesting
    String parseBatteryIntent(Intent batteryStatus) {
        // A null intent throws inside the try and is reported as "x".
        try {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Charging is split by plug source: "cu" for USB, "ca" for AC, "cw" for
                    // wireless, and "c" when the extra is missing or has any other value.
                    return chargePlug == BatteryManager.BATTERY_PLUGGED_USB ? "cu" :
                            chargePlug == BatteryManager.BATTERY_PLUGGED_AC ? "ca" :
                                    chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS ? "cw" :
                                            "c";
                case BatteryManager.BATTERY_STATUS_FULL:
                    return "f";
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "u";
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                // Not charging, unknown and any unlisted status all collapse to "x".
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    return "x";
            }
        } catch (Exception ignored) {
            return "x";
        }
    }
}
