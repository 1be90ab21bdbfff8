// Stand-in for the vendor BLE door SDK (com.intelligoo.sdk, served by no registry): the device bean and
// the static API. No real Bluetooth: every call talks to the simulated devices in SimulatedDevices.
//
// - A call checks its parameters at once and returns 0 when the request is accepted (else a code and
//   no callback). The work then runs on the main looper (Handler.post; scans postDelayed SCAN_DELAY_MS)
//   and the listener gets the result with a non-null Bundle.
// - A device is reached only when a device with params.devSn is registered and in range (else -106),
//   params.devMac, when given, matches its MAC (else -111), and params.eKey equals its eKey (else 11).
// - Result codes (all in the app's ToastUtils table): 0 ok, 2 bad parameter format, 3 wrong admin
//   password, 10 wrong swipe mode, 11 key check failed, 12 unsupported command, 13 device full,
//   -1 card number missing, -2 serial missing, -4 eKey missing, -106 device not near, -109 bad scan
//   time, -111 MAC mismatch.
// - sendCommand codes: 6 enter swipe-add mode, 7 enter swipe-delete mode (cards then held to the reader,
//   SimulatedDevice.swipeCard, are added or removed), 8 leave swipe-add mode, 9 leave swipe-delete mode
//   (10 when the device is not in that mode). Typed cards, for InputManageCard, with the card number as
//   String ConstantsUtils.CARD_NO in the Bundle: 10 add the card, 11 delete it (from the cards and the
//   loss list), 12 report it lost (it leaves the cards and joins the loss list, so it opens no more).
// - For Act_SetDevice: configLock; for Act_ModifyDevicePwd: modifyAdminPassword; InputManageCard uses
//   sendCommand 10/11/12.
// - For DeviceAlertDialog: resetDevice (settings back to the factory values, data kept) and
//   clearDeviceData (users, cards, lost cards and phone keys removed, settings kept).
package com.intelligoo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DeviceSdkClient {

    public String devSn;
    public String devMac;
    public String eKey;
    public String startDate;
    public String endDate;
    public int devType;
    public int openType;
    public int privilege;
    public int useCount;
    public int verified;

    public static final int CMD_SWIPE_ADD = 6;
    public static final int CMD_SWIPE_DELETE = 7;
    public static final int CMD_EXIT_SWIPE_ADD = 8;
    public static final int CMD_EXIT_SWIPE_DELETE = 9;
    public static final int CMD_CARD_ADD = 10;
    public static final int CMD_CARD_DELETE = 11;
    public static final int CMD_CARD_REPORT_LOST = 12;

    public static final int OK = 0;
    public static final int ERR_FORMAT = 2;
    public static final int ERR_PASSWORD = 3;
    public static final int ERR_MODE = 10;
    public static final int ERR_KEY_CHECK = 11;
    public static final int ERR_UNSUPPORTED = 12;
    public static final int ERR_MAX_COUNT = 13;
    public static final int ERR_CARDNO_NULL = -1;
    public static final int ERR_SN_NULL = -2;
    public static final int ERR_EKEY_NULL = -4;
    public static final int ERR_NOT_NEAR = -106;
    public static final int ERR_SCAN_TIME = -109;
    public static final int ERR_MAC = -111;

    /** How long a scan listens before it reports. */
    public static final long SCAN_DELAY_MS = 200;

    /** Work done on a reached device; returns the result code and may fill out. */
    private interface Operation {
        int run(SimulatedDevice device, Bundle out);
    }

    /** The listener's answer: each call passes its listener's method (callback::onResult etc.), null for none. */
    private interface Reply {
        void send(int ret, Bundle data);
    }

    private static void post(Runnable work, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(work, delayMs);
    }

    private static int checkParams(DeviceSdkClient params) {
        if (params == null || params.devSn == null || params.devSn.length() == 0) {
            return ERR_SN_NULL;
        }
        if (params.eKey == null || params.eKey.length() == 0) {
            return ERR_EKEY_NULL;
        }
        return OK;
    }

    /** The device these parameters reach, or the code that says why none is reached. */
    private static int reach(String sn, String mac, String key, SimulatedDevice[] found) {
        SimulatedDevice device = SimulatedDevices.get(sn);
        if (device == null || !device.inRange) {
            return ERR_NOT_NEAR;
        }
        if (mac != null && device.devMac != null && !mac.equalsIgnoreCase(device.devMac)) {
            return ERR_MAC;
        }
        if (!key.equals(device.eKey)) {
            return ERR_KEY_CHECK;
        }
        found[0] = device;
        return OK;
    }

    private static int submit(DeviceSdkClient params, final Operation operation, final Reply reply) {
        int check = checkParams(params);
        if (check != OK) {
            return check;
        }
        final String sn = params.devSn;
        final String mac = params.devMac;
        final String key = params.eKey;
        post(new Runnable() {
            @Override
            public void run() {
                SimulatedDevice[] found = new SimulatedDevice[1];
                Bundle out = new Bundle();
                int ret = reach(sn, mac, key, found);
                if (ret == OK) {
                    ret = operation.run(found[0], out);
                }
                if (reply != null) {
                    reply.send(ret, out);
                }
            }
        }, 0);
        return OK;
    }

    private static Bundle copy(Bundle bundle) {
        return bundle == null ? new Bundle() : new Bundle(bundle);
    }

    private static boolean isIpv4(String text) {
        if (text == null) {
            return false;
        }
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Listens for scanTime seconds (simulated by SCAN_DELAY_MS) and reports every registered device in
     * range. continuous is accepted for the vendor signature; every scan is a single pass.
     */
    public static int scan(Context context, boolean continuous, int scanTime, final ScanCallback callback) {
        if (scanTime < 1) {
            return ERR_SCAN_TIME;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> sns = new ArrayList<String>();
                ArrayList<Integer> rssis = new ArrayList<Integer>();
                for (SimulatedDevice device : SimulatedDevices.all()) {
                    if (device.inRange) {
                        sns.add(device.devSn);
                        rssis.add(device.rssi);
                    }
                }
                if (callback != null) {
                    for (int i = 0; i < sns.size(); i++) {
                        callback.onDevice(sns.get(i), rssis.get(i));
                    }
                    callback.onDeviceList(sns, rssis);
                }
            }
        }, SCAN_DELAY_MS);
        return OK;
    }

    /** Opens the door for openDelay seconds and counts the open. openMode (the app passes 0) and extras are not used. */
    public static int open(Context context, int openMode, DeviceSdkClient params, Bundle extras,
                           final SdkListeners.OpenCallback callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                device.openDoor();
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /** Card swipe modes and typed-card commands; see the codes at the top of this file. */
    public static int sendCommand(Context context, final int cmd, DeviceSdkClient params, Bundle extras,
                                  final SdkListeners.Callback callback) {
        final String cardNo = extras == null ? null : extras.getString(ConstantsUtils.CARD_NO);
        if ((cmd == CMD_CARD_ADD || cmd == CMD_CARD_DELETE || cmd == CMD_CARD_REPORT_LOST)
                && (cardNo == null || cardNo.length() == 0)) {
            return ERR_CARDNO_NULL;
        }
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                switch (cmd) {
                    case CMD_SWIPE_ADD:
                    case CMD_SWIPE_DELETE:
                        device.swipeMode = cmd;
                        return OK;
                    case CMD_EXIT_SWIPE_ADD:
                    case CMD_EXIT_SWIPE_DELETE:
                        if (device.swipeMode != cmd - 2) {
                            return ERR_MODE;
                        }
                        device.swipeMode = 0;
                        return OK;
                    case CMD_CARD_ADD:
                        device.cards.add(cardNo);
                        return OK;
                    case CMD_CARD_DELETE:
                        device.cards.remove(cardNo);
                        device.lostCards.remove(cardNo);
                        return OK;
                    case CMD_CARD_REPORT_LOST:
                        device.cards.remove(cardNo);
                        device.lostCards.add(cardNo);
                        return OK;
                    default:
                        return ERR_UNSUPPORTED;
                }
            }
        }, callback == null ? null : callback::onResult);
    }

    /** Restarts the device: the door closes and any swipe mode ends. */
    public static int reboot(Context context, DeviceSdkClient params, final SdkListeners.Callback callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                device.rebootCount++;
                device.swipeMode = 0;
                device.closeDoor();
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /** Deletes every fingerprint user (and so every fingerprint key) held by the device. */
    public static int deleteKeys(Context context, DeviceSdkClient params, final SdkListeners.Callback callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                device.users.clear();
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /** Answers the device's settings and counts under the ConstantsUtils keys. */
    public static int readSystemInfo(Context context, DeviceSdkClient params, final SdkListeners.Callback callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                out.putInt(ConstantsUtils.WIEGAND, device.wiegand);
                out.putInt(ConstantsUtils.OPEN_DELAY, device.openDelay);
                out.putInt(ConstantsUtils.REG_CARDS_NUMS, device.cards.size() + device.lostCards.size());
                out.putInt(ConstantsUtils.REG_PHONE_NUMS, device.keys.size());
                out.putInt(ConstantsUtils.CONTROL, device.control);
                out.putInt(ConstantsUtils.MAX_CONTAINER, device.maxContainer);
                out.putInt(ConstantsUtils.DEV_VERSION, device.version);
                if (device.sectionKey != null) {
                    out.putString(ConstantsUtils.TMP_DEV_KEY, device.sectionKey);
                    out.putInt(ConstantsUtils.DEVICE_DOOR_NO, device.doorNo);
                    out.putInt(ConstantsUtils.MIFARE_SECTION, device.mifareSection);
                    out.putInt(ConstantsUtils.DEV_TYPE, device.devType);
                }
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /** Answers the firmware version (DEV_VERSION) and type (DEV_TYPE), as read before an upgrade. */
    public static int readDeviceInfo(Context context, DeviceSdkClient params, final SdkListeners.ResultListener callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                out.putInt(ConstantsUtils.DEV_VERSION, device.version);
                out.putInt(ConstantsUtils.DEV_TYPE, device.devType);
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /**
     * DHCP_ENABLE as ConfigDeviceIP sends it: 1 comes with STATIC_IP, SUBNET_MASK, GATEWAY and
     * DNS_SERVER (dotted IPv4) and stores those static settings; 0 alone switches the device to DHCP.
     */
    public static int configDeviceIp(Context context, DeviceSdkClient params, Bundle settings,
                                     final SdkListeners.ResponseListener listener) {
        final Bundle in = copy(settings);
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                if (!in.containsKey(ConstantsUtils.DHCP_ENABLE)) {
                    return ERR_FORMAT;
                }
                int flag = in.getInt(ConstantsUtils.DHCP_ENABLE);
                if (flag == 0) {
                    device.dhcp = true;
                    return OK;
                }
                String ip = in.getString(ConstantsUtils.STATIC_IP);
                String mask = in.getString(ConstantsUtils.SUBNET_MASK);
                String gateway = in.getString(ConstantsUtils.GATEWAY);
                String dns = in.getString(ConstantsUtils.DNS_SERVER);
                if (flag != 1 || !isIpv4(ip) || !isIpv4(mask) || !isIpv4(gateway) || !isIpv4(dns)) {
                    return ERR_FORMAT;
                }
                device.dhcp = false;
                device.staticIp = ip;
                device.subnetMask = mask;
                device.gateway = gateway;
                device.dnsServer = dns;
                return OK;
            }
        }, listener == null ? null : listener::onResponse);
    }

    /** Stores the server the device reports to: SERVER_IP (non-empty String), SERVER_PORT (int 1-65535). */
    public static int configServer(Context context, DeviceSdkClient params, Bundle settings,
                                   final SdkListeners.ResponseListener listener) {
        final Bundle in = copy(settings);
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                String ip = in.getString(ConstantsUtils.SERVER_IP);
                int port = in.getInt(ConstantsUtils.SERVER_PORT, -1);
                if (ip == null || ip.length() == 0 || port < 1 || port > 65535) {
                    return ERR_FORMAT;
                }
                device.serverIp = ip;
                device.serverPort = port;
                return OK;
            }
        }, listener == null ? null : listener::onResponse);
    }

    /**
     * Writes the users and their fingerprints (a user with the same id is replaced): onProgress after
     * each user, then onComplete(result, users.size()). A user without id stops with 2, a new user
     * beyond maxContainer with 13; the users written before stay.
     */
    public static int sync(Context context, DeviceSdkClient params, ArrayList<SdkUser> users,
                           final SdkListeners.SyncCallback callback) {
        final ArrayList<SdkUser> list = users == null ? new ArrayList<SdkUser>() : new ArrayList<SdkUser>(users);
        final int total = list.size();
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                for (int i = 0; i < total; i++) {
                    SdkUser user = list.get(i);
                    if (user == null || user.id == null || user.id.length() == 0) {
                        return ERR_FORMAT;
                    }
                    if (!device.users.containsKey(user.id) && device.users.size() >= device.maxContainer) {
                        return ERR_MAX_COUNT;
                    }
                    device.putUser(user);
                    if (callback != null) {
                        callback.onProgress(i + 1, total);
                    }
                }
                return OK;
            }
        }, callback == null ? null : (ret, data) -> callback.onComplete(ret, total));
    }

    /** Deletes the users with these ids; ids the device does not hold are skipped. */
    public static int deleteUsers(Context context, DeviceSdkClient params, ArrayList<String> userIds,
                                  final SdkListeners.ResultCallback callback) {
        final ArrayList<String> ids = userIds == null ? new ArrayList<String>() : new ArrayList<String>(userIds);
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                for (String id : ids) {
                    device.users.remove(id);
                }
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /**
     * For Act_SetDevice: changes the lock settings given in the Bundle, any of WIEGAND, OPEN_DELAY
     * (seconds, 0-255) and CONTROL (ints); 2 when none is given or OPEN_DELAY is out of range.
     */
    public static int configLock(Context context, DeviceSdkClient params, Bundle settings,
                                 final SdkListeners.Callback callback) {
        final Bundle in = copy(settings);
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                boolean any = in.containsKey(ConstantsUtils.WIEGAND) || in.containsKey(ConstantsUtils.OPEN_DELAY)
                        || in.containsKey(ConstantsUtils.CONTROL);
                int delay = in.getInt(ConstantsUtils.OPEN_DELAY, device.openDelay);
                if (!any || delay < 0 || delay > 255) {
                    return ERR_FORMAT;
                }
                device.wiegand = in.getInt(ConstantsUtils.WIEGAND, device.wiegand);
                device.openDelay = delay;
                device.control = in.getInt(ConstantsUtils.CONTROL, device.control);
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /**
     * For Act_ModifyDevicePwd: sets the admin password. oldPassword must match the device's (any value
     * is taken while the device has none), else 3; an empty new password gives 2.
     */
    public static int modifyAdminPassword(Context context, DeviceSdkClient params, final String oldPassword,
                                          final String newPassword, final SdkListeners.Callback callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                if (device.adminPassword != null && !device.adminPassword.equals(oldPassword)) {
                    return ERR_PASSWORD;
                }
                if (newPassword == null || newPassword.length() == 0) {
                    return ERR_FORMAT;
                }
                device.adminPassword = newPassword;
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /** For DeviceAlertDialog's reset: the device's settings go back to their factory values; its data stays. */
    public static int resetDevice(Context context, DeviceSdkClient params, final SdkListeners.Callback callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                device.resetSettings();
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }

    /** For DeviceAlertDialog's delete-all: removes the device's users, cards, lost cards and phone keys. */
    public static int clearDeviceData(Context context, DeviceSdkClient params, final SdkListeners.Callback callback) {
        return submit(params, new Operation() {
            @Override
            public int run(SimulatedDevice device, Bundle out) {
                device.users.clear();
                device.cards.clear();
                device.lostCards.clear();
                device.keys.clear();
                return OK;
            }
        }, callback == null ? null : callback::onResult);
    }
}
