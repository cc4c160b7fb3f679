/*
 * Gson fills the stylist's id, name and picture from the keys named in each SerializedName; the
 * setters also let code build or change one by hand. Because its only fields are Strings, it can
 * go into a Bundle as it is.
 */
package com.alrania.Controllers.MyStyle.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for a stylist. Serializable, because StyleFragment gets it in its arguments Bundle.
 */
public class StylistModel implements Serializable {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("user_image")
    @Expose
    private String userImage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * PickAdapter loads this into each row's picture.
     */
    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
