/*
 * Holds one device message as six strings: sender, receiver, device MAC, send time, limit time and
 * description. Each is null until its setter runs, and the setters accept any value, null
 * included. toString joins the labels and values in a fixed order, and unset fields appear as
 * "null".
 */
package com.veltebex.topkeeper.model;

public class DeviceMessage {
    private String sender = null;
    private String devMac = null;
    private String receiver = null;
    private String sendTime = null;
    private String limitTime = null;
    private String description = null;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Only the sender and receiver values are followed by a space, so the other labels run
        // directly into the preceding value.
        return "sender:" + sender + " receiver:" + receiver + "dev_mac" + devMac +
                "send_time" + sendTime +
                "limit_time" + limitTime +
                "description" + description;
    }
}
