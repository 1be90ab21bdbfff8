// Stand-in for the vendor BLE door SDK (com.intelligoo.sdk, served by no registry): the listener types
// that DeviceSdkClient reports through. Every callback runs on the main looper.
package com.intelligoo.sdk;

import android.os.Bundle;

public class SdkListeners {

    /** Answer of reboot, deleteKeys, readSystemInfo, sendCommand, configLock, modifyAdminPassword. */
    public interface Callback {
        void onResult(int ret, Bundle data);
    }

    /** Answer of open. */
    public interface OpenCallback {
        void onResult(int ret, Bundle data);
    }

    /** Answer of readDeviceInfo. */
    public interface ResultListener {
        void onResult(int ret, Bundle data);
    }

    /** Answer of deleteUsers. */
    public interface ResultCallback {
        void onResult(int ret, Bundle data);
    }

    /** Answer of configDeviceIp and configServer. */
    public interface ResponseListener {
        void onResponse(int ret, Bundle data);
    }

    /** Progress and end of sync: onProgress once per user written, then onComplete once. */
    public interface SyncCallback {
        void onProgress(int current, int total);

        void onComplete(int result, int total);
    }
}
