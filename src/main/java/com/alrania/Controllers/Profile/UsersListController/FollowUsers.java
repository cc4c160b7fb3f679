package com.alrania.Controllers.Profile.UsersListController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a followers or following list, as getFollowers and getFollowings send it. userStatus
 * is "1" when the viewer follows this user.
 */
public class FollowUsers {

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("user_name")
    @Expose
    private String userName;

    @SerializedName("user_image")
    @Expose
    private String userImage;

    @SerializedName("location")
    @Expose
    private String location;

    @SerializedName("user_status")
    @Expose
    private String userStatus;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getLocation() {
        return location;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
