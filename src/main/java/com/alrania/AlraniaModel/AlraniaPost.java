/*
 * Holds one feed post: its type, title, description, image file with size and base path,
 * categories, tags, counts of likes, comments and reposts, and the poster's identity and follow
 * status. Gson fills most fields from JSON, and many fields take an alternate "poster_" key.
 * Because of this, one class can read both a plain post and a post wrapped with its poster's
 * details. A few fields have no annotations, such as flag, suggestedUsers and pic_of_the_day. In
 * the code shown they are set only through constructors and setters. toString walks every field by
 * reflection.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class AlraniaPost implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("post_type")
    @Expose
    private String postType;

    @SerializedName("post_title")
    @Expose
    private String postTitle;

    @SerializedName("post_desc")
    @Expose
    private String postDesc;

    @SerializedName("post_file_name")
    @Expose
    private String postFileName;

    @SerializedName("image_width")
    @Expose
    private Integer imageWidth;

    @SerializedName("image_height")
    @Expose
    private Integer imageHeight;

    /**
     * Stays null when the JSON has no "categories" key, so callers must check before iterating.
     */
    @SerializedName("categories")
    @Expose
    private List<Cateogries> categories = null;
    @SerializedName("reported")
    @Expose
    private String reported;
    /**
     * likes, comments, userLikes, imageWidth, imageHeight, followerStatus and isStar are boxed
     * Integers. Each one is null when its key is absent. Unboxing such a getter's result into an
     * int then throws NullPointerException.
     */
    @SerializedName("likes")
    @Expose
    private Integer likes;
    @SerializedName("comments")
    @Expose
    private Integer comments;
    @SerializedName("user_likes")
    @Expose
    private Integer userLikes;
    /**
     * user_id, user_name, first_name, last_name and user_image each also accept a "poster_" key.
     * businessName accepts "poster_business_name". Whichever key appears, the same field is
     * filled.
     */
    @SerializedName(value = "user_id", alternate = "poster_user_id")
    @Expose
    private String userId;
    @SerializedName(value = "user_name", alternate = "poster_user_name")
    @Expose
    private String userName;
    @SerializedName("userType")
    @Expose
    private String userType;
    @SerializedName(value = "first_name", alternate = "poster_first_name")
    @Expose
    private String firstName;
    @SerializedName(value = "last_name", alternate = "poster_last_name")
    @Expose
    private String lastName;
    @SerializedName(value = "businessName", alternate = "poster_business_name")
    @Expose
    private String businessName;
    @SerializedName(value = "user_image", alternate = "poster_user_image")
    @Expose
    private String userImage;
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("location")
    @Expose
    private String location;
    /**
     * Filled from "follower_status" or from "is_poster_followed".
     */
    @SerializedName(value = "follower_status", alternate = "is_poster_followed")
    @Expose
    private Integer followerStatus;
    @SerializedName("is_star")
    @Expose
    private Integer isStar;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it without
     * the accessor. Gson reads it from "commentsDataNew" as a list of AlraniaComment.
     */
    @SerializedName("commentsDataNew")
    @Expose
    List<AlraniaComment> commentsData;
    /**
     * Has no JSON key. It is set only by the one-argument constructor or by setFlag, and is false
     * otherwise.
     */
    private boolean flag;
    /**
     * Read from "tags" or "TagsNew". It stays null when neither key is present.
     */
    @SerializedName(value = "tags", alternate = "TagsNew")
    @Expose
    private List<AlraniaTag> TagsNew = null;

    /**
     * Read from "user_image_base_path". The post's own image base path below comes from
     * "image_base_path".
     */
    @SerializedName("user_image_base_path")
    @Expose
    private String userImageBasePath;

    @SerializedName("image_base_path")
    @Expose
    private String image_base_path;

    /**
     * A primitive int, so an absent "is_repost" or "num_of_reposts" reads as 0 rather than null.
     */
    @SerializedName("is_repost")
    @Expose
    private int is_repost;

    @SerializedName("num_of_reposts")
    @Expose
    private int num_of_reposts;

    public AlraniaPost() {
    }

    /**
     * Builds an empty post with only flag set. Every JSON-backed field stays at its default.
     */
    public AlraniaPost(boolean flag) {
        this.flag = flag;
    }

    public List<AlraniaComment> getCommentsData() {
        return commentsData;
    }

    public void setCommentsData(List<AlraniaComment> commentsData) {
        this.commentsData = commentsData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostDesc() {
        return postDesc;
    }

    public void setPostDesc(String postDesc) {
        this.postDesc = postDesc;
    }

    public String getPostFileName() {
        return postFileName;
    }

    public void setPostFileName(String postFileName) {
        this.postFileName = postFileName;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public List<Cateogries> getCategories() {
        return categories;
    }

    /**
     * Takes an ArrayList while the getter returns List, so a plain List from elsewhere must be
     * wrapped before it is passed in.
     */
    public void setCategories(ArrayList<Cateogries> categories) {
        this.categories = categories;
    }

    public String getReported() {
        return reported;
    }

    public void setReported(String reported) {
        this.reported = reported;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public Integer getUserLikes() {
        return userLikes;
    }

    public void setUserLikes(Integer userLikes) {
        this.userLikes = userLikes;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getFollowerStatus() {
        return followerStatus;
    }

    public void setFollowerStatus(Integer followerStatus) {
        this.followerStatus = followerStatus;
    }

    public Integer getIsStar() {
        return isStar;
    }

    public void setIsStar(Integer isStar) {
        this.isStar = isStar;
    }

    /**
     * Reflection prints every field, including the nested comment and tag lists. This makes the
     * output long for a post with many comments.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Not annotated, so it is filled only through setSuggestedUsers in the code shown.
     */
    private ArrayList<AlraniaUser> suggestedUsers;

    public ArrayList<AlraniaUser> getSuggestedUsers() {
        return suggestedUsers;
    }

    public void setSuggestedUsers(ArrayList<AlraniaUser> suggestedUsers) {
        this.suggestedUsers = suggestedUsers;
    }

    /**
     * Not annotated. It is set and read only through its setter and getter.
     */
    private String pic_of_the_day;

    public void setPic_of_the_day(String pic_of_the_day) {
        this.pic_of_the_day = pic_of_the_day;
    }

    public String getPic_of_the_day() {
        return pic_of_the_day;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<AlraniaTag> getTagsNew() {
        return TagsNew;
    }

    public void setTagsNew(List<AlraniaTag> tagsNew) {
        TagsNew = tagsNew;
    }

    public String getImage_base_path() {
        return image_base_path;
    }

    public void setImage_base_path(String image_base_path) {
        this.image_base_path = image_base_path;
    }

    public int getIsRepost() {
        return is_repost;
    }

    public void setIsRepost(int is_repost) {
        this.is_repost = is_repost;
    }

    public int getNumOfReposts() {
        return num_of_reposts;
    }

    public void setNumOfReposts(int num_of_reposts) {
        this.num_of_reposts = num_of_reposts;
    }


    public void setUserImageBasePath(String userImageBasePath) {
        this.userImageBasePath = userImageBasePath;
    }

    public String getUserImageBasePath() {
        return userImageBasePath;
    }
}
