/*
 * Builds the "device" report and gives PayloadCollector this collector's id, request code, storage
 * file name, config classes and two class-wide locks. createPayload fills each field only when
 * DeviceFieldsConfig enables it and writes "N/A" for disabled fields, while exceptions from the
 * storage lookups are swallowed. The storage, OS, model, Play services and carrier helpers are
 * package-visible so tests can replace them.
 */
package com.garrotor.advert.payload;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.VisibleForTesting;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garrotor.advert.config.DeviceFieldsConfig;
import com.garrotor.advert.config.DeviceConfig;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Class that handles device information data (storage, OS version, model, Google Play services and carrier)
 */
class DeviceInfoCollector extends PayloadCollector<DeviceFieldsConfig> {

    /**
     * Static, so getDataLock and getLock return the same two locks for every instance of this
     * collector.
     */
    private static final ReentrantLock collectLock = new ReentrantLock();
    private static final ReentrantLock deleteLock = new ReentrantLock();

    @SuppressWarnings({"unused", "RedundantSuppression"})
    DeviceInfoCollector() {
        super();
    }

    DeviceInfoCollector(Context context, long interval, DeviceFieldsConfig model) {
        super(context, interval, model);
    }

    @Override
    protected String getPayloadName() {
        return "device";
    }

    @Override
    protected Report createPayload() {
        // Card presence is checked even when the sdCard field is disabled, because the
        // external-space field below depends on it.
        boolean cardIsPresent = false;

        DeviceInfo payload = new DeviceInfo(key);
        payload.sdCard = "N/A";
        try {
            cardIsPresent = isSdCardPresent();
            if (config.isSdCardEnabled()) {
                // "1" means a removable card is mounted, "0" that none is; if the check throws,
                // sdCard stays "N/A".
                payload.sdCard = cardIsPresent ? "1" : "0";
            }
        } catch (Exception ignored) {
        }

        try {
            // If getAvailableSpaceMb throws, availableSpace is left unassigned by this method.
            payload.availableSpace = config.isAvailableSpaceEnabled() ? String.valueOf(getAvailableSpaceMb()) : "N/A";
        } catch (Exception ignored) {
        }

        try {
            // External space is reported only for a mounted removable card, so non-removable
            // external storage gives "N/A" even when this field is enabled.
            payload.availableExternalSpace = (config.isExternalSpaceEnabled() && cardIsPresent) ? String.valueOf(getAvailableExternalSpaceMb()) : "N/A";
        } catch (Exception ignored) {
        }

        payload.osVersion = config.isOsVersionEnabled() ? getOsVersion() : "N/A";
        payload.type = config.isTypeEnabled() ? getModel() : "N/A";
        payload.googlePlayServices = config.isGooglePlayServicesEnabled() ? getPackageVersion() : "N/A";
        payload.mobileCarrier = "N/A";
        if (config.isCarrierEnabled()) {
            String data = getCarrierName();
            if (!TextUtils.isEmpty(data)) {
                // Example: "Net-1 (EU)" becomes "Net 1  EU " after this replace, "Net 1 EU " after
                // collapsing whitespace, and "Net 1 EU" after trim.
                data = data.replaceAll("[^\\p{L}0-9\\s]+", " ");
                data = data.replaceAll("\\s+", " ");
                data = data.trim();

                // A name made only of punctuation trims to empty, so mobileCarrier stays "N/A".
                if (!TextUtils.isEmpty(data)) {
                    payload.mobileCarrier = data;
                }
            }
        }

        return payload;
    }

    @VisibleForTesting
    String getPackageVersion() {
        String versionName = "N/A";
        try {
            // Produces text of the form "name - (code)"; if the package is absent, getPackageInfo
            // throws and the result stays "N/A".
            versionName = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName
                    + " - (" +
                    context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode
                    + ")";
        } catch (Exception ignored) {
        }

        return versionName;
    }

    @VisibleForTesting
    String getCarrierName() {
        String carrier = null;
        try {
            TelephonyManager manager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure leaves carrier null, which createPayload treats the same as an empty
            // name.
            carrier = manager.getNetworkOperatorName();
        } catch (Exception ignored) {
        }

        return carrier;
    }

    @Override
    protected int getRequestCode() {
        return 10001;
    }

    @Override
    Class getItemClass() {
        return DeviceConfig.class;
    }

    @Override
    Class getModelClass() {
        return DeviceFieldsConfig.class;
    }

    @Override
    String getFileName() {
        return "nmcvzjka564";
    }

    @Override
    protected ReentrantLock getDataLock() {
        return collectLock;
    }

    @Override
    protected ReentrantLock getLock() {
        return deleteLock;
    }

    @VisibleForTesting
    long getAvailableSpaceMb() throws Exception {
        // Usable bytes are divided by 1048576 with integer division, e.g. 3670016 bytes gives 3.
        return Environment.getDataDirectory().getUsableSpace() / (1024 * 1024);
    }

    @VisibleForTesting
    long getAvailableExternalSpaceMb() throws Exception {
            return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }

    @VisibleForTesting
    String getOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    @VisibleForTesting
    String getModel() {
        return Build.MODEL;
    }

    @VisibleForTesting
    boolean isSdCardPresent() throws Exception {
        boolean result = false;
        // Non-removable external storage counts as no card whatever its mount state.
        if (Environment.isExternalStorageRemovable()) {
            String state = Environment.getExternalStorageState();
            result = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
        return result;
    }

    @Override
    public int getId() {
        return 2001;
    }
}
