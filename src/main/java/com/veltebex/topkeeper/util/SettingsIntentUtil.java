package com.veltebex.topkeeper.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Intents to the system screens where the user grants what the app cannot ask for at run time.
 */
public class SettingsIntentUtil {

    /**
     * Auto-start managers of some phone makers: maker (lower case), package, activity.
     */
    private static final String[][] SELF_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
    };

    /**
     * The system's details screen of this app.
     */
    public static Intent getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    /**
     * Opens the phone maker's auto-start manager when this phone has one, else the app's details
     * screen.
     */
    public static void openSelfStartSettings(Activity activity) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String[] screen : SELF_START_SCREENS) {
            if (maker.contains(screen[0])) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(screen[1], screen[2]));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    return;
                }
            }
        }
        activity.startActivity(getAppDetailSettingIntent(activity));
    }
}
