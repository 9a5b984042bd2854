package com.garrotor.advert.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garrotor.advert.AdError;
import com.garrotor.advert.Category;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.mediation.VerveExtras;
import com.garrotor.advert.permissions.PermissionChecker;
import com.garrotor.advert.permissions.PermissionUtils;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's static helpers: device state, permissions, location precision and mediation extras.
 */
public final class LocationUtils {

    private static final String TAG = "LocationUtils";

    private static Context appContext;
    // Decimal places kept in a location's coordinates; -1 keeps them all.
    private static int precision = -1;

    private LocationUtils() {
    }

    /** Set when the SDK is initialised. */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isProviderEnabled(Context context, LocationManager locationManager, String provider) {
        try {
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when the app may read the location and a GPS or network provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return hasLocationPermission(context)
                && (isProviderEnabled(context, manager, LocationManager.GPS_PROVIDER)
                || isProviderEnabled(context, manager, LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionChecker.isPermissionGranted(context, permission);
    }

    public static boolean hasLocationPermission(Context context) {
        return PermissionChecker.hasLocationPermission(context);
    }

    public static boolean hasFineLocationPermission(Context context) {
        return PermissionChecker.hasFineLocationPermission(context);
    }

    /** A boolean from the app's manifest meta-data, or the default. */
    public static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getBoolean(key, defaultValue) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    /** The app's own string resource of that name, or null when the app has none. */
    public static String getValue(String key) {
        Context context = appContext;
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    public static void setPrecision(int decimals) {
        precision = decimals;
    }

    /** A copy of the location with its coordinates rounded to the configured precision; null stays null. */
    public static Location normalize(Location location) {
        if (location == null || precision < 0) {
            return location;
        }
        return round(location, precision);
    }

    /** The stored accuracy limit (decimal places), -1 when none is set. */
    public static int getAccuracyLevel(Context context) {
        return VerveAdSDK.getSettingsFactory(context).getLocationHandlerSettings(context).getAccuracyLimit();
    }

    /** The same rounding as {@link #normalize}: the location as the configured precision allows it to be shared. */
    public static Location applyAccuracyLevel(Location location) {
        return normalize(location);
    }

    private static Location round(Location location, int decimals) {
        double factor = Math.pow(10, decimals);
        Location result = new Location(location);
        result.setLatitude(Math.round(location.getLatitude() * factor) / factor);
        result.setLongitude(Math.round(location.getLongitude() * factor) / factor);
        return result;
    }

    public static boolean isDisabled(Context context) {
        return !VerveAdSDK.isOn(context);
    }

    public static boolean isAlarmAllowed(Context context) {
        return !isDisabled(context);
    }

    /** Wakeups run as scheduled jobs, which need Lollipop. */
    public static boolean isWakeupAllowed(Context context) {
        return isAlarmAllowed(context) && isLollipopOrNewer(context);
    }

    public static boolean isUploadAllowed(Context context) {
        return !isDisabled(context) && isConnected(context);
    }

    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The beacon engine cannot run without the Bluetooth permissions. */
    public static boolean isElnotecDisabled(Context context) {
        return !PermissionUtils.hasBluetoothPermission(context);
    }

    public static boolean isLollipopOrNewer(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isProxyEnabled() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static File getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "advert");
        dir.mkdirs();
        return dir;
    }

    /** The battery level as a fraction of 1, or -1 when unknown. */
    public static float getBatteryLevel(Context context) {
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level / (float) scale;
    }

    /** The first {@code length} hex digits of the string's SHA-256. */
    public static String hashString(String value, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.substring(0, length);
    }

    /** The URL trimmed, with http:// added when it has no scheme; empty stays empty. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        return url.contains("://") ? url : "http://" + url;
    }

    /** True when the host ad SDK's view class is on the classpath. */
    public static boolean checkDependency(Context context, String className) {
        String name = "MoPubView".equals(className) ? "com.mopub.mobileads.MoPubView"
                : "com.google.android.gms.ads.doubleclick." + className;
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            Log.i(TAG, className + " not found");
            return false;
        }
    }

    /** The Google Mobile Ads error code for an ad error. */
    public static int errorCode(AdError error) {
        return error.getCause() instanceof IOException ? AdRequest.ERROR_CODE_NETWORK_ERROR : AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The server extras with their values trimmed. */
    public static Map<String, String> parseServerExtras(Map<String, String> serverExtras) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : serverExtras.entrySet()) {
            result.put(entry.getKey(), entry.getValue() != null ? entry.getValue().trim() : null);
        }
        return result;
    }

    public static VerveExtras buildExtras(Context context, String tag, Map<String, Object> localExtras) {
        if (localExtras == null) {
            return new VerveExtras(null, null);
        }
        return new VerveExtras((String) localExtras.get(VerveExtras.PARTNER_KEYWORD),
                (Category) localExtras.get(VerveExtras.CATEGORY));
    }

    public static String getPartnerKeyword(Context context, String tag, Map<String, String> serverExtras, VerveExtras extras) {
        return extras.resolvePartnerKeyword(serverExtras.get(VerveExtras.PARTNER_KEYWORD));
    }
}
