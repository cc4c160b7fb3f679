/*
 * A Gson model for everything the app knows about one user. AlraniaApplication stores it as JSON
 * in the preferences, and it is also saved as a Serializable, so any field added here must work
 * with both Gson and Java serialization. Alternate names let one class read keys that different
 * replies spell differently. Most flags and counts are held as Strings and a few as ints, so the
 * type of a field must be checked before comparing it.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for a user: the whole reply of login, sign-up and checkAuthKey, the "data" of
 * userDetails, and rows of user lists. Serializable, because it is saved in a Bundle as "user".
 */
public class AlraniaUser implements Serializable {

    /**
     * User lists send the id as "id", search and login replies as "user_id".
     */
    @SerializedName(value = "user_id", alternate = "id")
    @Expose
    private String userId;
    /**
     * Sent with userId by AlraniaApplication.checkAuth and updateToken, and stored in the
     * preferences along with the rest of the object.
     */
    @SerializedName("auth_key")
    @Expose
    private String authKey;
    /**
     * "1" on success; login and auth replies are mapped onto this class as a whole.
     */
    @SerializedName("response")
    @Expose
    private String response;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * Each of these name fields accepts a snake_case or a camelCase key. If both spellings are
     * present in one reply, Gson keeps the value it reads last.
     */
    @SerializedName(value = "first_name", alternate = "firstName")
    @Expose
    private String firstName;
    @SerializedName(value = "last_name", alternate = "lastName")
    @Expose
    private String lastName;
    @SerializedName(value = "business_name", alternate = "businessName")
    @Expose
    private String businessName;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    /**
     * "User" or "Business".
     */
    @SerializedName("userType")
    @Expose
    private String userType;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("country_id")
    @Expose
    private String countryId;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("state_id")
    @Expose
    private String stateId;
    /**
     * "1" when the viewer follows this user, else "0".
     */
    @SerializedName("follower_status")
    @Expose
    private String followerStatus;
    /**
     * Counts arrive as text, for example "12", and must be parsed before any arithmetic.
     */
    @SerializedName(value = "follower_count", alternate = "followers_count")
    @Expose
    private String followersCount;
    @SerializedName(value = "followings_count", alternate = "following_count")
    @Expose
    private String followingsCount;
    @SerializedName("posts_count")
    @Expose
    private String postsCount;
    /**
     * Latitude and longitude are text, separate from the double position that AlraniaInterface
     * exposes.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("points")
    @Expose
    private String points;
    @SerializedName("points_to_star")
    @Expose
    private String pointsToStar;
    @SerializedName("invite_code")
    @Expose
    private String inviteCode;
    /**
     * The int flags stay 0 when a reply lacks the key.
     */
    @SerializedName("is_star")
    @Expose
    private int isStar;
    @SerializedName("is_hired")
    @Expose
    private int isHired;
    /**
     * These stylist flags are Strings, unlike is_star and is_hired, so they are compared as text.
     */
    @SerializedName("is_stylist")
    @Expose
    private String isStylist;
    @SerializedName("is_stylist60")
    @Expose
    private String isStylist60;
    @SerializedName("is_private")
    @Expose
    private String isPrivate;
    @SerializedName("notify_status")
    @Expose
    private String notifyStatus;
    @SerializedName("login_type")
    @Expose
    private String loginType;
    /**
     * Null when the reply has no such key.
     */
    @SerializedName("stylist_categories")
    @Expose
    private List<Cateogries> stylistCategories;
    /**
     * Login replies may send "" here; the login code turns that into [] before parsing.
     */
    @SerializedName("categories")
    @Expose
    private List<Cateogries> categories;
    /**
     * responded_to_questionnaire is an int, while finished_questionnaire is a String.
     */
    @SerializedName(value = "responded_to_questionnaire", alternate = "respondedToQuestionnaire")
    @Expose
    private int respondedToQuestionnaire;
    @SerializedName(value = "finished_questionnaire", alternate = "finishedQuestionnaire")
    @Expose
    private String finishedQuestionnaire;
    @SerializedName("is_location_usa")
    @Expose
    private String isLocationUsa;
    @SerializedName("user_location")
    @Expose
    private String userLocation;
    /**
     * Nested objects are parsed into their own models; each one is null when its key is absent.
     */
    @SerializedName(value = "styling_preference", alternate = "stylingPreference")
    @Expose
    private StylingPreference stylingPreference;
    @SerializedName("styling_session")
    @Expose
    private StylingSession stylingSession;
    @SerializedName("styling_payment_data")
    @Expose
    private StylingPaymentDatum stylingPaymentData;
    @SerializedName("cms_data")
    @Expose
    private CmsData cmsData;
    /**
     * Both of these flags are ints that stay 0 when the key is missing.
     */
    @SerializedName("has_credit_card_set")
    @Expose
    private int hasCreditCardSet;
    @SerializedName("has_shipping_address")
    @Expose
    private int hasShippingAddress;
    /**
     * Read as an int. A value with a fraction, such as 12.5, makes Gson fail the whole parse.
     */
    @SerializedName("session_amount")
    @Expose
    private int sessionAmount;
    @SerializedName("shipping_text")
    @Expose
    private String shipping_text;
    @SerializedName("shopping_cart_text")
    @Expose
    private String shopping_cart_text;
    @SerializedName("checkout_text")
    @Expose
    private String checkout_text;
    /**
     * The JSON key is "recentPosts". setPosts replaces the list reference rather than copying it.
     */
    @SerializedName("recentPosts")
    @Expose
    private ArrayList<AlraniaPost> posts;
    /**
     * Set by the app after login ("0") or sign-up ("1"), not sent by the server.
     */
    private String isFirstTime;
    /**
     * Set by the app only.
     */
    private String showFollowBtn;

    public String getUserId() {
        return userId;
    }

    /**
     * Setters change only this object. AlraniaApplication.getUser returns its cached instance, so
     * edits to that instance show in memory at once but reach the preferences only through
     * setUser.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthKey() {
        return authKey;
    }

    /**
     * "1" means success, the same test checkAuth applies to the raw reply.
     */
    public String getResponse() {
        return response;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getFollowerStatus() {
        return followerStatus;
    }

    public void setFollowerStatus(String followerStatus) {
        this.followerStatus = followerStatus;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(String followingsCount) {
        this.followingsCount = followingsCount;
    }

    public String getPostsCount() {
        return postsCount;
    }

    public void setPostsCount(String postsCount) {
        this.postsCount = postsCount;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPointsToStar() {
        return pointsToStar;
    }

    public void setPointsToStar(String pointsToStar) {
        this.pointsToStar = pointsToStar;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getIsStar() {
        return isStar;
    }

    public int getIsHired() {
        return isHired;
    }

    public String getIsStylist() {
        return isStylist;
    }

    public String getIsStylist60() {
        return isStylist60;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(String notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public String getLoginType() {
        return loginType;
    }

    public List<Cateogries> getStylistCategories() {
        return stylistCategories;
    }

    public int getRespondedToQuestionnaire() {
        return respondedToQuestionnaire;
    }

    public void setRespondedToQuestionnaire(int respondedToQuestionnaire) {
        this.respondedToQuestionnaire = respondedToQuestionnaire;
    }

    public String getFinishedQuestionnaire() {
        return finishedQuestionnaire;
    }

    public String getIsLocationUsa() {
        return isLocationUsa;
    }

    public void setIsLocationUsa(String isLocationUsa) {
        this.isLocationUsa = isLocationUsa;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public StylingPreference getStylingPreference() {
        return stylingPreference;
    }

    public void setStylingPreference(StylingPreference stylingPreference) {
        this.stylingPreference = stylingPreference;
    }

    public StylingSession getStylingSession() {
        return stylingSession;
    }

    public void setStylingSession(StylingSession stylingSession) {
        this.stylingSession = stylingSession;
    }

    public StylingPaymentDatum getStylingPaymentData() {
        return stylingPaymentData;
    }

    public CmsData getCmsData() {
        return cmsData;
    }

    public int getHasCreditCardSet() {
        return hasCreditCardSet;
    }

    public int getHasShippingAddress() {
        return hasShippingAddress;
    }

    public int getSessionAmount() {
        return sessionAmount;
    }

    public String getShipping_text() {
        return shipping_text;
    }

    public String getShopping_cart_text() {
        return shopping_cart_text;
    }

    public String getCheckout_text() {
        return checkout_text;
    }

    public ArrayList<AlraniaPost> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<AlraniaPost> posts) {
        this.posts = posts;
    }

    public String getIsFirstTime() {
        return isFirstTime;
    }

    public void setIsFirstTime(String isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public void setShowFollowBtn(String showFollowBtn) {
        this.showFollowBtn = showFollowBtn;
    }

    @Override
    public String toString() {
        // Lists every field, and prints nested models through their own toString.
        return ToStringBuilder.reflectionToString(this);
    }
}
