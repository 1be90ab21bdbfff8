/*
 * Reads and writes the app's default SharedPreferences file. Strings can be read either through
 * BaseApplication's application context or through a caller's context, and both reach the same
 * file. A missing string reads as "" and a missing boolean as false. savePref writes one value of
 * a supported boxed type and commits synchronously, returning whether the commit succeeded.
 */
package com.veltebex.topkeeper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltebex.topkeeper.activity.BaseApplication;

public class PrefUtil {


    public static String getStringPref(String key) {

        Context ctx = BaseApplication.getAppContext();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPrefs.getString(key, "");
    }

    public static boolean getBooleanPref(String key, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(key, false);
    }

    public static boolean savePref(String key, Object value, Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            // A null value or any other type, such as Double, falls through every branch. Nothing
            // is written in that case, but commit still runs and its result is returned.
            editor.putLong(key, (Long) value);
        }
        return editor.commit();
    }

    public static String getStringPrefFromContext(String key, Context context) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString(key, "");
    }
}
