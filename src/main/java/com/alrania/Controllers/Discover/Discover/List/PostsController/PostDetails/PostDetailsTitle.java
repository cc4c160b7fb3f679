package com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails;

/**this interface updates the tool bar title*/
public interface PostDetailsTitle {

    /**
     * title is shown as given; callers resolve string resources first.
     */
    void updateTitle(String title);
}
