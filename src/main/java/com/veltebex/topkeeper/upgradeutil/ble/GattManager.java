package com.veltebex.topkeeper.upgradeutil.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The one GATT connection of a firmware upgrade, shared by DeviceActivity, GattConnectTask and the
 * UpgradeManager: the connection, the characteristic the device notifies on, and the callback the
 * connection reports to.
 */
public class GattManager {

    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic notifyCharacteristic;
    private static BluetoothGattCallback callback;

    public static synchronized BluetoothGatt getGatt() {
        return gatt;
    }

    public static synchronized void setGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
    }

    public static synchronized BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public static synchronized void setNotifyCharacteristic(BluetoothGattCharacteristic characteristic) {
        notifyCharacteristic = characteristic;
    }

    public static synchronized BluetoothGattCallback getCallback() {
        return callback;
    }

    public static synchronized void setCallback(BluetoothGattCallback newCallback) {
        callback = newCallback;
    }
}
