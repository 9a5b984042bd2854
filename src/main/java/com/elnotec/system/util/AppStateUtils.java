package com.elnotec.system.util;

import android.app.ActivityManager;
import android.content.Context;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.SdkConstants;
import com.elnotec.system.logging.Logger;

import java.util.List;

/**
 * Static helpers that read the process state of the host app.
 */
public final class AppStateUtils {
	
	/**
	 * 
	 * Convenience method used to utilize the ActivityManager service in order determine
	 * if your application is currently foregrounded. This test is accomplished by determining 
	 * if the ActivityManager's list of running apps contains entries for com.elnotec or the 
	 * developer's application.
	 * 
	 * @return boolean Returns true if this application is foregrounded, false otherwise.
	 */
	public static boolean isAppForegrounded(){
	    // Depends on ELNOTECService.appContext being set first, otherwise this line fails before
	    // any check runs.
	    ActivityManager activityManager = (ActivityManager) ELNOTECService.appContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    
	    // A null or empty process list counts as backgrounded.
	    if (appProcesses != null && appProcesses.size() > 0)
	    {
		    for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
		        if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			        // Uses a substring match, so any foreground process whose name contains either
			        // string counts, including ":remote" style subprocesses.
			        if(appProcess.processName.contains(SdkConstants.appPackageName) || appProcess.processName.contains("com.elnotec")){
			        	Logger.log("AppStateUtils - SDK Application is foregrounded");
			            return true;
			        }
		        }
		    }
	    }
    	Logger.log("AppStateUtils - SDK Application is backgrounded");
	    return false;
	}
}
