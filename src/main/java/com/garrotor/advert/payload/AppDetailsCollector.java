/*
 * Builds the "applicationDetails" report for the payload collector base class. createPayload fills
 * a CapabilitiesPayload with a bitmask of granted permissions and a mode string, and sets either
 * one to "N/A" when the request config turns it off. Both mode values come from the support
 * settings reached through SdkLocator, where -1 stands for "not available". The other overrides
 * return fixed identifiers, such as the request code, id, file name and config classes, plus two
 * static locks shared by all instances of this collector.
 */
package com.garrotor.advert.payload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.garrotor.advert.config.ApplicationDetailsConfig;
import com.garrotor.advert.config.DailyConfig;
import com.garrotor.advert.config2.SettingsFactory;
import com.garrotor.advert.permissions.PermissionChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class AppDetailsCollector extends PayloadCollector<ApplicationDetailsConfig> {

    /**
     * Static, so every instance of this collector shares the same pair, returned from getDataLock
     * and getLock respectively.
     */
    private static final ReentrantLock primaryLock = new ReentrantLock();
    private static final ReentrantLock secondaryLock = new ReentrantLock();

    AppDetailsCollector() {}

    AppDetailsCollector(Context context, long interval, ApplicationDetailsConfig model) {
        super(context, interval, model);
    }

    @Override
    protected String getPayloadName() {
        return "applicationDetails";
    }

    @Override
    protected Report createPayload() {
        CapabilitiesPayload payload = new CapabilitiesPayload(key);
        payload.capabilities = request.shouldCollectCapabilities() ? getPermissionsMask() : "N/A";
        payload.mode = request.shouldCollectMode() ? getMode() : "N/A";
        return payload;
    }

    private String getMode() {
        // The config-driven mode wins, and the plain SDK mode is used only when it is -1. For
        // example, config -1 and SDK 0 gives "off".
        int level = getRestrictionStatus(context);
        int fallback = getSdkMode(context);
        if (level == -1) {
            level = fallback;
        }
        // Any other level, including -1 when both lookups fail, maps to "paused".
        return level == 1 ? "on" : level == 0 ? "off" : "paused";
    }

    @Override
    protected int getRequestCode() {
        return 10008;
    }

    @Override
    Class getItemClass() {
        return DailyConfig.class;
    }

    @Override
    Class getModelClass() {
        return ApplicationDetailsConfig.class;
    }

    @Override
    String getFileName() {
        return "hjklaasd789";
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
        return 2006;
    }

    @VisibleForTesting
    String getPermissionsMask() {
        // Each permission owns a distinct power-of-two bit, so the mask is unambiguous. For
        // example, only coarse and fine location granted gives 1|2 = 3, returned as "3".
        Map<String, Integer> map = new HashMap<>();
        map.put("android.permission.ACCESS_COARSE_LOCATION", 1);
        map.put("android.permission.ACCESS_FINE_LOCATION", 2);
        map.put("android.permission.WRITE_EXTERNAL_STORAGE", 4);
        map.put("android.permission.RECEIVE_BOOT_COMPLETED", 8);
        map.put("android.permission.ACCESS_WIFI_STATE", 16);
        map.put("android.permission.WAKE_LOCK", 32);
        map.put("android.permission.ACCESS_NETWORK_STATE", 64);
        map.put("android.permission.BLUETOOTH", 128);
        map.put("android.permission.BLUETOOTH_ADMIN", 256);
        map.put("android.permission.BATTERY_STATS", 512);
        int mask = 0;
        Set<Map.Entry<String, Integer>> set = map.entrySet();
        for (Map.Entry<String, Integer> entry : set) {
            // A denied permission leaves the mask unchanged. HashMap iteration order does not
            // matter because OR is order-independent.
            mask = PermissionChecker.isPermissionGranted(context, entry.getKey()) ? (mask | entry.getValue()) : mask;
        }
        return String.valueOf(mask);
    }

    @VisibleForTesting
    int getSdkMode(@NonNull Context context) {
        // Returns -1 when no settings factory is found, and getMode treats that as unavailable.
        SettingsFactory settingsFactory = SdkLocator.findSettingsFactory(context);
        if (settingsFactory != null) {
            return settingsFactory.getSupportSettings(context).getSdkMode();
        } else {
            return -1;
        }
    }

    @VisibleForTesting
    int getRestrictionStatus(@NonNull Context context) {
        // Same lookup as getSdkMode, but reads the config mode. It is -1 when no factory is found.
        SettingsFactory settingsFactory = SdkLocator.findSettingsFactory(context);
        if (settingsFactory != null) {
            return settingsFactory.getSupportSettings(context).getSdkModeConfigMode();
        } else {
            return -1;
        }
    }
}
