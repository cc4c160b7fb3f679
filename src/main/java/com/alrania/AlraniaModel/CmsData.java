/*
 * Carries the texts of the fixed content pages, such as about us, terms, help center, privacy,
 * stylist terms, how it works and contact us. Each text is read by Gson from its snake_case key. A
 * key missing from the JSON leaves that field null.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CmsData implements Serializable{

    @SerializedName("about_us")
    @Expose
    private String aboutUs;

    @SerializedName("terms_conditions")
    @Expose
    private String termsConditions;

    @SerializedName("help_center")
    @Expose
    private String helpCenter;

    @SerializedName("privacy")
    @Expose
    private String privacy;

    @SerializedName("stylist_terms")
    @Expose
    private String stylistTerms;

    /**
     * Has a getter but no setter in this class, so only Gson, reading "how_it_works", fills it.
     */
    @SerializedName("how_it_works")
    @Expose
    private String howItWorks;

    @SerializedName("contact_us")
    @Expose
    private String contactUs;

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public String getTermsConditions() {
        return termsConditions;
    }

    public void setTermsConditions(String termsConditions) {
        this.termsConditions = termsConditions;
    }

    public String getHelpCenter() {
        return helpCenter;
    }

    public void setHelpCenter(String helpCenter) {
        this.helpCenter = helpCenter;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getStylistTerms() {
        return stylistTerms;
    }

    public void setStylistTerms(String stylistTerms) {
        this.stylistTerms = stylistTerms;
    }

    /**
     * Reflection lists every page's full text, so the result can be very long.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public String getContactUs() {
        return contactUs;
    }

    public void setContactUs(String contactUs) {
        this.contactUs = contactUs;
    }

    public String getHowItWorks() {
        return howItWorks;
    }
}
