/*
 * A plain mutable bean for one cart row. Every value, prices included, is held as text, and each
 * field is filled through its setter, since there is no constructor taking values. Default Java
 * serialization writes it out field by field, so every field must stay a serializable type or
 * putting it in a Bundle fails when it is serialized.
 */
package com.alrania.Controllers.MyStyle.Models;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the local cart (ItemsDB). Serializable, because ReviewItems gets it in its
 * arguments Bundle.
 */
public class ShoppingCartModel implements Serializable {

    private String productID;
    private String product_price;
    private String product_currency;
    private String product_image;
    private String product_name;
    /**
     * The id of the outfit the item came from.
     */
    private String productOutlookID;
    /**
     * "0" to keep, "1" to return.
     */
    private String productState;
    /**
     * Row id, written through setid (lower-case i); there is no getter for it here.
     */
    private String id;
    /**
     * Reason text for a returned item, read and written through getReasonToRetrun and
     * setReasonToRetrun.
     */
    private String reasonToRetrun;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProduct_price() {
        return product_price;
    }

    /**
     * Stored as given, with no check that it parses as a number.
     */
    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_currency() {
        return product_currency;
    }

    public void setProduct_currency(String product_currency) {
        this.product_currency = product_currency;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProductOutlookID() {
        return productOutlookID;
    }

    public void setProductOutlookID(String productOutlookID) {
        this.productOutlookID = productOutlookID;
    }

    public String getProductState() {
        return productState;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getReasonToRetrun() {
        return reasonToRetrun;
    }

    public void setReasonToRetrun(String reasonToRetrun) {
        this.reasonToRetrun = reasonToRetrun;
    }

    @Override
    public String toString() {
        // Lists all fields, including id, which has no getter.
        return ToStringBuilder.reflectionToString(this);
    }
}
