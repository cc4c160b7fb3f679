/*
 * Gson maps each outfit object of the reply onto these fields, including a nested list of Item
 * objects for the pieces of the outfit; the getters only read, so values stay as parsed and
 * missing keys stay null.
 */
package com.alrania.Controllers.MyStyle.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for one outfit of a styling session.
 */
public class Datum {

    @SerializedName("outfit_id")
    @Expose
    private String outfitId;
    /**
     * A file name under the image_base_path of StylingSession.
     */
    @SerializedName("outfit_image")
    @Expose
    private String outfitImage;
    /**
     * The price is kept as the text the server sends; nothing here parses it to a number.
     */
    @SerializedName("outfit_price")
    @Expose
    private String outfitPrice;
    @SerializedName("outfit_currency")
    @Expose
    private String outFitCurrency;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("items")
    @Expose
    private List<Item> items;

    public String getOutfitId() {
        return outfitId;
    }

    public String getOutfitImage() {
        return outfitImage;
    }

    public String getOutfitPrice() {
        return outfitPrice;
    }

    public String getOutFitCurrency() {
        return outFitCurrency;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null when the outfit object has no "items" key.
     */
    public List<Item> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
