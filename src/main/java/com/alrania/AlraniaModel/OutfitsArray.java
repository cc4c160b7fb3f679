/*
 * One outfit entry from JSON: its id, image, the user name shown with it, and the stylist's id.
 * All four are Strings keyed by snake_case names, and any missing key stays null.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class OutfitsArray {
    @SerializedName("outfit_id")
    @Expose
    private String outfitId;
    @SerializedName("outfit_image")
    @Expose
    private String outfitImage;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("stylist_id")
    @Expose
    private String stylistId;


    public String getStylistId() {
        return stylistId;
    }

    public void setStylistId(String stylistId) {
        this.stylistId = stylistId;
    }

    public String getOutfitId() {
        return outfitId;
    }

    public void setOutfitId(String outfitId) {
        this.outfitId = outfitId;
    }

    public String getOutfitImage() {
        return outfitImage;
    }

    public void setOutfitImage(String outfitImage) {
        this.outfitImage = outfitImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Prints all four fields by reflection.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
