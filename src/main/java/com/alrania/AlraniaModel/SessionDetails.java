/*
 * Maps a styling-session response: an int response code, a message, and the assigned stylist's id,
 * image and user name. Gson fills each field from its key. A missing int key leaves response at 0,
 * and missing String keys stay null.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Session Details Model
 */

public class SessionDetails implements Serializable {
    /**
     * Read as an int from "response". An absent key gives 0, which cannot be told apart from a
     * sent 0.
     */
    @SerializedName("response")
    @Expose
    private int response;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("stylist_id")
    @Expose
    private String stylistId;

    @SerializedName("stylist_image")
    @Expose
    private String stylistImage;

    @SerializedName("stylist_user_name")
    @Expose
    private String stylistUserName;

    public String getStylistId() {
        return stylistId;
    }

    public void setStylistId(String stylistId) {
        this.stylistId = stylistId;
    }

    public String getStylistImage() {
        return stylistImage;
    }

    public void setStylistImage(String stylistImage) {
        this.stylistImage = stylistImage;
    }


    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    /**
     * Prints every field, including the message and stylist details, by reflection.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public String getStylistUserName() {
        return stylistUserName;
    }

    public void setStylistUserName(String stylistUserName) {
        this.stylistUserName = stylistUserName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
