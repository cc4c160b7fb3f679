/*
 * Holds one chat question: its text, id and answer groups, its images and colours, and Boolean
 * flags for the kind of input it takes. It also carries per-question UI state (setFlag,
 * isSelected, value, value2) and one selection flag per image. The image flag list is created
 * lazily, with every flag set to false, by getImages or getImagesFlag, whichever is called first.
 * Both calls read images, so the image list must be set beforehand. toString lists every field by
 * reflection.
 */
package com.alrania.MainController.PersonalDetailsChat.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class QuestionsAndAnswersChatModel {
    private String jsonObejectName;
    private String question;
    private Integer id;

    /**
     * These lists stay null until their setters run; only getImages and getImagesFlag read one of
     * them here.
     */
    private List<Answers> answers = null;
    private List<Image> images = null;
    private List<Color> colors = null;

    /**
     * Only isDropDown has a default. The other Boolean flags start null, so their getters can
     * return null, and unboxing that result to boolean throws NullPointerException.
     */
    private Boolean isDropDown = false;
    private Boolean isColor;
    private Boolean isImage;
    private Boolean isCheckBox;
    private Boolean isImageToupload;
    private Boolean isLocation;
    private Boolean isText;
    private Boolean isTextField;
    private Boolean hasAnswers;
    private Boolean isSpinner;
    private Boolean isSingle;
    /**
     * Primitive flags default to false, so their getters never return null.
     */
    private boolean hasImage;
    /**
     * One flag for the whole question, apart from the per-answer flag lists kept in Answers.
     */
    private boolean setFlag = false;
    private boolean isSelected;
    /**
     * Plain strings held for callers; no method in this class reads them.
     */
    private String value;
    private String value2;


    public String getJsonObejectName() {
        return jsonObejectName;
    }

    public void setJsonObejectName(String jsonObejectName) {
        this.jsonObejectName = jsonObejectName;
    }

    public Boolean getIsColor() {
        return isColor;
    }

    public void setIsColor(Boolean isColor) {
        this.isColor = isColor;
    }

    public Boolean getIsLocation() {
        return isLocation;
    }

    public void setIsLocation(Boolean isLocation) {
        this.isLocation = isLocation;
    }

    public Boolean getHasAnswers() {
        return hasAnswers;
    }

    public void setHasAnswers(Boolean hasAnswers) {
        this.hasAnswers = hasAnswers;
    }

    public Boolean getIsImage() {
        return isImage;
    }

    public void setIsImage(Boolean isImage) {
        this.isImage = isImage;
    }

    public Boolean getIsCheckBox() {
        return isCheckBox;
    }

    public void setIsCheckBox(Boolean isCheckBox) {
        this.isCheckBox = isCheckBox;
    }

    public Boolean getIsDropDown() {
        return isDropDown;
    }

    public void setIsDropDown(Boolean isDropDown) {
        this.isDropDown = isDropDown;
    }

    public Boolean getIsText() {
        return isText;
    }

    public void setIsText(Boolean isText) {
        this.isText = isText;
    }

    public Boolean getIsTextField() {
        return isTextField;
    }

    public void setIsTextField(Boolean isTextField) {
        this.isTextField = isTextField;
    }

    public Boolean getIsImageToupload() {
        return isImageToupload;
    }

    public void setIsImageToupload(Boolean isImageToupload) {
        this.isImageToupload = isImageToupload;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<Answers> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answers> answers) {
        this.answers = answers;
    }

    public List<Image> getImages() {
        // Calling this getter also creates imagesFlag as a side effect. For example, four images
        // give [false, false, false, false]. If images is still null at that point, images.size()
        // throws NullPointerException.
        if(imagesFlag==null)
        {

            imagesFlag = new ArrayList<>(
                    Arrays.asList(
                            new Boolean[images.size()]));
            Collections.fill(imagesFlag, false);
        }
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public List<Color> getColors() {
        return colors;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors;
    }

    /**
     * The class has no setter for isSpinner, so within it the field keeps its initial null.
     */
    public Boolean getSpinner() {
        return isSpinner;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetFlag() {
        return setFlag;
    }

    public void setSetFlag(boolean setFlag) {
        this.setFlag = setFlag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    /**
     * Index i flags the image at index i of images; the field sits below the methods but is in
     * scope for all of them.
     */
    private ArrayList<Boolean> imagesFlag=null;

    public ArrayList<Boolean> getImagesFlag() {
        // Same lazy build as in getImages. Once created, the same list is returned on later calls,
        // so flags that callers change are kept.
        if(imagesFlag==null)
        {

            imagesFlag = new ArrayList<>(
                    Arrays.asList(
                            new Boolean[images.size()]));
            Collections.fill(imagesFlag, false);
        }
        return imagesFlag;
    }

    /**
     * Returns the Boolean object as stored, which is null until setSingle runs.
     */
    public Boolean getSingle() {
        return isSingle;
    }

    public void setSingle(Boolean single) {
        isSingle = single;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }
}
