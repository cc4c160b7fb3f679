/*
 * Keeps one lazily created instance that screens such as LookbookTags and PicturePickerActivity
 * share for the photo file, the chosen categories and tags, and the suggestion lists. Every field
 * is a plain reference with a getter and setter, so callers share the same collection objects
 * rather than copies. Every field is null until something sets it. clearUp replaces every value
 * with an empty one instead of null, so the getters keep returning usable objects after a flow
 * ends.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.widget.ImageView;

import com.anton46.collectionitempicker.Item;
import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.AlraniaTagForPost;
import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.Tags;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Session {
    private static Session sInstance;

    private File mFileToUpload;
    private List<Item> categoriesList;
    private List<Tags> productTagsList;
    private ArrayList<Tags> brandsList;
    private HashMap<String, String> selectedCateogries;

    private String stringCateogries;

    private ArrayList<ImageView> selectedTags;

    public List<Tags> getProductTagsList() {
        return productTagsList;
    }

    public ArrayList<Tags> getBrandsList() {
        return brandsList;
    }

    private Session() {
    }

    /**
     * Created on the first call; every later call returns that same instance for the life of the
     * process.
     */
    public static Session getInstance() {
        if (sInstance == null) {
            sInstance = new Session();
        }
        return sInstance;
    }

    public File getFileToUpload() {
        return mFileToUpload;
    }

    /**
     * Package-private, so only classes in this package can set the photo.
     */
    void setFileToUpload(File mFileToUpload) {
        this.mFileToUpload = mFileToUpload;
    }

    public void setProductTagsList(List<Tags> productTagsList) {
        this.productTagsList = productTagsList;
    }

    public void setBrandsList(ArrayList<Tags> brandsList) {
        this.brandsList = brandsList;
    }


    public void setSelectedCateogries(HashMap<String, String> selectedCateogries) {
        this.selectedCateogries = selectedCateogries;
    }

    public void setStringCateogries(String stringCateogries) {
        this.stringCateogries = stringCateogries;
    }

    public List<Item> getCategoriesList() {
        return categoriesList;
    }

    public void setCategoriesList(List<Item> categoriesList) {
        this.categoriesList = categoriesList;
    }

    public String getStringCateogries() {
        return stringCateogries;
    }

    public HashMap<String, String> getSelectedCateogries() {
        return selectedCateogries;
    }

    public void setSelectedTags(ArrayList<ImageView> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public ArrayList<ImageView> getSelectedTags() {
        return selectedTags;
    }

    /**
     * all selected tags ids and cords in one list to pass it all in the post
     */
    private ArrayList<AlraniaTagForPost> selectedTagsToshare;

    public void setSelectedTagsToshare(ArrayList<AlraniaTagForPost> selectedTagsToshare) {
        this.selectedTagsToshare = selectedTagsToshare;
    }

    public ArrayList<AlraniaTagForPost> getSelectedTagsToshare() {
        return selectedTagsToshare;
    }

    /**
     * Installs new empty objects rather than clearing the old ones, so anyone still holding a
     * previous list keeps its contents.
     */
    public void clearUp(){

        // A File object in place of null keeps getFileToUpload non-null for callers that call
        // getAbsolutePath on it.
        setFileToUpload(new File(""));
        setStringCateogries("");
        setSelectedTags(new ArrayList<ImageView>());
        setSelectedCateogries(new HashMap<String, String>());
        setSelectedTagsToshare( new ArrayList<AlraniaTagForPost>());
        setProductTagsList(new ArrayList<Tags>());
        setBrandsList(new ArrayList<Tags>());
        setCategoriesList(new ArrayList<Item>());
    }
}
