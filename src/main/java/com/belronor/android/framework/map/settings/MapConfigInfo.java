/*
 * Holds process-wide static switches for logging and debug state, plus a small logging facade
 * whose methods forward to android.util.Log only while isLogging is true. updateDebugState sets
 * DEBUG from the application's debuggable flag, and sets MAIN from whether this process's name
 * equals the package name; getProcessInfo finds this process among the running ones for that
 * check. getTag walks the current thread's stack to build a "(File.java:line)" tag naming the
 * first caller outside this class.
 */
package com.belronor.android.framework.map.settings;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class MapConfigInfo extends MapDebugFlags {
    /**
     * Starts false, so every w, d and e wrapper drops its message until enableLogging(true) is
     * called.
     */
    public static boolean isLogging = false;

    public static boolean DEBUG = false;
    public static boolean MAIN = false;

    public static final int NEED_GOOGLE_PLAY_VERSION = 9400000;

    /**
     * Set once when the class loads, from the Play services client library's compile-time version
     * constant; the field is not final, so code can reassign it later.
     */
    public static int HAVE_GOOGLE_PLAY_VERSION = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    public static RunningAppProcessInfo getProcessInfo(Context context) {
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> list = am
                .getRunningAppProcesses();

        // Stays null when the system returns no list or no entry carries this pid; the check below
        // then substitutes a fresh info, so callers never receive null.
        RunningAppProcessInfo result = null;
        if (null != list) {
            for (ActivityManager.RunningAppProcessInfo item : list) {
                if (item.pid == Process.myPid()) {
                    result = item;
                    break;
                }
            }
        }

        if (result == null) {
            // current process not found, fall back to an empty info
            result = new RunningAppProcessInfo();
        }

        return result;
    }

    public static void enableLogging(boolean enable) {
        isLogging = enable;
    }

    public static void w(String tag, String message) {
        if (isLogging) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (isLogging) {
            Log.w(tag, message, t);
        }
    }

    public static void d(String tag, String message) {
        if (isLogging) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable t) {
        if (isLogging) {
            Log.d(tag, message, t);
        }
    }

    public static void e(String tag, String message) {
        if (isLogging) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (isLogging) {
            Log.e(tag, message, t);
        }
    }

    private static final String NAME = MapConfigInfo.class.getCanonicalName();

    public static String getTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();

        for (int i = 0; i < trace.length; i++) {
            StackTraceElement item = trace[i];

            // The first matching frame is this method itself; frames before it belong to
            // getStackTrace. From there the do-while skips any further frames of this class,
            // because continue jumps to the always-true condition. If the index runs past the end,
            // item still holds the last frame read, and that frame is used. For example, Foo.bar
            // at Foo.java:42 calling getTag returns "(Foo.java:42)".
            if (item.getMethodName().equals("getTag")
                    && item.getClassName().equals(NAME)) {
                // take the next element outside this class

                do {
                    i++;
                    if (i < trace.length) {
                        item = trace[i];
                        if (item.getClassName().equals(NAME)) {
                            continue;
                        }
                    }

                    return "(" + item.getFileName() + ":" + item.getLineNumber() + ")";
                } while (true);
            }
        }
        // Reached only when no getTag frame of this class appears in the trace.
        return "";
    }

    public static void updateDebugState(Context context, ApplicationInfo appInfo) {
        RunningAppProcessInfo processInfo = getProcessInfo(context);
        // A secondary process usually has a name of the form package:suffix, so the equality fails
        // and MAIN becomes false; the empty fallback info also gives false.
        boolean isRunningOnMainProcess = context.getPackageName().equals(
                processInfo.processName);
        updateDebugState(appInfo, isRunningOnMainProcess);
    }

    public static void updateDebugState(ApplicationInfo appInfo, boolean isRunningOnMainProcess) {
        // Tests a single bit of the flags mask: if the debuggable bit is set, DEBUG becomes true
        // regardless of the other bits.
        DEBUG = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        MAIN = isRunningOnMainProcess;
    }
}
