// Stand-in for the crash-report SDK's CrashReport (com.tencent.bugly, no jar is served): records the
// init call so a test can read it; it uploads nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private static String appId;
    private static boolean debug;

    private CrashReport() {
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
        CrashReport.debug = debug;
        Log.i("CrashReport", "initCrashReport appId=" + appId + " debug=" + debug);
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }
}
