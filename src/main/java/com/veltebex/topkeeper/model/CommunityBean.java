/*
 * Holds a community's name, numeric id and the username it is stored under, with getters, setters
 * and a toString that prints all three. The id starts at -1 and the name at null until set.
 */
package com.veltebex.topkeeper.model;

public class CommunityBean {

    private String communityName = null;
    private int id = -1;
    private String username;

    public String getCommunityName() {
        return communityName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public int getId() {
        return id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "CommunityBean{" +
                "communityName='" + communityName + '\'' +
                ", id=" + id +
                ", username='" + username + '\'' +
                '}';
    }
}
