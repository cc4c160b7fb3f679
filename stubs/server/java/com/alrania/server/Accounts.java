/*
 * Part of the replacement backend (see AlraniaTestServer): accounts, sign-in (e-mail and social),
 * auth keys, passwords, profiles, countries and states, user search, and settings.
 */
package com.alrania.server;

import com.alrania.server.Call.Fail;
import com.alrania.server.Store.User;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void register(AlraniaTestServer server) {
        server.on("login_normal", this::login);
        server.on("register", this::signUp);
        server.on("chkUsername", this::checkUserName);
        server.on("checkSocialAccount", this::checkSocialAccount);
        server.on("check_instagram_user", c -> social("instagram", c.req("instagram_id")) != null
                ? Call.ok("This Instagram account is linked") : Call.failure("0", "No account is linked to this Instagram account"));
        server.on("login_facebook", c -> socialSignIn(c, "facebook"));
        server.on("login_google", c -> socialSignIn(c, "google"));
        server.on("login_instagram", c -> socialSignIn(c, "instagram"));
        server.on("checkAuthKey", c -> signedIn(c, c.me(), "Valid session"));
        server.on("logout", this::logout);
        server.on("forgotPassword", this::forgotPassword);
        server.on("changePassword", this::changePassword);
        server.on("updateDeviceToken", c -> Call.ok("Device token saved"));
        server.on("userDetails", this::userDetails);
        server.on("editUserProfile", this::editProfile);
        server.on("countryList", c -> store.catalog.getJSONArray("countries"));
        server.on("stateList", c -> {
            JSONObject country = Store.find(store.catalog.getJSONArray("countries"), "country_id", c.str("country_id"));
            return country == null ? new JSONArray() : country.getJSONArray("states");
        });
        server.on("getUsers", this::searchUsers);
        server.on("updateProfilePrivacy", c -> {
            c.me().isPrivate = c.num("is_private", 0) == 1;
            return Call.ok(c.me().isPrivate ? "Your account is private" : "Your account is public");
        });
        server.on("setNotifications", c -> {
            c.me().notify = c.str("notify_status").equals("1");
            return Call.ok(c.me().notify ? "Notifications are on" : "Notifications are off");
        });
        server.on("contactUs", c -> {
            store.messages.add(new JSONObject().put("user_id", c.me().id).put("subject", c.str("subject")).put("message", c.req("message")));
            return Call.ok("Thank you, your message was sent");
        });
        server.on("getContactUsDropDownValues", c -> Call.ok("").put("data", store.settings.getJSONArray("contact_subjects")));
        server.on("getCMsData", c -> {
            JSONObject answer = Call.ok("");
            JSONObject links = cmsLinks(c);
            for (String key : Store.keys(links)) answer.put(key, links.get(key));
            return answer;
        });
    }

    // ---- sign-in ----

    private Object login(Call c) throws JSONException {
        String name = c.req("userName");
        User u = store.userByEmail(name) != null ? store.userByEmail(name) : store.byName(name);
        if (u == null || u.password == null || !u.password.equals(c.req("userPassword")))
            throw new Fail("0", "Invalid user name or password");
        return signIn(c, u, "email");
    }

    private Object signUp(Call c) throws JSONException {
        String name = c.req("userName"), email = c.req("userEmail");
        if (taken(name, email)) throw new Fail("0", "User name and/or Email already exist");
        User u = store.newUser(name, email);
        u.password = c.req("userPassword");
        u.userType = c.str("userType").isEmpty() ? "User" : c.str("userType");
        u.firstName = c.str("firstName");
        u.lastName = c.str("lastName");
        u.businessName = c.str("businessName");
        u.countryId = c.str("userCountry");
        u.latitude = c.str("latitude");
        u.longitude = c.str("longitude");
        joined(c, u, "userPic");
        return signIn(c, u, "email");
    }

    private Object checkUserName(Call c) {
        return taken(c.req("userName"), c.req("userEmail"))
                ? Call.failure("0", "User name and/or Email already exist") : Call.ok("Available");
    }

    private boolean taken(String name, String email) {
        return store.byName(name) != null || (!email.isEmpty() && store.userByEmail(email) != null);
    }

    /** Sign-up data shared by e-mail and social accounts: picture and referral. */
    private void joined(Call c, User u, String pictureKey) throws JSONException {
        String picture = upload(c, pictureKey);
        if (!picture.isEmpty()) u.image = picture;
        User referrer = c.str("invite_code").isEmpty() ? null : store.byInviteCode(c.str("invite_code"));
        if (referrer != null && referrer != u) store.referred(u, referrer);
    }

    private static String idKey(String socialType) {
        switch (socialType) {
            case "facebook": return "userFacebookId";
            case "google": return "user_google_id";
            case "instagram": return "userInstagramId";
            default: throw new Fail("0", "Unknown social_type " + socialType);
        }
    }

    private User social(String type, String id) {
        for (User u : store.users.values()) {
            String linked = type.equals("facebook") ? u.facebookId : type.equals("google") ? u.googleId : u.instagramId;
            if (id.equals(linked)) return u;
        }
        return null;
    }

    private Object checkSocialAccount(Call c) throws JSONException {
        String type = c.req("social_type");
        User u = social(type, c.req(idKey(type)));
        if (u != null) return signIn(c, u, type);
        JSONObject answer = Call.failure("-1", "No account was found, please sign up").put("categories", new JSONArray());
        if (!c.str("userEmail").isEmpty()) answer.put("email", c.str("userEmail"));
        return answer;
    }

    /** Signs in the account linked to the social id, or creates it. Tokens can't be checked here. */
    private Object socialSignIn(Call c, String type) throws JSONException {
        String id = c.req(idKey(type));
        User u = social(type, id);
        if (u == null) {
            String name = c.req("userName"), email = c.str("userEmail");
            if (taken(name, email)) throw new Fail("0", "User name and/or Email already exist");
            u = store.newUser(name, email);
            if (type.equals("facebook")) u.facebookId = id;
            else if (type.equals("google")) u.googleId = id;
            else u.instagramId = id;
            u.userType = c.str("userType").isEmpty() ? "User" : c.str("userType");
            u.firstName = c.str("userFirstName");
            u.lastName = c.str("userLastName");
            u.businessName = c.str("businessName");
            u.countryId = c.str("userCountry");
            joined(c, u, "photo");
        }
        return signIn(c, u, type);
    }

    private Object signIn(Call c, User u, String type) throws JSONException {
        if (u.authKey == null) u.authKey = UUID.randomUUID().toString().replace("-", "");
        if (!c.str("device_token").isEmpty()) u.deviceToken = c.str("device_token");
        u.loginType = type;
        c.signedIn(u);
        return signedIn(c, u, "Welcome");
    }

    /** The signed-in user's whole object at the top level, with the unseen notifications. */
    private Object signedIn(Call c, User u, String msg) throws JSONException {
        return user(c, u, true).put("response", "1").put("msg", msg).put("notificationsCount", String.valueOf(store.unseen(u)));
    }

    private Object logout(Call c) {
        User u = store.users.get(c.str("user_id"));
        if (u != null && u.authKey != null && u.authKey.equals(c.str("auth_key"))) {
            u.authKey = null;
            u.deviceToken = "";
        }
        return Call.ok("You are logged out");
    }

    // ---- passwords ----

    /** "Mails" a reset code (AlraniaTestServer.resetCode reads it) and names the account. */
    private Object forgotPassword(Call c) throws JSONException {
        User u = store.userByEmail(c.req("userEmail"));
        if (u == null) throw new Fail("0", "No account uses this e-mail");
        u.resetCode = String.format("%06d", new Random().nextInt(1_000_000));
        return Call.ok("A code to reset your password was sent to " + u.email).put("user_id", u.id);
    }

    private Object changePassword(Call c) {
        if (c.str("type").equals("forgot")) {
            User u = store.userByEmail(c.req("userEmail"));
            if (u == null || u.resetCode == null || !u.resetCode.equals(c.str("code")))
                throw new Fail("0", "The code is not valid");
            u.password = c.req("userPassword");
            u.resetCode = null;
            return Call.ok("Your password was changed");
        }
        User u = c.me();
        if (u.password != null && !u.password.equals(c.str("oldPassword")))
            throw new Fail("0", "The old password is not correct");
        u.password = c.req("userPassword");
        return Call.ok("Your password was changed");
    }

    // ---- profiles ----

    private Object userDetails(Call c) throws JSONException {
        User me = c.me();
        User u = c.str("getDataFor").isEmpty() ? me : store.users.get(c.str("getDataFor"));
        if (u == null) throw new Fail("0", "User not found");
        return Call.ok("").put("data", user(c, u, u == me));
    }

    private Object editProfile(Call c) throws JSONException {
        User u = c.me();
        if (c.body.has("first_name")) u.firstName = c.str("first_name");
        if (c.body.has("last_name")) u.lastName = c.str("last_name");
        if (c.body.has("businessName")) u.businessName = c.str("businessName");
        if (c.body.has("description")) u.description = c.str("description");
        if (c.body.has("website")) u.website = c.str("website");
        if (c.body.has("country_id")) u.countryId = c.str("country_id");
        u.stateId = c.str("state_id");
        String picture = upload(c, "userPic");
        if (!picture.isEmpty()) u.image = picture;
        return Call.ok("Your profile was updated").put("userObj", user(c, u, true));
    }

    /** Users whose names contain the (URL-decoded) keyword; all users for an empty one. */
    private Object searchUsers(Call c) throws JSONException {
        User me = c.me();
        String key = Call.decode(c.str("keyword")).toLowerCase();
        List<User> found = new ArrayList<>();
        for (User u : store.users.values())
            if ((Call.decode(u.userName) + " " + Call.decode(u.firstName) + " " + Call.decode(u.lastName) + " " + u.businessName).toLowerCase().contains(key))
                found.add(u);
        // The app tells "no users" by a response other than 1 (search screen, mention lookups).
        if (found.isEmpty()) throw new Fail("0", "No users found");
        JSONArray data = new JSONArray();
        for (User u : c.page(found)) data.put(user(c, u, u == me));
        return Call.ok("").put("data", data);
    }

    // ---- shapes ----

    /** A user as the app reads it; self adds the private fields (key, e-mail, styling data...). */
    static JSONObject user(Call c, User u, boolean self) throws JSONException {
        Store s = c.store;
        Store.Session hire = c.viewer() == null ? null : c.viewer().session;
        JSONArray categories = new JSONArray();
        for (String id : u.stylistCategories) {
            JSONObject category = Store.find(s.catalog.getJSONArray("categories"), "id", id);
            if (category != null) categories.put(category);
        }
        JSONObject o = new JSONObject()
                .put("user_id", u.id).put("id", u.id).put("user_name", u.userName)
                .put("first_name", u.firstName).put("last_name", u.lastName).put("business_name", u.businessName)
                .put("userType", u.userType).put("user_image", c.url(u.image))
                .put("description", u.description).put("website", u.website)
                .put("country_id", u.countryId).put("country", s.countryName(u.countryId))
                .put("state_id", u.stateId).put("state", s.stateName(u.stateId))
                .put("latitude", u.latitude).put("longitude", u.longitude)
                .put("follower_status", s.follows(c.viewer(), u) ? "1" : "0")
                .put("follower_count", String.valueOf(s.followers(u).size()))
                .put("followings_count", String.valueOf(s.followings(u).size()))
                .put("posts_count", String.valueOf(s.postsBy(u).size()))
                .put("points", String.valueOf(s.points(u))).put("is_star", s.pointsToStar(u) == 0 ? 1 : 0)
                .put("is_hired", hire != null && hire.open() && hire.stylistId.equals(u.id) ? 1 : 0)
                .put("is_stylist", u.stylist ? "1" : "0").put("is_stylist60", u.stylist60 ? "1" : "0")
                .put("is_private", u.isPrivate ? "1" : "0")
                .put("stylist_categories", categories).put("categories", categories);
        if (self) {
            o.put("auth_key", u.authKey).put("email", u.email).put("invite_code", u.inviteCode)
                    .put("points_to_star", String.valueOf(s.pointsToStar(u))).put("notify_status", u.notify ? "1" : "0")
                    .put("login_type", u.loginType).put("cms_data", cmsLinks(c));
            for (String key : Store.keys(u.styling)) o.put(key, u.styling.get(key));
            o.put("has_credit_card_set", u.card == null ? 0 : 1);
        }
        return o;
    }

    /** The CMS links: pages that this server serves. */
    static JSONObject cmsLinks(Call c) throws JSONException {
        JSONObject links = new JSONObject();
        for (String key : Store.keys(c.store.settings.getJSONObject("pages"))) links.put(key, c.base + "/pages/" + key);
        return links;
    }

    /** Stores the base64 picture sent under key (line breaks allowed); "" when none was sent. */
    static String upload(Call c, String key) {
        String text = c.str(key).trim();
        if (text.isEmpty()) return "";
        try {
            return c.store.storeFile(Base64.getMimeDecoder().decode(text));
        } catch (IllegalArgumentException e) {
            throw new Fail("0", "The picture could not be read");
        }
    }
}
