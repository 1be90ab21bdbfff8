/*
 * Holds one user account's profile and session fields. Every string field starts as null and has a
 * getter and setter. loginTimeout, pollInterval, retryCount and timeout have getters but no
 * setters in this class, so they always return 60, 30, 1 and 30. toString prints the username,
 * password, nickname, client id, identity and image path, and leaves out the phone, email, address
 * and token.
 */
package com.veltebex.topkeeper.model;

public class UserAccount {
    private String username = null;
    private String password = null;
    private String nickName = null;
    private String clientId = null;
    private boolean enabled=false;
    private String identity = null;
    private String phone = null;
    private String email = null;
    private String address = null;
    private String token = null;
    private String imagePath;
    private int level = 1;
    /**
     * Has a getter but no setter here, so getLoginTimeout always returns 60.
     */
    private int loginTimeout = 60;
    private int flag = 1;

    /**
     * These three values have no setters here, so their getters always return the initial values
     * shown.
     */
    private int pollInterval = 30;
    private int retryCount = 1;
    private int timeout = 30;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public String toString() {
        // The password value is included as stored, and a field that was never set prints as
        // "null".
        return "username:" + username + " password:" + password + " nickName:" + nickName +
                " clientID:" + clientId + " identity:" + identity +" imagePath:" + imagePath;
    }

}
