// Part of the stand-in for the vendor BLE door SDK (com.intelligoo.sdk): the state of one simulated
// door device, held in SimulatedDevices and read and changed by DeviceSdkClient. Touch it on the main
// thread (where DeviceSdkClient's work runs).
package com.intelligoo.sdk;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SimulatedDevice {

    public final String devSn;
    public String devMac;
    public int devType;
    /** The key an app must present to open or manage this device. */
    public String eKey;

    /** Heard by scans and reachable by every operation only while true. */
    public boolean inRange = true;
    public int rssi = -60;

    /** Fingerprint users by id, as sync wrote them. */
    public final Map<String, SdkUser> users = new LinkedHashMap<String, SdkUser>();
    /** Card numbers that open the door. */
    public final Set<String> cards = new LinkedHashSet<String>();
    /** Card numbers reported lost; they never open the door. */
    public final Set<String> lostCards = new LinkedHashSet<String>();
    /** Phone keys registered on the device (counted as REG_PHONE_NUMS). */
    public final Set<String> keys = new LinkedHashSet<String>();

    public boolean dhcp = true;
    public String staticIp;
    public String subnetMask;
    public String gateway;
    public String dnsServer;
    public String serverIp;
    public int serverPort;

    public int wiegand = 26;
    /** Seconds the door stays open after an open. */
    public int openDelay = 3;
    public int control = 0;
    /** Most fingerprint users the device holds. */
    public int maxContainer = 1000;
    /** Firmware version. */
    public int version = 100;
    public int doorNo = 1;
    public int mifareSection = 0;
    /** Section key; when set, readSystemInfo also reports door no, Mifare section and type. */
    public String sectionKey;
    /** Admin password; null while none is set. */
    public String adminPassword;

    /** 0, or the swipe mode entered with sendCommand 6 (add) or 7 (delete). */
    public int swipeMode = 0;
    public int openCount = 0;
    public int rebootCount = 0;
    private long openUntil = 0;

    public SimulatedDevice(String devSn, String devMac, int devType, String eKey) {
        this.devSn = devSn;
        this.devMac = devMac;
        this.devType = devType;
        this.eKey = eKey;
    }

    /** Device types 10 and 12 keep a loss list: cards swiped in swipe mode go to lostCards. */
    public boolean keepsLossList() {
        return devType == 10 || devType == 12;
    }

    public boolean isDoorOpen() {
        return SystemClock.uptimeMillis() < openUntil;
    }

    void openDoor() {
        openCount++;
        openUntil = SystemClock.uptimeMillis() + openDelay * 1000L;
    }

    void closeDoor() {
        openUntil = 0;
    }

    /**
     * A card held to the reader. In swipe-add mode it is registered, in swipe-delete mode removed
     * (on the loss list for types 10 and 12); otherwise it opens the door when registered and not
     * lost. Returns true when the card was taken, removed or opened the door.
     */
    public boolean swipeCard(String cardNo) {
        Set<String> list = keepsLossList() ? lostCards : cards;
        if (swipeMode == DeviceSdkClient.CMD_SWIPE_ADD) {
            return list.add(cardNo);
        }
        if (swipeMode == DeviceSdkClient.CMD_SWIPE_DELETE) {
            return list.remove(cardNo);
        }
        if (cards.contains(cardNo) && !lostCards.contains(cardNo)) {
            openDoor();
            return true;
        }
        return false;
    }

    /** Factory settings again (those of a new device); users, cards and keys stay. */
    void resetSettings() {
        SimulatedDevice factory = new SimulatedDevice(devSn, devMac, devType, eKey);
        dhcp = factory.dhcp;
        staticIp = factory.staticIp;
        subnetMask = factory.subnetMask;
        gateway = factory.gateway;
        dnsServer = factory.dnsServer;
        serverIp = factory.serverIp;
        serverPort = factory.serverPort;
        wiegand = factory.wiegand;
        openDelay = factory.openDelay;
        control = factory.control;
        adminPassword = factory.adminPassword;
        swipeMode = factory.swipeMode;
    }

    /** Writes a copy of the user, replacing the one with the same id. */
    void putUser(SdkUser user) {
        SdkUser copy = new SdkUser();
        copy.id = user.id;
        copy.startDate = user.startDate;
        copy.endDate = user.endDate;
        copy.fingerprints = new ArrayList<byte[]>();
        if (user.fingerprints != null) {
            for (byte[] template : user.fingerprints) {
                copy.fingerprints.add(template == null ? null : template.clone());
            }
        }
        users.put(copy.id, copy);
    }
}
