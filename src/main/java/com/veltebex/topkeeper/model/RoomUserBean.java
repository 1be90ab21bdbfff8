/*
 * Holds a person registered to a room: room and employee ids, name, app account, start and end
 * dates, a status, and fingerprint data as a count plus a list of TemplateBean entries. Each
 * TemplateBean is an index and a template string. Getters and setters store and return values as
 * given, and toString prints everything, including the nested templates.
 */
package com.veltebex.topkeeper.model;

import java.util.List;

public class RoomUserBean {
    private String roomId;
    private String empId;
    private String empName;
    private String appAccount;
    private String startDate;
    private String endDate;
    /**
     * Set separately from templateBeanList, and the two are not kept in step: setting the list
     * leaves this count unchanged.
     */
    private int fingerPrintsCount;//指纹个数
    private int status;
    /**
     * Null until setTemplateBeanList is called; getTemplateBeanList returns this same list object,
     * so changes made through it show up in this bean.
     */
    private List<TemplateBean> templateBeanList;//指纹模板

    public List<TemplateBean> getTemplateBeanList() {
        return templateBeanList;
    }

    public void setFingerPrintsCount(int fingerPrintsCount) {
        this.fingerPrintsCount = fingerPrintsCount;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTemplateBeanList(List<TemplateBean> templateBeanList) {
        this.templateBeanList = templateBeanList;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpName() {
        return empName;
    }

    public void setAppAccount(String appAccount) {
        this.appAccount = appAccount;
    }

    public String getAppAccount() {
        return appAccount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getFingerPrintsCount() {
        return fingerPrintsCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * One fingerprint template with its index; setIndex writes the index, and toString prints it.
     */
    public static class TemplateBean{
        private int index;
        private String template;

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public String toString() {
            return "TemplateBean{" +
                    "index=" + index +
                    ", template='" + template + '\'' +
                    '}';
        }
    }

    /**
     * A non-null list prints through each TemplateBean's toString; a null list prints "null".
     */
    @Override
    public String toString() {
        return "RoomUserBean{" +
                "roomId='" + roomId + '\'' +
                ", empId='" + empId + '\'' +
                ", empName='" + empName + '\'' +
                ", appAccount='" + appAccount + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", fingerPrintsCount=" + fingerPrintsCount +
                ", status=" + status +
                ", mTemplateBeanList=" + templateBeanList +
                '}';
    }
}
