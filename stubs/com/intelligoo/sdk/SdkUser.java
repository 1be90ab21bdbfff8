// Stand-in for the vendor BLE door SDK (com.intelligoo.sdk, served by no registry): a fingerprint user
// that DeviceSdkClient.sync writes into a simulated device.
package com.intelligoo.sdk;

import java.util.ArrayList;

public class SdkUser {
    public String id;
    public String startDate;
    public String endDate;
    /** One template per finger. */
    public ArrayList<byte[]> fingerprints;

    @Override
    public String toString() {
        return "SdkUser{id=" + id + ", startDate=" + startDate + ", endDate=" + endDate
                + ", fingerprints=" + (fingerprints == null ? 0 : fingerprints.size()) + "}";
    }
}
