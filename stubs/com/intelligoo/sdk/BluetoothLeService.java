// Stand-in for the vendor BLE door SDK (com.intelligoo.sdk, served by no registry): its bindable
// Bluetooth LE service. No real Bluetooth traffic; DeviceSdkClient talks to SimulatedDevices.
package com.intelligoo.sdk;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BluetoothLeService extends Service {

    public class LocalBinder extends Binder {
        public BluetoothLeService getService(Context context) {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** True when the system has a Bluetooth adapter. */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null;
    }
}
