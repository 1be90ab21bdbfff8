/*
 * Checks whether a process with exactly the given name appears among those the ActivityManager
 * reports as running, by scanning getRunningAppProcesses once from start to end and stopping at
 * the first match.
 */
package com.veltebex.topkeeper.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

    /**
     * Whether a running process of this app has the given name.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The system may hand back no list at all; that case is read as the process not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (processName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
