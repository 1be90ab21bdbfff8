package com.veltebex.topkeeper.upgradeutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base of DeviceActivity's receivers for the upgrade broadcasts ("BluetoothGattUpdate",
 * "ProgressUpdate", "ConnectionState"): it logs each one; the subclasses act on it.
 */
public class BluetoothGattReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BluetoothGattReceiver", "received " + intent.getAction());
    }
}
