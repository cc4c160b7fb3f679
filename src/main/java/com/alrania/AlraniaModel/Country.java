/*
 * A read-only Gson model of a country's id and name. AlraniaApplication keeps a list of these for
 * the session.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for one entry of the countryList reply.
 */
public class Country {

    /**
     * Both values are text, and there are no setters, so they change only when Gson parses.
     */
    @SerializedName("country_id")
    @Expose
    private String countryId;
    @SerializedName("country_name")
    @Expose
    private String countryName;

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
