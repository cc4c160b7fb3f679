/*
 * Part of the replacement backend (see AlraniaTestServer): picture upload and publishing, post
 * detail, the feeds and post searches, delete, report, repost, shares, comments, likes, and the
 * catalog lists the post screens offer.
 */
package com.alrania.server;

import com.alrania.server.Call.Fail;
import com.alrania.server.Store.Comment;
import com.alrania.server.Store.Post;
import com.alrania.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Posts {

    private final Store store;

    Posts(Store store) {
        this.store = store;
    }

    void register(AlraniaTestServer server) {
        server.on("uploadImage", this::upload);
        server.on("updateUploadedImageData", this::publish);
        server.on("postDetail", c -> Call.ok("").put("data", post(c, visible(c, c.req("post_id")))));
        server.on("getPosts", this::feed);
        server.on("deletePost", c -> {
            Post p = visible(c, c.req("post_id"));
            if (!p.userId.equals(c.me().id)) throw new Fail("0", "You can only delete your own posts");
            store.deletePost(p);
            return Call.ok("Your post was deleted");
        });
        server.on("reportAbuse", c -> {
            visible(c, c.req("post_id")).reporters.add(c.me().id);
            return Call.ok("Thank you, the post was reported");
        });
        server.on("repost", this::repost);
        server.on("shareSocial", c -> {
            Post p = store.posts.get(c.str("post_id"));
            if (p != null && c.me().shared.add(p.id)) p.shares++;
            return Call.ok("Shared on " + c.str("social_network"));
        });
        server.on("getPostDropDownValues", c -> Call.ok("").put("categories", store.catalog.getJSONArray("categories"))
                .put("products", store.catalog.getJSONArray("products")).put("brands", store.catalog.getJSONArray("brands")));
        server.on("getLookbookCategories", c -> Call.ok("").put("data", store.catalog.getJSONArray("lookbook_categories")));
        server.on("getComments", c -> {
            JSONArray data = new JSONArray();
            for (Comment cm : store.commentsOf(visible(c, c.req("ideabookId")))) data.put(comment(c, cm));
            return Call.ok("").put("data", data);
        });
        server.on("addComment", this::addComment);
        server.on("deleteComment", c -> {
            Comment cm = store.comments.get(c.req("comment_id"));
            if (cm == null) throw new Fail("0", "This comment no longer exists");
            if (!cm.userId.equals(c.me().id) && !store.posts.get(cm.postId).userId.equals(c.me().id))
                throw new Fail("0", "You cannot delete this comment");
            store.deleteComment(cm);
            return Call.ok("The comment was deleted");
        });
        server.on("like", c -> {
            Post p = visible(c, c.req("post_id"));
            boolean unlike = c.str("action").equals("unlike");
            if (unlike) store.unlike(p, c.me());
            else store.like(p, c.me());
            return Call.ok(unlike ? "Unliked" : "Liked").put("total_likes", p.likes.size());
        });
        server.on("getLikesOfPost", c -> {
            JSONArray data = new JSONArray();
            for (String id : visible(c, c.req("post_id")).likes) data.put(Accounts.user(c, store.users.get(id), false));
            return Call.ok("").put("userImagePath", "").put("data", data);
        });
    }

    /** A post the caller may see, or a refusal. */
    private Post visible(Call c, String id) {
        Post p = store.posts.get(id);
        if (p == null || !store.visible(p, c.me())) throw new Fail("0", "This post is no longer available");
        return p;
    }

    /** First step of a post: the picture, kept as a draft until its details are sent. */
    private Object upload(Call c) throws JSONException {
        String file = Accounts.upload(c, "post_image");
        if (file.isEmpty()) throw new Fail("0", "No picture was sent");
        Post p = store.newPost(c.me(), file);
        p.lookbook = c.num("is_lookbook", 0) == 1;
        return Call.ok("The picture was uploaded").put("ideabook_id", p.id).put("image_path", c.url(file));
    }

    /** Second step: caption, location, categories and tags; the post is then published. */
    private Object publish(Call c) throws JSONException {
        Post p = visible(c, c.req("post_id"));
        if (!p.userId.equals(c.me().id)) throw new Fail("0", "You can only change your own posts");
        JSONArray categories = c.body.optJSONArray(p.lookbook ? "lookbook_categories" : "categories");
        p.categories = new ArrayList<>();
        for (int i = 0; categories != null && i < categories.length(); i++) p.categories.add(categories.getString(i));
        if (!p.lookbook) {
            p.desc = c.str("post_desc");
            p.location = c.str("post_location");
        }
        p.tags = tags(c.body.optJSONArray("tags"));
        p.draft = false;
        // The public link in the form the app's link filter takes and Base.onNewIntent reads:
        // /<post id>/<page>/<post type>/<latitude>/<longitude>
        String latitude = c.str("latitude").isEmpty() ? "0" : c.str("latitude");
        String longitude = c.str("longitude").isEmpty() ? "0" : c.str("longitude");
        return Call.ok("Your post was shared").put("share_link", store.settings.getString("share_site") + "/" + p.id
                + "/detail/" + (c.str("post_type").isEmpty() ? "Image" : c.str("post_type")) + "/" + latitude + "/" + longitude);
    }

    /** Upload tags come with the app's own field names; they are kept in the shape posts show. */
    private static JSONArray tags(JSONArray sent) throws JSONException {
        JSONArray tags = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject t = sent.optJSONObject(i);
            if (t == null) continue;
            tags.put(new JSONObject()
                    .put("brand", t.optString("brand_name", t.optString("brand")))
                    .put("product_type", t.optString("product_type_name", t.optString("product_type")))
                    .put("category", t.optString("category_name", t.optString("category")))
                    .put("price", t.optString("price")).put("website", t.optString("website"))
                    .put("x", t.optString("x1", t.optString("x"))).put("y", t.optString("y1", t.optString("y"))));
        }
        return tags;
    }

    private Object repost(Call c) throws JSONException {
        Post original = visible(c, c.req("original_post_id"));
        Post p = store.newPost(c.me(), original.file);
        p.repostOf = original.id;
        p.desc = original.desc;
        p.location = original.location;
        p.categories = new ArrayList<>(original.categories);
        p.tags = new JSONArray(original.tags.toString());
        p.draft = false;
        return Call.ok("The post was reposted to your profile").put("post_id", p.id);
    }

    /** The lists behind every postType the app asks for, newest first, paged. */
    private Object feed(Call c) throws JSONException {
        User me = c.me();
        Predicate<Post> pick;
        switch (c.req("postType").toLowerCase()) {
            case "following":
                pick = p -> p.userId.equals(me.id) || store.follows(me, store.users.get(p.userId));
                break;
            case "alrania_world":
            case "mostliked":
                pick = p -> true;
                break;
            case "userposts":
                User owner = store.users.get(c.req("otherUserId"));
                if (owner == null) throw new Fail("0", "User not found");
                if (owner.isPrivate && owner != me && !store.follows(me, owner)) throw new Fail("0", "This account is private");
                pick = p -> p.userId.equals(owner.id);
                break;
            case "postspercategoryid":
                String category = c.req("categoryId");
                pick = p -> p.categories.contains(category);
                break;
            case "hashtag":
                String tag = Call.decode(c.req("keyword")).startsWith("#") ? Call.decode(c.req("keyword")) : "#" + Call.decode(c.req("keyword"));
                Pattern hashtag = Pattern.compile("(^|[^\\w#])" + Pattern.quote(tag) + "(?!\\w)", Pattern.CASE_INSENSITIVE);
                pick = p -> hashtag.matcher(Call.decode(p.desc)).find();
                break;
            case "public":
                String keyword = Call.decode(c.str("keyword")).toLowerCase();
                pick = p -> searchText(p).contains(keyword);
                break;
            case "postspercategoryquery":
                String query = Call.decode(c.req("categoryQuery")).toLowerCase();
                pick = p -> categories(p).toString().toLowerCase().contains(query);
                break;
            default:
                throw new Fail("0", "Unknown postType " + c.str("postType"));
        }
        List<Post> list = store.published().stream().filter(p -> store.visible(p, me)).filter(pick).collect(Collectors.toList());
        if (c.str("postType").equalsIgnoreCase("mostLiked")) list.sort(Comparator.comparingInt((Post p) -> -p.likes.size()));
        JSONArray data = new JSONArray();
        for (Post p : c.page(list)) data.put(post(c, p));
        JSONObject answer = Call.ok("").put("image_base_path", "").put("user_image_base_path", "")
                .put("image_base_path_low", "").put("data", data);
        Post pic = c.str("postType").equals("following") && c.num("include_pic_of_day", 0) == 1 ? picOfTheDay(me) : null;
        return pic == null ? answer : answer.put("pic_of_the_day", post(c, pic));
    }

    /** The most-liked post of the last 24 hours, if any was liked. */
    private Post picOfTheDay(User me) {
        long since = System.currentTimeMillis() - 24 * 3600_000L;
        return store.published().stream().filter(p -> p.created > since && !p.likes.isEmpty() && store.visible(p, me))
                .max(Comparator.comparingInt((Post p) -> p.likes.size())).orElse(null);
    }

    /** What a keyword search looks through: caption, location, tags, categories, author. */
    private String searchText(Post p) {
        User owner = store.users.get(p.userId);
        return (Call.decode(p.desc) + " " + p.location + " " + p.tags + " " + categories(p) + " " + Call.decode(owner.userName)
                + " " + Call.decode(owner.firstName) + " " + Call.decode(owner.lastName) + " " + owner.businessName).toLowerCase();
    }

    private JSONArray categories(Post p) {
        JSONArray list = new JSONArray();
        for (String id : p.categories) {
            JSONObject category = Store.find(store.catalog.optJSONArray("categories"), "id", id);
            if (category != null) list.put(category);
        }
        return list;
    }

    private Object addComment(Call c) throws JSONException {
        Post p = visible(c, c.req("post_id"));
        List<User> mentioned = new ArrayList<>();
        JSONArray ids = c.str("mentions").isEmpty() ? new JSONArray() : new JSONArray(c.str("mentions"));
        for (int i = 0; i < ids.length(); i++) {
            User m = store.users.get(ids.getJSONObject(i).optString("user_id"));
            if (m != null && !mentioned.contains(m)) mentioned.add(m);
        }
        Comment cm = store.comment(p, c.me(), c.req("comment"), mentioned);
        return Call.ok("Your comment was added").put("comment_id", cm.id);
    }

    // ---- shapes ----

    /** A post as the viewer sees it: counts, own like, follow and report, comments and tags. */
    JSONObject post(Call c, Post p) throws JSONException {
        User me = c.viewer(), owner = store.users.get(p.userId);
        JSONArray talk = new JSONArray();
        for (Comment cm : store.commentsOf(p)) talk.put(comment(c, cm));
        return new JSONObject()
                .put("id", p.id).put("post_type", "Image").put("post_title", "").put("post_desc", p.desc)
                .put("post_file_name", c.url(p.file)).put("categories", categories(p)).put("location", p.location)
                .put("created", Store.when(p.created)).put("reported", p.reporters.contains(me.id) ? "1" : "0")
                .put("likes", p.likes.size()).put("user_likes", p.likes.contains(me.id) ? 1 : 0)
                .put("comments", talk.length()).put("commentsDataNew", talk)
                .put("tags", p.tags).put("TagsNew", p.tags)
                .put("user_id", owner.id).put("user_name", owner.userName).put("userType", owner.userType)
                .put("first_name", owner.firstName).put("last_name", owner.lastName).put("businessName", owner.businessName)
                .put("user_image", c.url(owner.image)).put("follower_status", store.follows(me, owner) ? 1 : 0)
                .put("is_star", store.pointsToStar(owner) == 0 ? 1 : 0)
                .put("is_repost", p.repostOf != null ? 1 : 0).put("num_of_reposts", store.reposts(p))
                .put("image_base_path", "").put("user_image_base_path", "");
    }

    static JSONObject comment(Call c, Comment cm) throws JSONException {
        User u = c.store.users.get(cm.userId);
        return new JSONObject()
                .put("id", cm.id).put("user_id", u.id).put("commentText", cm.text).put("mentions", cm.mentions)
                .put("created", Store.when(cm.created)).put("user_name", u.userName)
                .put("first_name", u.firstName).put("last_name", u.lastName).put("business_name", u.businessName)
                .put("user_image", c.url(u.image)).put("total_followers", c.store.followers(u).size())
                .put("follower_status", c.store.follows(c.viewer(), u) ? 1 : 0);
    }
}
