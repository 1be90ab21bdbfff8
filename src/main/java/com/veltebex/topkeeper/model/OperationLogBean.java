/*
 * Holds one operation log entry: id, device name, MAC and serial, comm id, event time as a string,
 * action and operation times as ints, a result code and the acting user. It has getters, setters
 * and a one-line toString.
 */
package com.veltebex.topkeeper.model;

public class OperationLogBean {

    private int id = 0;
    private String devName = null;
    private String devMac = null;
    private String devSn = null;
    private int commId = 1;
    private String eventTime = null;
    /**
     * actionTime and opTime are ints while eventTime is a string, and no conversion happens here,
     * so their units are whatever the code that sets them uses.
     */
    private int actionTime = 0;
    private int opTime = 0;
    /**
     * The initial result code 2, like commId 1, stays in place for entries whose setters are never
     * called.
     */
    private int opRet = 2;
    private String opUser = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setCommId(int commId) {
        this.commId = commId;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setActionTime(int actionTime) {
        this.actionTime = actionTime;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setOpTime(int opTime) {
        this.opTime = opTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public int getCommId() {
        return commId;
    }

    public void setOpRet(int opRet) {
        this.opRet = opRet;
    }

    public void setOpUser(String opUser) {
        this.opUser = opUser;
    }

    public String getEventTime() {
        return eventTime;
    }

    public int getActionTime() {
        return actionTime;
    }

    public int getOpTime() {
        return opTime;
    }

    public int getOpRet() {
        return opRet;
    }

    public String getOpUser() {
        return opUser;
    }

    @Override
    public String toString() {
        // The labels are snake_case (dev_name, op_ret) rather than the Java field names, so match
        // log lines by these labels.
        return "id:" + id + "dev_name:" + devName + " dev_sn:" + devSn + "dev_mac:" + devMac +
                " comm_id:" + commId + " event_time:" + eventTime +
                " action_time:" + actionTime + " op_time:" + opTime +
                " op_ret:" + opRet + "op_user:" + opUser;
    }
}
