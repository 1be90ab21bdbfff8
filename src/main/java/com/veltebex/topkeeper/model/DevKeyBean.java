/*
 * Holds one device key entry (community code, name, serial, VoIP account, type, order number and
 * username) with getters and setters. getDeviceTypeStringRes maps the numeric devType to a string
 * resource for display, and toString prints every field.
 */
package com.veltebex.topkeeper.model;

import com.veltebex.topkeeper.R;

public class DevKeyBean {

    private String communityCode;
    private String devName;
    private String devSn;
    private String devVoipAccount;
    /**
     * The initial type 2 matches no case in getDeviceTypeStringRes, so a bean whose type is never
     * set shows the unknown-type string.
     */
    private int devType = 2;
    private int orderNum = 1100;
    private String username;

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setCommunityCode(String communityCode) {
        this.communityCode = communityCode;
    }

    public String getCommunityCode() {
        return communityCode;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevVoipAccount(String devVoipAccount) {
        this.devVoipAccount = devVoipAccount;
    }

    public String getDevVoipAccount() {
        return devVoipAccount;
    }

    public int getDevType() {
        return devType;
    }

    /**
     * Returns an R.string id rather than text, so the caller resolves it with a Context. Codes 30
     * to 35, 40 and 41 each have their own string; any other value, such as 36 or the initial 2,
     * falls to device_type_unknow. A new device type needs both a case here and a matching string
     * resource.
     */
    public int getDeviceTypeStringRes() {
        switch (devType){
            case 30: return R.string.device_type_V610;
            case 31: return R.string.device_type_V620;
            case 32: return R.string.device_type_V500;
            case 33: return R.string.device_type_H600;
            case 34: return R.string.device_type_V621;
            case 35: return R.string.device_type_V635;
            case 40: return R.string.device_type_G600;
            case 41: return R.string.device_type_M500;

            default: return R.string.device_type_unknow;
        }
    }

    @Override
    public String toString() {
        return "DevKeyBean{" +
                "community_code='" + communityCode + '\'' +
                ", dev_name='" + devName + '\'' +
                ", dev_sn='" + devSn + '\'' +
                ", dev_voip_account='" + devVoipAccount + '\'' +
                ", dev_type=" + devType +
                ", orderNum=" + orderNum +
                ", username='" + username + '\'' +
                '}';
    }

}
