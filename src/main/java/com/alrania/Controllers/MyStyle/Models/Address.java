/*
 * Gson fills the six address fields by reflection from the JSON keys named in each SerializedName.
 * There are no setters, and a key missing from the reply leaves its field null.
 */
package com.alrania.Controllers.MyStyle.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for the "address" of the getShippingAddress reply.
 */
public class Address {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("street_address")
    @Expose
    private String streetAddress;
    @SerializedName("street_address2")
    @Expose
    private String streetAddress2;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip")
    @Expose
    private String zip;

    public String getName() {
        return name;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    @Override
    public String toString() {
        // reflectionToString lists every field with its value, nulls included, which makes a
        // parsed reply easy to inspect in a log.
        return ToStringBuilder.reflectionToString(this);
    }
}
