// Stand-in for the vendor BLE door SDK (com.intelligoo.sdk, served by no registry): the scan listener.
// DeviceSdkClient.scan calls onDevice once per device in range, then onDeviceList once (also when
// nothing is in range, with empty lists), on the main looper.
package com.intelligoo.sdk;

import java.util.ArrayList;

public abstract class ScanCallback {

    public void onDevice(String devSn, int rssi) {
    }

    /** devSns.get(i) was heard with rssis.get(i). */
    public void onDeviceList(ArrayList<String> devSns, ArrayList<Integer> rssis) {
    }
}
