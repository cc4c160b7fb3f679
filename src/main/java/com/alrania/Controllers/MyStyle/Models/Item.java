/*
 * One mutable shop item that Gson fills from several reply shapes. The alternate names let the
 * same class read "item_id" where a reply has no "id", and "purchase_price" where it has no
 * "price". The setters let code build or adjust an item after parsing.
 */
package com.alrania.Controllers.MyStyle.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for one shop item: an item of an outfit, of lookDetails or of getTrackingInfo.
 */
public class Item {

    /**
     * When one JSON object holds both "id" and "item_id", Gson keeps the value of whichever of the
     * two it reads last.
     */
    @SerializedName(value = "id", alternate = "item_id")
    @Expose
    private String id;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * A number as text; the cart sums it.
     */
    @SerializedName(value = "price", alternate = "purchase_price")
    @Expose
    private String price;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * HTML.
     */
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * "1" when the item is in the cart, else "0".
     */
    @SerializedName("is_item_in_cart")
    @Expose
    private String is_item_in_cart;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The value is text, not a boolean, so compare it with the strings "1" and "0"; it is null
     * when the key is absent from the reply.
     */
    public String getIs_item_in_cart() {
        return is_item_in_cart;
    }

    public void setIs_item_in_cart(String is_item_in_cart) {
        this.is_item_in_cart = is_item_in_cart;
    }

    @Override
    public String toString() {
        // Prints every field, the HTML description included.
        return ToStringBuilder.reflectionToString(this);
    }
}
