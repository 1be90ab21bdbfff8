/*
 * Plain holder for one room: each field has a getter and a setter, and toString prints every field
 * under its column name.
 */
package com.veltebex.topkeeper.model;

/**
 * One room of a community, as a row of table room_list.
 */
public class RoomInfo {

    private String communityCode;
    private String community;
    private String building;
    private String roomCode;
    private String roomName;
    private String roomId;
    private String startDatetime;
    /**
     * Held as a long, while startDatetime is a String.
     */
    private long endDatetime;

    public String getCommunityCode() {
        return communityCode;
    }

    public void setCommunityCode(String communityCode) {
        this.communityCode = communityCode;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public long getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(long endDatetime) {
        this.endDatetime = endDatetime;
    }

    /**
     * Labels fields with their snake_case column names; string fields are quoted, endDatetime is
     * not, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "RoomInfo{community_code='" + communityCode + "', community='" + community + "', building='" + building
                + "', room_code='" + roomCode + "', room_name='" + roomName + "', room_id='" + roomId
                + "', start_datetime='" + startDatetime + "', end_datetime=" + endDatetime + "}";
    }
}
