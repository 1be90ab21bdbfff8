package com.veltebex.vphone.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's settings, and per door SIP account its display name and serial, and per login account the blacklisted
 * devices (serial → SIP account, in the order added). Kept in SharedPreferences.
 */
public class PrefStore {

    private static final String FILE = "dm_vphone";
    private static final String DISPLAY_NAME = "dm_display_name_";
    private static final String DEVICE_SN = "dm_device_sn_";
    private static final String BLACKLIST = "dm_blacklist_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    /** The stored text, or "" when there is none. */
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveDisplayName(String voipAccount, String name, Context context) {
        put(DISPLAY_NAME + voipAccount, name, context);
    }

    /** The name stored for the SIP account, or "". */
    public static String getDisplayName(String voipAccount, Context context) {
        return getString(DISPLAY_NAME + voipAccount, context);
    }

    public static void saveDeviceSn(String voipAccount, String devSn, Context context) {
        put(DEVICE_SN + voipAccount, devSn, context);
    }

    /** The device serial stored for the SIP account, or "". */
    public static String getDeviceSn(String voipAccount, Context context) {
        return getString(DEVICE_SN + voipAccount, context);
    }

    /** Adds the device to the account's blacklist. */
    public static synchronized void addToBlacklist(Context context, String account, String devSn, String sipId) {
        JSONObject list = blacklist(context, account);
        try {
            list.put(devSn, sipId == null ? "" : sipId);
        } catch (JSONException e) {
            return;
        }
        put(BLACKLIST + account, list.toString(), context);
    }

    /** Removes the device from the account's blacklist. */
    public static synchronized void removeFromBlacklist(Context context, String account, String devSn) {
        JSONObject list = blacklist(context, account);
        list.remove(devSn);
        put(BLACKLIST + account, list.toString(), context);
    }

    /** The serials on the account's blacklist, in the order added. */
    public static synchronized List<String> getBlacklist(Context context, String account) {
        List<String> serials = new ArrayList<String>();
        Iterator<String> keys = blacklist(context, account).keys();
        while (keys.hasNext()) {
            serials.add(keys.next());
        }
        return serials;
    }

    private static JSONObject blacklist(Context context, String account) {
        String stored = getString(BLACKLIST + account, context);
        try {
            return stored.length() == 0 ? new JSONObject() : new JSONObject(stored);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
