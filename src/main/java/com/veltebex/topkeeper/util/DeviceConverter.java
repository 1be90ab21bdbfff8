/*
 * Copies ten fields of an AccessDevBean into a new DeviceSdkClient for the SDK. Values are copied
 * as they are, with no checks and no conversion.
 */
package com.veltebex.topkeeper.util;

import com.veltebex.topkeeper.model.AccessDevBean;
import com.intelligoo.sdk.DeviceSdkClient;

public class DeviceConverter {
    /**
     * Returns a fresh client on each call, and the bean is only read, never changed.
     */
    public static DeviceSdkClient toSdkDevice(AccessDevBean toBeConverted) {
        DeviceSdkClient deviceSdkClient = new DeviceSdkClient();
        deviceSdkClient.devSn = toBeConverted.getDevSn();
        deviceSdkClient.devMac = toBeConverted.getDevMac();
        deviceSdkClient.devType = toBeConverted.getDevType();
        deviceSdkClient.eKey = toBeConverted.getEKey();
        deviceSdkClient.endDate = toBeConverted.getEndDate();
        deviceSdkClient.openType = toBeConverted.getOpenType();
        deviceSdkClient.privilege = toBeConverted.getPrivilege();
        deviceSdkClient.startDate = toBeConverted.getStartDate();
        deviceSdkClient.useCount = toBeConverted.getUseCount();
        deviceSdkClient.verified = toBeConverted.getVerified();

        return deviceSdkClient;
    }
}
