/*
 * Checks MapConfigInfo's static state. DEBUG follows the debuggable flag of the given
 * ApplicationInfo, and MAIN is true for a process named exactly like the package but false for a
 * ":remote" one. It also checks that log calls write nothing until logging is enabled, and that
 * getTag names the caller's file and line.
 */
package com.belronor.android.framework.map.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** MapConfigInfo's debug/main-process state, gated logging and caller tag. */
@RunWith(RobolectricTestRunner.class)
public class MapConfigInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers one running process with this test's pid and the given name, so a lookup of the
     * current process by pid finds that name.
     */
    private void runAs(String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = processName;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void debugFollowsFlagAndMainNeedsPackageProcess() {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.flags = ApplicationInfo.FLAG_DEBUGGABLE;
        runAs(context.getPackageName());
        MapConfigInfo.updateDebugState(context, appInfo);
        assertTrue(MapConfigInfo.DEBUG);
        assertTrue(MapConfigInfo.MAIN);

        appInfo.flags = 0;
        runAs(context.getPackageName() + ":remote");
        MapConfigInfo.updateDebugState(context, appInfo);
        assertFalse(MapConfigInfo.DEBUG);
        assertFalse(MapConfigInfo.MAIN);
    }

    @Test
    public void loggingIsSilentUntilEnabled() {
        // Even an error-level call is dropped while logging is off. The flag is static, so the
        // test turns it off again at the end.
        MapConfigInfo.enableLogging(false);
        MapConfigInfo.e("MCI", "hidden");
        assertTrue(ShadowLog.getLogsForTag("MCI").isEmpty());
        MapConfigInfo.enableLogging(true);
        MapConfigInfo.w("MCI", "shown");
        assertEquals("shown", ShadowLog.getLogsForTag("MCI").get(0).msg);
        MapConfigInfo.enableLogging(false);
    }

    @Test
    public void tagNamesTheCaller() {
        // The expected line is the one after the Throwable, so the getTag call must stay directly
        // below it.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        String tag = MapConfigInfo.getTag();
        assertEquals("(MapConfigInfoTest.java:" + line + ")", tag);
    }
}
