package com.alrania.MainController.PersonalDetailsChat.Model;

import java.util.List;

/**
 * One bubble of the chat. type picks the row in VerticalChatAdapter: 0 question, 1 answer, 2 image
 * URL, 3 Base64 image, 4 comma list of image URLs, 5 colours, 6 caption with an image URL.
 */
public class QuestionAndAnswersList {

    private String text;
    private int type;
    private String url;
    private List<Color> colors;

    public QuestionAndAnswersList(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * A strip of colour swatches (type 5).
     */
    public QuestionAndAnswersList(List<Color> colors) {
        this.colors = colors;
        this.type = 5;
    }

    /**
     * A caption with an image (type 6).
     */
    public QuestionAndAnswersList(String text, String url) {
        this.text = text;
        this.url = url;
        this.type = 6;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<Color> getColors() {
        return colors;
    }
}
