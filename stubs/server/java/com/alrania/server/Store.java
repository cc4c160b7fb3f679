/*
 * Part of the replacement backend (see AlraniaTestServer): everything it knows, in memory, loaded
 * from the seed files in stubs/server/resources/alrania-server/ and changed only through the
 * operations below, which handlers and seed loading share. Callers hold the Store's lock.
 */
package com.alrania.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    static final class User {
        final String id;
        String userName, password, email, authKey, inviteCode, resetCode;
        String firstName = "", lastName = "", businessName = "", userType = "User", image = "";
        String description = "", website = "", countryId = "", stateId = "", latitude = "", longitude = "";
        String deviceToken = "", loginType = "email", referredBy = "", facebookId, googleId, instagramId;
        boolean isPrivate, notify = true, stylist, stylist60;
        List<String> stylistCategories = new ArrayList<>();
        /** The posts this user shared to another app. */
        final Set<String> shared = new HashSet<>();
        /** The styling and shop fields of the user object (session, payment data, texts...). */
        JSONObject styling;
        long notesSeen;
        /** The card on file (its last four digits); billing can't be had, so only tests set it. */
        String card;
        /** The questionnaire answers as sent; the shipping address; the latest styling session. */
        String responses;
        JSONObject address;
        Session session;

        User(String id) {
            this.id = id;
        }
    }

    static final class Post {
        final String id, userId;
        long created = System.currentTimeMillis();
        String file, desc = "", location = "", repostOf;
        boolean draft = true, lookbook;
        List<String> categories = new ArrayList<>();
        /** Tags as {brand, product_type, category, price, website, x, y}. */
        JSONArray tags = new JSONArray();
        final Set<String> likes = new LinkedHashSet<>(), reporters = new HashSet<>();
        int shares;

        Post(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    static final class Comment {
        final String id, postId, userId, text, mentions;
        final long created = System.currentTimeMillis();

        Comment(String id, String postId, String userId, String text, String mentions) {
            this.id = id;
            this.postId = postId;
            this.userId = userId;
            this.text = text;
            this.mentions = mentions;
        }
    }

    /** A notification: type is like, comment or follow. */
    static final class Note {
        final String toId, fromId, type, msg, postId, commentId;
        final long created = System.currentTimeMillis();

        Note(String toId, String fromId, String type, String msg, String postId, String commentId) {
            this.toId = toId;
            this.fromId = fromId;
            this.type = type;
            this.msg = msg;
            this.postId = postId;
            this.commentId = commentId;
        }
    }

    /** A styling session: 1 waiting, 2 outfits to shop, 3 shipped, 4 delivered, 5 done, -1 cancelled. */
    static final class Session {
        final String stylistId, description;
        int state;
        long changed;
        final List<String> outfits = new ArrayList<>(), cart = new ArrayList<>(), shipped = new ArrayList<>();
        final Map<String, String> itemReviews = new HashMap<>();
        String cancelReason, review;

        Session(String stylistId, String description) {
            this.stylistId = stylistId;
            this.description = description;
        }

        boolean open() {
            return state >= 1 && state <= 4;
        }
    }

    static final class File {
        final String type;
        final byte[] bytes;

        File(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    /** user id -> ids of the users they follow, in order. */
    final Map<String, Set<String>> following = new HashMap<>();
    final Map<String, File> files = new HashMap<>();
    final List<JSONObject> messages = new ArrayList<>();
    /** Orders as {id, user_id, items, returned, total (cents), created}, oldest first. */
    final List<JSONObject> orders = new ArrayList<>();
    final JSONObject catalog, settings, shop, questions;
    final List<String> places = new ArrayList<>();
    private int seq, fileSeq;

    Store() {
        try {
            catalog = seed("catalog.json");
            settings = seed("settings.json");
            shop = seed("shop.json");
            questions = seed("questions.json");
            JSONArray items = shop.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) items.getJSONObject(i).put("file", picture(items.getJSONObject(i).getString("image"), 300, 400));
            JSONArray outfits = shop.getJSONArray("outfits");
            for (int i = 0; i < outfits.length(); i++) outfits.getJSONObject(i).put("file", picture(outfits.getJSONObject(i).getString("image"), 480, 600));
            JSONArray placeList = catalog.getJSONArray("places");
            for (int i = 0; i < placeList.length(); i++) places.add(placeList.getString(i));
            loadAccounts(seed("accounts.json"));
            loadPosts(seed("posts.json").getJSONArray("posts"));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("bad seed data", e);
        }
    }

    private JSONObject seed(String name) throws IOException, JSONException {
        try (InputStream in = Store.class.getResourceAsStream("/alrania-server/" + name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void loadAccounts(JSONObject seed) throws JSONException {
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            User u = newUser(s.getString("user_name"), s.getString("email"));
            u.password = s.getString("password");
            u.firstName = s.optString("first_name");
            u.lastName = s.optString("last_name");
            u.businessName = s.optString("business_name");
            u.userType = s.optString("userType", "User");
            u.description = s.optString("description");
            u.website = s.optString("website");
            u.countryId = s.optString("country_id");
            u.stateId = s.optString("state_id");
            u.stylist = s.optBoolean("is_stylist");
            u.stylist60 = s.optBoolean("is_stylist60");
            u.facebookId = s.optString("facebook_id", null);
            u.googleId = s.optString("google_id", null);
            u.instagramId = s.optString("instagram_id", null);
            u.image = picture(s.getString("image"), 200, 200);
            JSONArray cats = s.optJSONArray("stylist_categories");
            for (int k = 0; cats != null && k < cats.length(); k++) u.stylistCategories.add(cats.getString(k));
        }
        JSONArray pairs = seed.getJSONArray("follows");
        for (int i = 0; i < pairs.length(); i++)
            follow(byName(pairs.getJSONArray(i).getString(0)), byName(pairs.getJSONArray(i).getString(1)));
    }

    private void loadPosts(JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            Post p = newPost(byName(s.getString("user")), picture(s.getString("image"), 480, 600));
            p.draft = false;
            p.desc = s.getString("desc");
            p.location = s.optString("location");
            p.created -= s.optLong("hours_ago") * 3600_000L;
            JSONArray cats = s.getJSONArray("categories");
            for (int k = 0; k < cats.length(); k++) p.categories.add(cats.getString(k));
            p.tags = s.optJSONArray("tags") != null ? s.getJSONArray("tags") : new JSONArray();
            JSONArray likes = s.optJSONArray("likes");
            for (int k = 0; likes != null && k < likes.length(); k++) like(p, byName(likes.getString(k)));
            JSONArray talk = s.optJSONArray("comments");
            for (int k = 0; talk != null && k < talk.length(); k++)
                comment(p, byName(talk.getJSONObject(k).getString("user")), talk.getJSONObject(k).getString("text"), new ArrayList<>());
        }
    }

    String newId() {
        return String.valueOf(++seq);
    }

    // ---- accounts ----

    User newUser(String userName, String email) {
        User u = new User(newId());
        u.userName = userName;
        u.email = email;
        u.authKey = UUID.randomUUID().toString().replace("-", "");
        String letters = Call.decode(userName).replaceAll("[^A-Za-z]", "").toUpperCase();
        u.inviteCode = letters.substring(0, Math.min(6, letters.length())) + u.id;
        try {
            u.styling = new JSONObject(settings.getJSONObject("user_defaults").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        users.put(u.id, u);
        return u;
    }

    /** By user name (as typed or as URL-encoded at sign-up), ignoring case. */
    User byName(String name) {
        for (User u : users.values())
            if (Call.decode(u.userName).equalsIgnoreCase(Call.decode(name)) || u.userName.equalsIgnoreCase(name)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values())
            if (u.email != null && !u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User byInviteCode(String code) {
        for (User u : users.values())
            if (u.inviteCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    boolean follows(User who, User whom) {
        return who != null && following.getOrDefault(who.id, Set.of()).contains(whom.id);
    }

    List<User> followings(User u) {
        return following.getOrDefault(u.id, Set.of()).stream().map(users::get).collect(Collectors.toList());
    }

    List<User> followers(User u) {
        return users.values().stream().filter(f -> follows(f, u)).collect(Collectors.toList());
    }

    boolean follow(User who, User whom) {
        if (!following.computeIfAbsent(who.id, k -> new LinkedHashSet<>()).add(whom.id)) return false;
        notify(whom, who, "follow", " started following you", null, null);
        return true;
    }

    boolean unfollow(User who, User whom) {
        if (!following.getOrDefault(who.id, new HashSet<>()).remove(whom.id)) return false;
        notes.removeIf(n -> n.type.equals("follow") && n.fromId.equals(who.id) && n.toId.equals(whom.id));
        return true;
    }

    /** Star points: 10 for each account followed, each post published and each post shared. */
    int points(User u) {
        return 10 * (following.getOrDefault(u.id, Set.of()).size() + postsBy(u).size() + u.shared.size());
    }

    int pointsToStar(User u) {
        return Math.max(0, settings.optInt("star_points") - points(u));
    }

    /** A user who signed up with another's invite code: the referrer gets the sign-up bonus. */
    void referred(User u, User referrer) throws JSONException {
        u.referredBy = referrer.id;
        JSONObject pay = payment(referrer);
        pay.put("invites_accepted", pay.optInt("invites_accepted") + 1);
        credit(referrer, pay.optInt("referral_sign_up_bonus") * 100L);
    }

    JSONObject payment(User u) {
        return u.styling.optJSONObject("styling_payment_data");
    }

    /** Adds to (or, negative, takes from) the credit balance, which is kept in cents. */
    void credit(User u, long cents) throws JSONException {
        payment(u).put("credit_balance", payment(u).optLong("credit_balance") + cents);
    }

    // ---- styling sessions and the shop ----

    /** Moves the user's session to a state; the user object's styling_session follows. */
    void moveTo(User u, int state) {
        u.session.state = state;
        u.session.changed = System.currentTimeMillis();
        try {
            u.styling.getJSONObject("styling_session").put("session_state", state);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject item(String id) {
        return find(shop.optJSONArray("items"), "id", id);
    }

    JSONObject outfit(String id) {
        return find(shop.optJSONArray("outfits"), "id", id);
    }

    String countryName(String id) {
        JSONObject c = find(catalog.optJSONArray("countries"), "country_id", id);
        return c == null ? "" : c.optString("country_name");
    }

    String stateName(String id) {
        JSONArray countries = catalog.optJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject s = find(countries.optJSONObject(i).optJSONArray("states"), "state_id", id);
            if (s != null) return s.optString("state_name");
        }
        return "";
    }

    // ---- posts ----

    Post newPost(User owner, String file) {
        Post p = new Post(newId(), owner.id);
        p.file = file;
        posts.put(p.id, p);
        return p;
    }

    /** Published posts (no drafts, no lookbook pictures), newest first. */
    List<Post> published() {
        List<Post> list = posts.values().stream().filter(p -> !p.draft && !p.lookbook).collect(Collectors.toList());
        list.sort((a, b) -> Long.compare(b.created, a.created));
        return list;
    }

    List<Post> postsBy(User u) {
        return published().stream().filter(p -> p.userId.equals(u.id)).collect(Collectors.toList());
    }

    /** A private account's posts are seen by itself and its followers only. */
    boolean visible(Post p, User viewer) {
        User owner = users.get(p.userId);
        return !owner.isPrivate || owner == viewer || follows(viewer, owner);
    }

    List<Comment> commentsOf(Post p) {
        return comments.values().stream().filter(c -> c.postId.equals(p.id)).collect(Collectors.toList());
    }

    int reposts(Post p) {
        return (int) posts.values().stream().filter(r -> p.id.equals(r.repostOf) && !r.draft).count();
    }

    boolean like(Post p, User who) {
        if (!p.likes.add(who.id)) return false;
        notify(users.get(p.userId), who, "like", " liked your post", p, null);
        return true;
    }

    boolean unlike(Post p, User who) {
        if (!p.likes.remove(who.id)) return false;
        notes.removeIf(n -> n.type.equals("like") && n.fromId.equals(who.id) && p.id.equals(n.postId));
        return true;
    }

    /** Adds a comment (text URL-encoded as sent); tells the owner and each mentioned user. */
    Comment comment(Post p, User who, String text, List<User> mentioned) {
        JSONArray ids = new JSONArray();
        for (User m : mentioned) ids.put(new JSONObject(Map.of("user_id", m.id)));
        Comment c = new Comment(newId(), p.id, who.id, text, mentioned.isEmpty() ? "" : ids.toString());
        comments.put(c.id, c);
        User owner = users.get(p.userId);
        notify(owner, who, "comment", " commented: ", p, c);
        for (User m : mentioned)
            if (m != owner) notify(m, who, "comment", " mentioned you in a comment: ", p, c);
        return c;
    }

    void deleteComment(Comment c) {
        comments.remove(c.id);
        notes.removeIf(n -> c.id.equals(n.commentId));
    }

    void deletePost(Post p) {
        posts.remove(p.id);
        comments.values().removeIf(c -> c.postId.equals(p.id));
        notes.removeIf(n -> p.id.equals(n.postId));
    }

    /** Stores uploaded bytes under a new name, with the type their first bytes tell. */
    String storeFile(byte[] bytes) {
        boolean png = bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
        String name = "img" + ++fileSeq + (png ? ".png" : ".jpg");
        files.put(name, new File(png ? "image/png" : "image/jpeg", bytes));
        return name;
    }

    /** A plain placeholder picture of one colour (#rrggbb), stored like an upload. */
    String picture(String color, int width, int height) {
        return storeFile(png(Color.decode(color), width, height));
    }

    private static byte[] png(Color color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** /files/x: a stored file; /outfits/x: a placeholder per name; /pages/x: a CMS page. */
    File file(String path) {
        String name = path.substring(path.indexOf('/', 1) + 1);
        if (path.startsWith("/files/")) return files.get(name);
        if (path.startsWith("/outfits/"))
            return files.computeIfAbsent("outfits/" + name, k -> new File("image/png", png(new Color(0x404040 | name.hashCode() & 0xbfbfbf), 300, 400)));
        JSONObject page = settings.optJSONObject("pages").optJSONObject(name);
        if (page == null) return null;
        String html = "<html><body><h1>" + page.optString("title") + "</h1><p>" + page.optString("text") + "</p></body></html>";
        return new File("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- notifications ----

    /** A notification to a user about another's action; none for one's own. */
    void notify(User to, User from, String type, String text, Post p, Comment c) {
        if (to == null || to == from) return;
        String msg = from.userName + encode(text) + (c != null ? c.text : "");
        notes.add(new Note(to.id, from.id, type, msg, p == null ? null : p.id, c == null ? null : c.id));
    }

    /** Notifications not seen yet, for the badge. */
    int unseen(User u) {
        return (int) notes.stream().filter(n -> n.toId.equals(u.id) && n.created > u.notesSeen).count();
    }

    // ---- helpers ----

    static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.optJSONObject(i).optString(key).equals(value)) return list.optJSONObject(i);
        return null;
    }

    static Iterable<String> keys(JSONObject o) {
        return o::keys;
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String when(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
