package com.alrania.MainController.PersonalDetailsChat.Model;

/**
 * One colour option of a question: its name and its "#RRGGBB" code. visible is the local selection
 * flag, false until the user picks the colour.
 */
public class Color {

    private String name;
    private String hexCode;
    private boolean visible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHexCode() {
        return hexCode;
    }

    public void setHexCode(String hexCode) {
        this.hexCode = hexCode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
