// Stand-in for the vendor BLE door SDK (com.intelligoo.sdk, served by no registry): the Bundle keys.
// The app writes them as literal strings "com.intelligoo.sdk.ConstantsUtils.<NAME>"; the values here
// are those same strings.
package com.intelligoo.sdk;

public class ConstantsUtils {
    private static final String P = "com.intelligoo.sdk.ConstantsUtils.";

    // readSystemInfo answer (ints, TMP_DEV_KEY a String that marks the extended fields)
    public static final String WIEGAND = P + "WIEGAND";
    public static final String OPEN_DELAY = P + "OPEN_DELAY";
    public static final String REG_CARDS_NUMS = P + "REG_CARDS_NUMS";
    public static final String REG_PHONE_NUMS = P + "REG_PHONE_NUMS";
    public static final String CONTROL = P + "CONTROL";
    public static final String MAX_CONTAINER = P + "MAX_CONTAINER";
    public static final String DEV_VERSION = P + "DEV_VERSION";
    public static final String TMP_DEV_KEY = P + "TMP_DEV_KEY";
    public static final String DEVICE_DOOR_NO = P + "DEVICE_DOOR_NO";
    public static final String MIFARE_SECTION = P + "MIFARE_SECTION";
    public static final String DEV_TYPE = P + "DEV_TYPE";

    // configDeviceIp parameters
    public static final String DHCP_ENABLE = P + "DHCP_ENABLE";
    public static final String STATIC_IP = P + "STATIC_IP";
    public static final String SUBNET_MASK = P + "SUBNET_MASK";
    public static final String GATEWAY = P + "GATEWAY";
    public static final String DNS_SERVER = P + "DNS_SERVER";

    // configServer parameters
    public static final String SERVER_IP = P + "SERVER_IP";
    public static final String SERVER_PORT = P + "SERVER_PORT";

    // sendCommand parameter of the typed-card commands (String)
    public static final String CARD_NO = P + "CARD_NO";
}
