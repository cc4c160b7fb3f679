package com.alrania.Controllers.MyStyle.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for the whole getStylingSessionOutfits reply: the outfits a stylist picked.
 * Not the same as AlraniaModel.StylingSession, which holds the session state.
 */
public class StylingSession {

    @SerializedName("data")
    @Expose
    private List<Datum> data;
    @SerializedName("image_base_path")
    @Expose
    private String imageBasePath;

    public List<Datum> getData() {
        return data;
    }

    public String getImageBasePath() {
        return imageBasePath;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
