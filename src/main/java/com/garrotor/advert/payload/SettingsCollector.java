/*
 * Builds the "settings" report. createPayload fills a SettingsInfo with time zone, Bluetooth and
 * location state, display language, proxy, storage permission, location-permission level and
 * region, each "N/A" when the request config disables it. It then appends the language of each
 * enabled input-method subtype. Each helper falls back to a fixed default when a system call
 * fails. The other overrides return fixed identifiers and static locks shared by all instances.
 */
package com.garrotor.advert.payload;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.garrotor.advert.config.SettingsConfig;
import com.garrotor.advert.config.SettingsItemConfig;
import com.garrotor.advert.internal.LocationUtils;
import com.garrotor.advert.permissions.PermissionChecker;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

class SettingsCollector extends PayloadCollector<SettingsConfig> {

    private static final ReentrantLock primaryLock = new ReentrantLock();
    private static final ReentrantLock secondaryLock = new ReentrantLock();

    SettingsCollector() {}

    SettingsCollector(Context context, long interval, SettingsConfig model) {
        super(context, interval, model);
    }

    @Override
    protected String getPayloadName() {
        return "settings";
    }

    @Override
    protected Report createPayload() {
        SettingsInfo payload = new SettingsInfo(key);

        payload.timeZone = request.shouldCollectTimeZone() ? getTimeZone() : "N/A";
        // String.valueOf turns either the boxed 1/0 or "N/A" into text, so the field is "1", "0"
        // or "N/A".
        payload.bluetooth = String.valueOf(request.shouldCollectBluetooth() ? (isBluetoothEnabled() ? 1 : 0) : "N/A");
        payload.locationGlobal = String.valueOf(request.shouldCollectLocationServices() ? (isLocationEnabled(context) ? 1 : 0) : "N/A");
        payload.language = request.shouldCollectLanguage() ? Locale.getDefault().getDisplayLanguage() : "N/A";
        payload.proxy = request.shouldCollectProxy() ? String.valueOf(LocationUtils.isProxyEnabled() ? 1 : 0) : "N/A";
        payload.externalStorage = request.shouldCollectExternalStorage() ? String.valueOf(PermissionChecker.hasExternalStoragePermission(context) ? 1 : 0) : "N/A";
        // Fine ranks above coarse: "2" for fine, "1" for coarse only and "0" for neither. The
        // checks run even when "N/A" replaces the result.
        String level = PermissionChecker.hasFineLocationPermission(context) ? "2" :
                PermissionChecker.hasCoarseLocationPermission(context) ? "1" : "0";
        payload.locationLocal = !request.shouldCollectLocationPermission() ? "N/A" : level;

        payload.region = "N/A";
        if (request.shouldCollectRegion()) {
            try {
                // getISO3Country throws when no three-letter code exists, so the two-letter code,
                // which can be empty, is used instead.
                payload.region = Locale.getDefault().getISO3Country();
            } catch (Exception e) {
                payload.region = Locale.getDefault().getCountry();
            }
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
            // The true argument also includes implicitly enabled subtypes.
            for (InputMethodInfo inputMethod : inputMethods) {
                List<InputMethodSubtype> inputMethodSubtypes = imm.getEnabledInputMethodSubtypeList(inputMethod, true);
                for (InputMethodSubtype subtype : inputMethodSubtypes) {
                    // A subtype that fails to parse is skipped and does not affect the rest.
                    try {
                        String language = "";
                        // Language tags are used from API 24. Older devices parse the legacy
                        // locale string up to the first underscore, so "en_US" gives "en".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Locale locale = Locale.forLanguageTag(subtype.getLanguageTag());
                            language = locale.getLanguage();
                        } else {
                            Locale locale = new Locale(subtype.getLocale().split("_")[0]);
                            language = locale.getLanguage();
                        }
                        // A subtype with no language adds nothing.
                        if (!TextUtils.isEmpty(language)) {
                            payload.preferredLanguages.add(language);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return payload;
    }

    @Override
    protected int getRequestCode() {
        return 10000;
    }

    @Override
    Class getItemClass() {
        return SettingsItemConfig.class;
    }

    @Override
    Class getModelClass() {
        return SettingsConfig.class;
    }

    @Override
    String getFileName() {
        return "bfdgydsaf89";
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
        return 2002;
    }

    @VisibleForTesting
    String getTimeZone() {
        // Returns the ID of the default zone, such as "Europe/Paris".
        String timeZone = TimeZone.getDefault().getID();
        // Default is local time zone
        return timeZone;
    }

    @VisibleForTesting
    boolean isBluetoothEnabled() {
        try {
            // A missing adapter, as on a device without Bluetooth, or any exception counts as
            // disabled.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    return true;
                }
            }
            // Default is Bluetooth disabled
            return false;
        } catch (Exception ignored) {
        }
        // Default is Bluetooth disabled
        return false;
    }

    @VisibleForTesting
    boolean isLocationEnabled(Context context) {
        // API 19 and later read the "location_mode" secure setting, where 0 or a failed read means
        // off. Older versions count any allowed provider as enabled.
        boolean locationEnabled = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
            } catch (Exception ignored) {
            }
            locationEnabled = (locationMode != 0);
        } else {
            String allowedProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnabled = !TextUtils.isEmpty(allowedProviders);
        }
        return locationEnabled;
    }
}
