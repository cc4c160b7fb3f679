/*
 * Holds one styling preference: the gender to style for, read by Gson from "stylingGender". A
 * missing key leaves it null.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class StylingPreference implements Serializable {
    @SerializedName("stylingGender")
    @Expose
    private String stylingGender;

    public String getStylingGender() {
        return stylingGender;
    }

    public void setStylingGender(String stylingGender) {
        this.stylingGender = stylingGender;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
