package com.alrania.MainController.PersonalDetailsChat.Model;

/**
 * One image option of a question. url is a file name relative to the outfit image base; name is
 * the caption, e.g. the gender word for the styling preference question.
 */
public class Image {

    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
