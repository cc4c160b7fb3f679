package com.alrania.Controllers.Profile.SettingsController.ContactUs;

import java.util.List;

/**
 * The getContactUsDropDownValues reply: the reasons a user can pick, as plain strings.
 */
public class ContactUsDropDownModel {

    private String response;
    private String msg;
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
