// Part of the stand-in for the vendor BLE door SDK (com.intelligoo.sdk): the registry of simulated door
// devices that DeviceSdkClient scans and talks to. The start command and tests fill it with add(...)
// and empty it with clear().
package com.intelligoo.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimulatedDevices {

    private static final Map<String, SimulatedDevice> devices = new LinkedHashMap<String, SimulatedDevice>();

    /** Adds the device, replacing one with the same serial; returns it. */
    public static synchronized SimulatedDevice add(SimulatedDevice device) {
        devices.put(device.devSn, device);
        return device;
    }

    public static synchronized SimulatedDevice add(String devSn, String devMac, int devType, String eKey) {
        return add(new SimulatedDevice(devSn, devMac, devType, eKey));
    }

    /** The device with this serial, or null. */
    public static synchronized SimulatedDevice get(String devSn) {
        return devices.get(devSn);
    }

    /** Every device, in the order added. */
    public static synchronized List<SimulatedDevice> all() {
        return new ArrayList<SimulatedDevice>(devices.values());
    }

    public static synchronized void clear() {
        devices.clear();
    }
}
