/*
 * Holds one category's name, id and list of CategoryPosts, where each post is reduced to a file
 * name and a post id. All three fields start as null and are filled only through the setters. The
 * list getter hands back the stored list itself, so changes made through it show up in the
 * category.
 */
package com.alrania.AlraniaModel;

import java.io.Serializable;
import java.util.ArrayList;

public class AlraniaCategory implements Serializable {
    private String categoryName;
    private ArrayList<CategoryPosts> categoryPostArrayList;
    private String categoryId;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<CategoryPosts> getCategoryPostArrayList() {
        return categoryPostArrayList;
    }

    public void setCategoryPostArrayList(ArrayList<CategoryPosts> categoryPostArrayList) {
        this.categoryPostArrayList = categoryPostArrayList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
