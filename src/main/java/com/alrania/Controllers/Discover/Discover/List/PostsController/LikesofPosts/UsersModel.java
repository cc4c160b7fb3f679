/*
 * Immutable holder of one liker's name, id and image text, set once through the constructor and
 * read back through getters; nothing here checks or converts the values.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.LikesofPosts;

/**
 * One user who liked a post, as LikesFragment reads it from getLikesOfPost.
 */
public class UsersModel {

    private String username;
    private String user_id;
    private String userImage;

    public UsersModel(String username, String user_id, String userImage) {
        this.username = username;
        this.user_id = user_id;
        this.userImage = userImage;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserImage() {
        return userImage;
    }
}
