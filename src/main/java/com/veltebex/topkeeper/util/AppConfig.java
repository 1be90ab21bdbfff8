package com.veltebex.topkeeper.util;

import com.veltebex.topkeeper.activity.BaseApplication;

/**
 * Mutable static flags shared by the whole process.
 */
public class AppConfig {

    public static boolean networkLogging = true;
    public static boolean crashReporting = true;
    public static boolean mockMode = false;

    /**
     * Shows the server row of the About screen; five quick taps on its logo set it.
     */
    public static boolean serverSwitchVisible = false;

    /**
     * The test server is chosen. The same setting as DeviceTypeUtil.huaweiServer: both come from the
     * "switch_server" pref, which the About screen writes when it changes this.
     */
    public static boolean useTestServer = PrefUtil.getBooleanPref("switch_server", BaseApplication.getAppContext());

    public static int getLogoResId() {
        return DeviceTypeUtil.getAppLogoRes();
    }
}
