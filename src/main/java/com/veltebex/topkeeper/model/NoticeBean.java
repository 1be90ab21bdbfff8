/*
 * Holds a notice's community code, name, start and end dates, and content, all strings starting as
 * null, with getters, setters and a toString. The dates are stored exactly as given and never
 * parsed or compared here. toString quotes the code, name and content but prints the dates bare.
 */
package com.veltebex.topkeeper.model;

public class NoticeBean {

    private String communityCode = null;
    private String name = null;
    private String startDate = null;
    private String endDate = null;
    private String content = null;

    public String getCommunityCode() {
        return communityCode;
    }

    public void setCommunityCode(String communityCode) {
        this.communityCode = communityCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "NoticeBean{" +
                "community_code='" + communityCode + '\'' +
                ", name='" + name + '\'' +
                ", start_date=" + startDate +
                ", end_date=" +  endDate +
                ", content='" + content + '\'' +
                '}';
    }
}
