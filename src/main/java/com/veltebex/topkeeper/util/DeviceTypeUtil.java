package com.veltebex.topkeeper.util;

import android.content.Context;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * What differs between the app's brands ("flavours"). One int type drives it: 1 is the default
 * brand of this build; the screens give 9, 10, 6, 15 and 17 their own splash and 12 a rent menu.
 * The server address is the app's one setting, res/raw/dmconfig_default.
 */
public class DeviceTypeUtil {

    /**
     * The flavour type of this build (1); a test may set another to run that flavour's branches.
     */
    public static int type = 1;

    /**
     * Set by BaseApplication from the "switch_server" pref when the process starts.
     */
    public static boolean huaweiServer = false;

    /**
     * Lets CrashHandler log why it skipped writing a crash file.
     */
    public static boolean logEnabled = false;

    private static String baseUrl;

    public static int getDeviceType() {
        return type;
    }

    /**
     * "http://" + app_server_ip + ":" + app_server_port of res/raw/dmconfig_default (Java
     * properties), read once through the application context, so it works before any Activity
     * exists (ApiUrls builds its URLs from it at class init).
     */
    public static synchronized String getBaseUrl() {
        if (baseUrl == null) {
            Properties settings = new Properties();
            InputStream in = BaseApplication.getAppContext().getResources().openRawResource(R.raw.dmconfig_default);
            try {
                settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read dmconfig_default", e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            baseUrl = "http://" + settings.getProperty("app_server_ip").trim() + ":"
                    + settings.getProperty("app_server_port").trim();
        }
        return baseUrl;
    }

    /**
     * The only login screen; also the start screen when no user is logged in.
     */
    public static Class<?> getLoginActivityClass() {
        return Act_Login.class;
    }

    public static int getLoginLayoutRes() {
        return R.layout.act_login;
    }

    /**
     * The login screen's background: the splash image of this build.
     */
    public static int getLoginBackgroundRes() {
        return R.drawable.welcome;
    }

    /**
     * The full-screen splash of the brands that have one (Act_Welcome asks only for them); this
     * build carries one splash image.
     */
    public static int getSplashImage() {
        return R.drawable.welcome;
    }

    public static int getAppLogoRes() {
        return R.drawable.app_logo;
    }

    /**
     * Small icon of the app's notifications.
     */
    public static int getSmallIconRes() {
        return R.drawable.dm_notify_icon;
    }

    /**
     * This build has no per-brand texts, so this is the plain resource string.
     */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Names of the BLE door device types: entry i is the name of type i + 1.
     */
    public static int[] getDeviceTypeNames() {
        return new int[]{
                R.string.lock_type_1, R.string.lock_type_2, R.string.lock_type_3, R.string.lock_type_4,
                R.string.lock_type_5, R.string.lock_type_6, R.string.lock_type_7, R.string.lock_type_8,
                R.string.lock_type_9, R.string.lock_type_10, R.string.lock_type_11, R.string.lock_type_12,
                R.string.lock_type_13, R.string.lock_type_14, R.string.lock_type_15, R.string.lock_type_16,
                R.string.lock_type_17, R.string.lock_type_18, R.string.lock_type_19
        };
    }
}
