/*
 * Reports whether this app's own manifest requests a given permission by reading the
 * requested-permission list from the package manager. Any lookup failure is logged and treated as
 * not requested.
 */
package com.elnotec.system.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elnotec.system.logging.Logger;

import java.util.Arrays;

public final class PermissionUtils {
	public static boolean hasManifestPermission(Context context, String permissionName) {
	    PackageInfo info = null;

	    try {
	        info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
	    }
	    catch (Exception e) {
	        Logger.logException("manifestIncludesPermission", e);
	    }

	    // A null package info or a null permission array gives false, and names must match
	    // exactly, case included.
	    return info != null && info.requestedPermissions != null
	        && Arrays.asList(info.requestedPermissions).contains(permissionName);
	}
}
