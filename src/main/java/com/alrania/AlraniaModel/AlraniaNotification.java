/*
 * A Gson model for one notification. Each field is filled from the key named in its
 * SerializedName. Only msg and is_followed have setters, so those are the only values that can
 * change after parsing. toString lists every field through reflection.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for one row of the "data" list of getNotifications.
 */
public class AlraniaNotification {

    /**
     * Kept as text, including "created", which is not parsed into a date here. Gson also accepts a
     * JSON number for a String field.
     */
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    @SerializedName("post_id")
    @Expose
    private String postId;
    @SerializedName("post_file_name")
    @Expose
    private String postFileName;
    @SerializedName("created")
    @Expose
    private String created;
    /**
     * 1 when the viewer follows the user who caused the notification.
     */
    @SerializedName("is_followed")
    @Expose
    private int is_followed;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostFileName() {
        return postFileName;
    }

    public String getCreated() {
        return created;
    }

    public int getIs_followed() {
        return is_followed;
    }

    public void setIs_followed(int is_followed) {
        this.is_followed = is_followed;
    }

    @Override
    public String toString() {
        // Uses reflection, so any field added to the class appears without changing this method.
        return ToStringBuilder.reflectionToString(this);
    }
}
