/*
 * Holds one access device record as getters and setters and adds three helpers. parseFunctionMap
 * turns a hex function string into a map of feature keys, getEffectiveDate formats the stored
 * start and end dates for display, and equals treats two beans as the same device when their MAC
 * strings match ignoring case. Every field starts with a fixed initial value and changes only
 * through its setter.
 */
package com.veltebex.topkeeper.model;

import com.veltebex.topkeeper.constants.FeatureKeys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccessDevBean {

    private String devSn = null;
    private String devMac = null;
    private String devName = null;
    private int devType = 1;
    private int privilege = 4;
    private int openType = 1;
    private int verified = 3;
    private String startDate = null;
    private String endDate = null;
    private int useCount = 0;
    private String eKey = null;
    private int encryption = 0;
    private int netWorkSupport = 0;
    private int deviceFrom = 1;
    private int orderNum = 1000;
    private String username;
    private int doorNo = -1;
    private String cardNo = null;
    private String section = null;
    private String sectionKey = null;
    /**
     * Kept as received; parseFunctionMap is static and decodes a string like this one passed as
     * its argument.
     */
    private String function = null;
    private String devManagerPassword = null;
    private int enable = 1;
    private int shakeOpen = 0;
    private int autoOpen = 0;
    private String devResPhone;
    private String readerSn;

    /**
     * Turns each hex digit into four bits, joins them in order, then walks the bits from the right
     * end, so bit position n counted from the right selects FeatureKeys.functionKeys.get(n). Each
     * set bit within the list's size adds its key with an empty value. For "A1" the bits are
     * 10100001, giving positions 0, 5 and 7. Null or "" gives an empty map, and a non-hex
     * character makes Integer.parseInt throw NumberFormatException.
     */
    public static Map<String, String> parseFunctionMap(String function) {
        Map<String, String> map = new HashMap<>();
        if (function == null || "".equals(function)) {
            return map;
        }
        String entireBinaryStr = "";
        for (int i = 0; i < function.length(); i++) {
            // Prefixing four zeros and keeping the last four characters pads each digit to a full
            // nibble: "3" gives "11", padded to "000011", kept as "0011"; "f" gives "1111".
            String temp = "0000" + Integer.toBinaryString(Integer.parseInt(function.substring(i, i + 1), 16));  //转换成二进制
            entireBinaryStr += temp.substring(temp.length() - 4); //取后四位
        }

        // Position of the current bit counted from the right end of the whole string, used as the
        // index into FeatureKeys.functionKeys.
        int flag = 0;
        for (int i = entireBinaryStr.length() - 1; i >= 0; i--) {
            // Set bits past the end of the key list are skipped, so a string longer than the list
            // needs still parses without error.
            if (FeatureKeys.functionKeys.size() > flag && "1".equals(entireBinaryStr.substring(i, i + 1))) {
                map.put(FeatureKeys.functionKeys.get(flag), "");
            }
            flag++;
        }
        return map;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDeviceFrom(int deviceFrom) {
        this.deviceFrom = deviceFrom;
    }

    public void setDevResPhone(String devResPhone) {
        this.devResPhone = devResPhone;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setReaderSn(String readerSn) {
        this.readerSn = readerSn;
    }

    public int getDevType() {
        return devType;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getOpenType() {
        return openType;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getVerified() {
        return verified;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public void setEKey(String eKey) {
        this.eKey = eKey;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setNetWorkSupport(int netWorkSupport) {
        this.netWorkSupport = netWorkSupport;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEKey() {
        return eKey;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setDoorNo(int doorNo) {
        this.doorNo = doorNo;
    }

    public void setDevManagerPassword(String devManagerPassword) {
        this.devManagerPassword = devManagerPassword;
    }

    public int getNetWorkSupport() {
        return netWorkSupport;
    }

    public void setShakeOpen(int shakeOpen) {
        this.shakeOpen = shakeOpen;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getDevName() {
        return devName;
    }

    public void setAutoOpen(int autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setSectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
    }

    public String getUsername() {
        return username;
    }

    public String getFunction() {
        return function;
    }

    public int getEnable() {
        return enable;
    }

    public String getDevManagerPassword() {
        return devManagerPassword;
    }

    public int getDoorNo() {
        return doorNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getSection() {
        return section;
    }

    public String getSectionKey() {
        return sectionKey;
    }

    public int getShakeOpen() {
        return shakeOpen;
    }

    public int getAutoOpen() {
        return autoOpen;
    }

    /**
     * The validity period as "yyyy/MM/dd HH:mm:ss - yyyy/MM/dd HH:mm:ss", built from the
     * yyyyMMddHHmmss start and end dates; "" when either is missing. A date in another format is
     * shown as stored.
     */
    public String getEffectiveDate() {
        // A null or empty value on either side gives "" rather than a half-filled range.
        if (startDate == null || endDate == null || startDate.isEmpty() || endDate.isEmpty()) {
            return "";
        }
        return formatDate(startDate) + " - " + formatDate(endDate);
    }

    /**
     * The formatters are created on each call, so no SimpleDateFormat instance is shared between
     * calls or threads.
     */
    private static String formatDate(String date) {
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        SimpleDateFormat out = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        try {
            // On a ParseException the caller receives the stored text unchanged.
            return out.format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Equality rests on devMac alone, compared ignoring case. A null MAC on the other bean gives
     * false, and a null MAC on this bean alone also gives false through equalsIgnoreCase(null).
     * All other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        } else if (o instanceof AccessDevBean) {
            AccessDevBean temp = (AccessDevBean) o;
            return temp.getDevMac() != null && temp.getDevMac().equalsIgnoreCase(devMac);
        }
        return false;
    }

    /**
     * Prints all fields; several labels differ from the field names (door_no, cardno, sectionkey),
     * so match log output by those labels.
     */
    @Override
    public String toString() {
        return "AccessDevBean{" +
                "devSn='" + devSn + '\'' +
                ", devMac='" + devMac + '\'' +
                ", devName='" + devName + '\'' +
                ", devType=" + devType +
                ", privilege=" + privilege +
                ", openType=" + openType +
                ", verified=" + verified +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", useCount=" + useCount +
                ", eKey='" + eKey + '\'' +
                ", encrytion=" + encryption +
                ", netWorkSupport=" + netWorkSupport +
                ", deviceFrom=" + deviceFrom +
                ", orderNum=" + orderNum +
                ", username='" + username + '\'' +
                ", door_no=" + doorNo +
                ", cardno='" + cardNo + '\'' +
                ", section='" + section + '\'' +
                ", sectionkey='" + sectionKey + '\'' +
                ", function='" + function + '\'' +
                ", devManagerPassword='" + devManagerPassword +
                '\'' +
                ", enable=" + enable +
                ", shakeOpen=" + shakeOpen +
                ", autoOpen=" + autoOpen +
                ", devResPhone='" + devResPhone + '\'' +
                ", readerSn='" + readerSn + '\'' +
                '}';
    }
}
