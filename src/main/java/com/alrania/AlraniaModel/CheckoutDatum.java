/*
 * Maps one checkout line from JSON: "text" becomes name and "value" becomes value. Keys absent
 * from the JSON leave both empty strings.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckoutDatum {
    @SerializedName("text")
    @Expose
    private String name = "";
    @SerializedName("value")
    @Expose
    private String value = "";

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
