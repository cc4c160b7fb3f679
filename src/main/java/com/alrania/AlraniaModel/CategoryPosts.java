package com.alrania.AlraniaModel;

import java.io.Serializable;

/**
 * Has no Gson annotations, so it is filled in code. It is Serializable because AlraniaCategory
 * holds a list of these and must serialize with them.
 */
public class CategoryPosts implements Serializable{
    private String postFileName;
    private String postId;

    public String getPostFileName() {
        return postFileName;
    }

    public void setPostFileName(String postFileName) {
        this.postFileName = postFileName;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
