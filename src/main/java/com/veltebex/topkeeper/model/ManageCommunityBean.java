/*
 * Holds a managed location as three id and name pairs, for community, building and room, all
 * stored as strings with getters and setters; toString prints all six. Nothing here checks that
 * the room belongs to the building or the building to the community, so a caller filling one level
 * must keep the others consistent. Every field stays null until set.
 */
package com.veltebex.topkeeper.model;

public class ManageCommunityBean {
    private String communityId;
    private String communityName;
    private String buildingId;
    private String buildingName;
    private String roomId;
    private String roomName;

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public String toString() {
        return "ManageCommunityBean{" +
                "communityId='" + communityId + '\'' +
                ", communityName='" + communityName + '\'' +
                ", buildingId='" + buildingId + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", roomName='" + roomName + '\'' +
                '}';
    }
}
