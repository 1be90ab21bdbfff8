package com.veltebex.topkeeper.upgradeutil.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veltebex.topkeeper.upgradeutil.DeviceActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device's firmware-upgrade characteristics and the upgrade's status reports.
 * Firmware packets are written to UUID_WRITE; READ, STATUS and PROGRESS belong to the same service
 * and NOTIFY is the characteristic the device notifies on.
 */
public class UpgradeUtils {

    public static final UUID UUID_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_READ = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_STATUS = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_PROGRESS = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");

    /**
     * Logs an upgrade status (code 100, or 101 in write-without-response mode) and hands it to the
     * upgrade screen's onUpgradeStatus when that screen is the context.
     */
    public static void notifyStatus(Context context, int code, String message) {
        Log.i("UpgradeUtils", "upgrade status " + code + ": " + message);
        if (context instanceof DeviceActivity) {
            ((DeviceActivity) context).onUpgradeStatus(code, message);
        }
    }

    /** The extras of the activity's intent as a Map of Strings (empty for another context). */
    public static Object readExtras(Context context) {
        Map<String, String> extras = new HashMap<>();
        Bundle bundle = context instanceof Activity ? ((Activity) context).getIntent().getExtras() : null;
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return extras;
    }
}
