/*
 * Holds one device's system settings as plain fields with defaults, each set and read through its
 * own accessor. Until a setter runs, a getter returns the default written on its field. Because
 * the setters do no range or null checks, any int or string is stored exactly as given. toString
 * prints every field under a snake_case label prefixed with "SystemInfoBean", and the string
 * values are wrapped in single quotes.
 */
package com.veltebex.topkeeper.model;

public class SystemInfo {
    private String username = null;
    private String devMac = null;
    /**
     * Defaults to 26 until setWiegand replaces it.
     */
    private int wiegand = 26;
    private int openDelay = 5;  //开锁延迟时间 default 5
    /**
     * The card and phone counts, controlWay and devType all start at 0.
     */
    private int regCardNum = 0;
    private int regPhoneNum = 0;
    private int version = 1;
    private int controlWay = 0;
    /**
     * Defaults to 1000 until setMaxContainer replaces it.
     */
    private int maxContainer = 1000;
    /**
     * devDoorNo and devMifare both start at -1, and the getters return -1 until their setters run.
     */
    private int devDoorNo = -1;
    private int devMifare = -1;
    /**
     * Null until set; toString then prints it as 'null' inside quotes.
     */
    private String devSectionKey = null;
    private int devType = 0;

    public String getUsername() {
        return username;
    }

    public void setWiegand(int wiegand) {
        this.wiegand = wiegand;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setOpenDelay(int open_delay) {
        this.openDelay = open_delay;
    }

    public void setDevMac(String dev_mac) {
        this.devMac = dev_mac;
    }

    public int getWiegand() {
        return wiegand;
    }

    public void setRegCardNum(int reg_card_num) {
        this.regCardNum = reg_card_num;
    }

    public void setDevSectionKey(String dev_section_key) {
        this.devSectionKey = dev_section_key;
    }

    public int getOpenDelay() {
        return openDelay;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRegCardNum() {
        return regCardNum;
    }

    public void setControlWay(int control_way) {
        this.controlWay = control_way;
    }

    public int getVersion() {
        return version;
    }

    public void setMaxContainer(int max_container) {
        this.maxContainer = max_container;
    }

    public int getControlWay() {
        return controlWay;
    }

    public void setRegPhoneNum(int reg_phone_num) {
        this.regPhoneNum = reg_phone_num;
    }

    public int getMaxContainer() {
        return maxContainer;
    }

    public void setDevDoorNo(int dev_door_no) {
        this.devDoorNo = dev_door_no;
    }

    public int getRegPhoneNum() {
        return regPhoneNum;
    }

    public void setDevMifare(int dev_mifare) {
        this.devMifare = dev_mifare;
    }

    public int getDevDoorNo() {
        return devDoorNo;
    }

    public void setDevType(int dev_type) {
        this.devType = dev_type;
    }

    public int getDevMifare() {
        return devMifare;
    }

    public String getDevSectionKey() {
        return devSectionKey;
    }

    public int getDevType() {
        return devType;
    }

    @Override
    public String toString() {
        return "SystemInfoBean{" +
                "username='" + username + '\'' +
                ", dev_mac='" + devMac + '\'' +
                ", wiegand=" + wiegand +
                ", open_delay=" + openDelay +
                ", reg_card_num=" + regCardNum +
                ", reg_phone_num=" + regPhoneNum +
                ", version=" + version +
                ", control_way=" + controlWay +
                ", max_container=" + maxContainer +
                ", dev_door_no=" + devDoorNo +
                ", dev_mifare=" + devMifare +
                ", dev_section_key='" + devSectionKey + '\'' +
                ", dev_type=" + devType +
                '}';
    }
}
