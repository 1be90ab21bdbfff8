/*
 * Wraps the default Bluetooth adapter in four static checks and switches. Each call fetches the
 * adapter afresh and returns false when the device has none, so callers need no null check of
 * their own.
 */
package com.veltebex.topkeeper.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {
    public static boolean isSupported() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null;
    }

    public static boolean isEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static boolean enable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Short-circuit evaluation means enable() is only reached when an adapter exists. Its
        // result tells whether turning on has begun, not whether Bluetooth is already on.
        return bluetoothAdapter != null && bluetoothAdapter.enable();
    }

    public static boolean disable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.disable();
    }
}
