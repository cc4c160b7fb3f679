package com.alrania.Controllers.Profile.SettingsController.SettingsItems;

/**
 * One row of the settings menu: its title and the fixed number that SettingsFragment switches on.
 */
public class SettingsModel {

    private String title;
    private int number;

    public SettingsModel(String title, int number) {
        this.title = title;
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }
}
