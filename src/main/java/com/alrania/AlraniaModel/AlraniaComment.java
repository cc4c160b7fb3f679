/*
 * Holds one comment with its author's id, names, image, business name, follower count and follower
 * status, plus its creation time and mentions. Gson fills it by matching JSON keys to the
 * @SerializedName values. Code can instead build one with the eleven-argument constructor.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One comment, either read by Gson or built with the constructor below. It is Serializable so it
 * can be carried inside a serialized AlraniaPost.
 */
public class AlraniaComment implements Serializable{
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("user_id")
    @Expose
    private String userId;

    /**
     * Gson accepts either "commentText" or "comment" as the key for the text.
     */
    @SerializedName(value = "commentText", alternate = "comment")
    @Expose
    private String commentText;
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("mentions")
    @Expose
    private String mentions;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    /**
     * Gson takes the count from "total_followers" or from "user_total_followers", whichever key
     * the JSON uses. A missing key leaves it at 0.
     */
    @SerializedName(value = "total_followers", alternate = "user_total_followers")
    @Expose
    private int totalFollowers;
    /**
     * When Gson reads JSON, this is taken directly as an int. Only the constructor parses it from
     * a String.
     */
    @SerializedName("follower_status")
    @Expose
    private int followerStatus;
    @SerializedName("business_name")
    @Expose
    private String business_name;

    /**
     * The arguments are positional and mostly Strings, so swapping a pair such as lastName and
     * userName still compiles. The follower status arrives as a String, and the comment id comes
     * last. mentions is not set here and stays null.
     */
    public AlraniaComment(String userImage, String userId, String commentText, String lastName
            , String userName, String firstName, String created, String business_name, int total_followers
            , String followerStatus,String cmntId) {
        this.userImage = userImage;
        this.userId = userId;
        this.commentText = commentText;
        this.lastName = lastName;
        this.userName = userName;
        this.firstName = firstName;
        this.created=created;
        this.business_name=business_name;
        this.totalFollowers = total_followers;
        this.id= cmntId;
        // parseInt turns "1" into 1. Null, "" or "yes" throw NumberFormatException and leave 0, so
        // a bad value never escapes the constructor.
        try {
            this.followerStatus = Integer.parseInt(followerStatus);
        } catch (NumberFormatException e) {
            this.followerStatus = 0;
        }
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * This getter returns commentText under a name that differs from its setter's, so search for
     * both when renaming.
     */
    public String getComment() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMentions() {
        return mentions;
    }

    public void setMentions(String mentions) {
        this.mentions = mentions;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public int getTotalFollowers() {
        return totalFollowers;
    }

    public void setTotalFollowers(int totalFollowers) {
        this.totalFollowers = totalFollowers;
    }

    public int getFollowerStatus() {
        return followerStatus;
    }

    public void setFollowerStatus(int followerStatus) {
        this.followerStatus = followerStatus;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }
}
