/*
 * A Gson model that holds a category's id and name as text. It has setters, so the app can build
 * categories as well as parse them, and toString prints both fields through reflection.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for a category of a post or a stylist. Serializable, because AlraniaPost is.
 */
public class Cateogries implements Serializable {

    /**
     * Held as a String even when the reply sends a number.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
