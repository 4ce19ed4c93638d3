package com.miviria.hikingmap.datas;

/**
 * A user as shown in member rows and circles: id (as text), name and icon address.
 */
public class MwUserInfo {
    private String userId;
    private String userName;
    private String userIconPath;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    public String getUserIconPath() {
        return userIconPath;
    }
}
