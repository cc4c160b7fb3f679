/*
 * Maps a checkout response: a list of CheckoutDatum lines from "checkout" and the total from
 * "total_amount". The total is kept as a String, and the list stays null when its key is absent.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckoutModel {
    @SerializedName("checkout")
    @Expose
    private List<CheckoutDatum> checkout = null;
    @SerializedName("total_amount")
    @Expose
    private String orderTotal;

    public List<CheckoutDatum> getCheckout() {
        return checkout;
    }

    public void setCheckout(List<CheckoutDatum> checkout) {
        this.checkout = checkout;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }
}
