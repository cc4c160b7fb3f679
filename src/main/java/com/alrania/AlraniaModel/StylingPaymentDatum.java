/*
 * Carries the pricing and limits for a styling order. These are the item count, discount, maximum
 * and current items to ship, invites booked and accepted, credit balance, referral bonuses, and
 * the item-count text and error message. Gson fills each field from its snake_case key. Credit is
 * stored raw and scaled down by 100 only when read. A few accessor names differ from their fields,
 * so check the field each one touches.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class StylingPaymentDatum implements Serializable {
    @SerializedName("number_of_items")
    @Expose
    private int numberOfItems;
    @SerializedName("discount")
    @Expose
    private String discount;
    @SerializedName("max_number_of_items_to_ship")
    @Expose
    private int max_number_of_items_to_ship;

    @SerializedName("invited_booked")
    @Expose
    private int invited_booked;

    @SerializedName("invites_accepted")
    @Expose
    private int invites_accepted;

    /**
     * Stored as received. The getter divides it by 100.
     */
    @SerializedName("credit_balance")
    @Expose
    private double credit_balance = 0.00;

    @SerializedName("number_of_items_to_ship")
    @Expose
    private int numberOfItemsToShip;

    @SerializedName("items_count_text")
    @Expose
    private String itemsCountText;

    @SerializedName("items_count_error_message")
    @Expose
    private String itemsCountErrorMessage;

    /**
     * Both referral bonuses start at 0 and stay 0 when their keys are absent.
     */
    @SerializedName("referral_sign_up_bonus")
    @Expose
    private int referral_sign_up_bonus = 0;

    @SerializedName("referral_purchase_bonus")
    @Expose
    private int referral_purchase_bonus = 0;

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getNumberOfItemsToShip() {
        return numberOfItemsToShip;
    }

    public void setNumberOfItemsToShip(int numberOfItemsToShip) {
        this.numberOfItemsToShip = numberOfItemsToShip;
    }


    /**
     * Only numberOfItems, discount and numberOfItemsToShip appear. Credit, invites, bonuses and
     * messages are left out.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("numberOfItems", numberOfItems)
                .append("discount", discount)
                .append("numberOfItemsToShip", numberOfItemsToShip)
                .toString();
    }

    /**
     * A positive raw value is divided by 100, so 1250 reads as 12.5. Zero and any negative value
     * read as 0.00.
     */
    public double getCredit_balance() {
        return credit_balance > 0 ? credit_balance / 100 : 0.00;
    }

    /**
     * Stores the raw value unscaled, so setCredit(500) followed by getCredit_balance() returns
     * 5.0.
     */
    public void setCredit(double credit_balance) {
        this.credit_balance = credit_balance;
    }

    public int getInvited_booked() {
        return invited_booked;
    }

    public void setInvited_booked(int invited_booked) {
        this.invited_booked = invited_booked;
    }

    public int getInvites_accepted() {
        return invites_accepted;
    }

    public void setInvites_accepted(int invites_accepted) {
        this.invites_accepted = invites_accepted;
    }

    public int getMax_number_of_items_to_ship() {
        return max_number_of_items_to_ship;
    }

    public void setMax_number_of_items_to_ship(int max_number_of_items_to_ship) {
        this.max_number_of_items_to_ship = max_number_of_items_to_ship;
    }

    public int getReferral_purchase_bonus() {
        return referral_purchase_bonus;
    }

    public void setReferral_purchase_bonus(int referral_purchase_bonus) {
        this.referral_purchase_bonus = referral_purchase_bonus;
    }

    public int getReferral_sign_up_bonus() {
        return referral_sign_up_bonus;
    }

    public void setReferral_sign_up_bonus(int referral_sign_up_bonus) {
        this.referral_sign_up_bonus = referral_sign_up_bonus;
    }

    public String getItemsCountText() {
        return itemsCountText;
    }

    public void setItemsCountText(String itemsCountText) {
        this.itemsCountText = itemsCountText;
    }

    /**
     * Returns itemsCountErrorMessage, which Gson reads from "items_count_error_message".
     */
    public String getErrorMessage() {
        return itemsCountErrorMessage;
    }

    /**
     * Writes itemsCountErrorMessage even though the parameter is named itemsCountText.
     */
    public void setErrorMessage(String itemsCountText) {
        this.itemsCountErrorMessage = itemsCountText;
    }
}
