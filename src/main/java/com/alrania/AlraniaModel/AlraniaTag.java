package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for a tag on a post ("tags" or "TagsNew" of AlraniaPost). Serializable, because
 * AlraniaPost is.
 */
public class AlraniaTag implements Serializable {

    @SerializedName("brand")
    @Expose
    private String brand;
    /**
     * Filled by the app for tags it builds itself; readers try it before product_type.
     */
    private String productType;
    @SerializedName("product_type")
    @Expose
    private String product_type;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("website")
    @Expose
    private String website;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getCategory() {
        return category;
    }

    public String getPrice() {
        return price;
    }

    public String getWebsite() {
        return website;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
