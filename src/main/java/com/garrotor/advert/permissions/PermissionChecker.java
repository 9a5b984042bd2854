/*
 * Wraps the platform permission checks: granted-state tests for location and storage, a check of
 * Bluetooth together with location, a manifest check for fine location, and a runtime request.
 * requestPermission starts RequestActivity with the permission name in EXTRA_RESULT and the code
 * in EXTRA_REQUEST_CODE. The activity shows the system dialog, and sendResult broadcasts the
 * answer locally under ACTION_RESULT, where EXTRA_RESULT now holds a boolean. The request code
 * travels through both intents so a receiver can tell requests apart.
 */
package com.garrotor.advert.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.system.ble.BleScanner;

import java.util.Arrays;

/** Static checks of the app's permissions, and the runtime request whose result is broadcast locally. */
public final class PermissionChecker {
    /** Local broadcast with the result of {@link #requestPermission}. */
    public static final String ACTION_RESULT = "RequestPermissionActivity.Broadcast";
    public static final String EXTRA_REQUEST_CODE = "RequestPermissionActivity.BroadCast.RequestCode";
    public static final String EXTRA_RESULT = "RequestPermissionActivity.BroadCast.Result";

    private PermissionChecker() {
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        try {
            // Any RuntimeException thrown by the check is read as not granted.
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean hasFineLocationPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasFineLocation(Context context) {
        return hasFineLocationPermission(context);
    }

    public static boolean hasCoarseLocation(Context context) {
        return hasCoarseLocationPermission(context);
    }

    /** Fine or coarse location is granted. */
    public static boolean hasLocationPermission(Context context) {
        return hasFineLocationPermission(context) || hasCoarseLocationPermission(context);
    }

    /** Whether the app's manifest asks for fine location. */
    public static boolean usesFineLocation(Context context) {
        try {
            // Reads the requested permissions from the package info. An app that declares none has
            // a null array, and a missing package or any other failure gives false.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasExternalStoragePermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Swirl scans beacons: Bluetooth and location. */
    public static boolean hasSwirlPermissions(Context context) {
        // Both must hold: the Bluetooth permissions per BleScanner, and either location
        // permission.
        return BleScanner.hasBluetoothPermissions(context) && hasLocationPermission(context);
    }

    public static boolean hasPingPermissions(Context context) {
        return hasLocationPermission(context);
    }

    /**
     * Asks the user for the permission through {@link RequestActivity}; the answer comes back as the
     * local broadcast {@link #ACTION_RESULT}. A granted permission is answered at once.
     */
    public static void requestPermission(Context context, PermissionType type, int requestCode) {
        // An already granted permission is answered with a granted broadcast straight away, and no
        // activity starts.
        if (isPermissionGranted(context, type.permission)) {
            sendResult(context, requestCode, true);
            return;
        }
        // NEW_TASK is needed because the context passed in may not be an activity.
        context.startActivity(new Intent(context, RequestActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_RESULT, type.permission)
                .putExtra(EXTRA_REQUEST_CODE, requestCode));
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process.
     */
    static void sendResult(Context context, int requestCode, boolean granted) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_RESULT)
                .putExtra(EXTRA_REQUEST_CODE, requestCode)
                .putExtra(EXTRA_RESULT, granted));
    }

    /** Invisible activity that shows the system permission dialog and broadcasts its answer. */
    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Asks only on first creation, so an activity recreated from saved state does not
            // start a second request.
            if (savedInstanceState == null) {
                String permission = getIntent().getStringExtra(EXTRA_RESULT);
                // Activity.requestPermissions needs API 23. If the code extra is missing, the
                // request code is 0.
                requestPermissions(new String[]{permission}, getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            sendResult(getApplicationContext(), requestCode,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Finishes after any answer, so the activity does not stay on the back stack.
            finish();
        }
    }
}
