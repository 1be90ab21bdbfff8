/*
 * Holds one message: the receiving username, id, sender, send time, image type and image path,
 * text content, door number and a read flag, with getters, setters and a toString.
 */
package com.veltebex.topkeeper.model;

public class MessageDom {

    private String username = null;
    /**
     * Stored as a primitive int although setId takes and getId returns Integer. Passing null to
     * setId therefore throws NullPointerException on unboxing, and getId never returns null.
     */
    private int id = -1;
    private String sender = null;
    /**
     * The send time, like the door number, is kept as plain text; this class never parses it.
     */
    private String sendTime = null;
    private int imageType = -1;
    private String imageUrl = null;                                                                 //图片路径
    private String content = null;
    private String doorNo = null;
    /**
     * Starts at 0; getRead boxes it to an Integer that is never null.
     */
    private int read = 0;

    public String getUsername() {
        return username;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public Integer getId() {
        return id;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageType() {
        return imageType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public String getContent() {
        return content;
    }

    public Integer getRead() {
        return read;
    }

    @Override
    public String toString() {
        return "MessageDom [username=" + username + ", id=" + id + ", sender=" + sender +
                ", send_time=" + sendTime + ", imageType=" + imageType + ", content=" +
                content + ", door_no=" + doorNo + ", read=" + read + "]";
    }
}
