package com.veltebex.topkeeper.upgradeutil.task;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.AsyncTask;

import com.veltebex.topkeeper.upgradeutil.ble.GattManager;

/**
 * Opens the GATT connection to the device off the main thread, reporting to GattManager's callback,
 * and hands the new connection to onGattReady on the main thread.
 */
public abstract class GattConnectTask extends AsyncTask<Void, BluetoothGatt, Void> {

    private final Context context;
    private final BluetoothDevice device;

    public GattConnectTask(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BluetoothGatt gatt = device.connectGatt(context, false, GattManager.getCallback());
        if (gatt != null) {
            publishProgress(gatt);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(BluetoothGatt... values) {
        onGattReady(values);
    }

    protected abstract void onGattReady(BluetoothGatt... params);
}
