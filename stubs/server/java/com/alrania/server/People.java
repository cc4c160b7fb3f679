/*
 * Part of the replacement backend (see AlraniaTestServer): follows, follower lists, suggested
 * users, stylists, and the notifications that likes, comments, mentions and follows leave.
 */
package com.alrania.server;

import com.alrania.server.Call.Fail;
import com.alrania.server.Store.Note;
import com.alrania.server.Store.Post;
import com.alrania.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class People {

    private final Store store;

    People(Store store) {
        this.store = store;
    }

    void register(AlraniaTestServer server) {
        server.on("follow", c -> {
            if (!store.follow(c.me(), other(c))) throw new Fail("0", "This user is already followed");
            return Call.ok("You are following " + Call.decode(other(c).userName));
        });
        server.on("unfollow", c -> {
            if (!store.unfollow(c.me(), other(c))) throw new Fail("0", "This user is not followed, cannot unfollow");
            return Call.ok("You stopped following " + Call.decode(other(c).userName));
        });
        server.on("getFollowers", c -> users(c, store.followers(target(c, "followers_for_user_id"))));
        server.on("getFollowings", c -> users(c, store.followings(target(c, "followings_for_user_id"))));
        server.on("suggestedUsers", this::suggestedUsers);
        server.on("popularStylists", c -> {
            c.me();
            JSONArray data = new JSONArray();
            for (User u : c.page(stylists(c, ""))) data.put(withRecentPosts(c, u));
            return Call.ok("").put("userslist", new JSONObject().put("data", data));
        });
        server.on("getStylistPeopleData", c -> {
            c.me();
            JSONArray data = new JSONArray();
            for (User u : stylists(c, Call.decode(c.str("query_txt")).toLowerCase()))
                data.put(Accounts.user(c, u, false).put("firstName", u.firstName).put("lastName", u.lastName));
            return Call.ok("").put("user_image_base_path", "").put("data", data);
        });
        server.on("getNotifications", this::notifications);
    }

    /** The account to follow or unfollow. */
    private User other(Call c) {
        User u = store.users.get(c.req("follower_id"));
        if (u == null || u == c.me()) throw new Fail("0", "This user can't be followed");
        return u;
    }

    private User target(Call c, String key) {
        User u = c.str(key).isEmpty() ? c.me() : store.users.get(c.str(key));
        if (u == null) throw new Fail("0", "User not found");
        return u;
    }

    /** A follower list; user_status tells whether the viewer follows each one. */
    private Object users(Call c, List<User> list) throws JSONException {
        JSONArray data = new JSONArray();
        for (User u : c.page(list)) {
            String location = store.stateName(u.stateId) + (u.stateId.isEmpty() ? "" : ", ") + store.countryName(u.countryId);
            data.put(Accounts.user(c, u, false).put("location", location).put("user_status", store.follows(c.me(), u) ? "1" : "0"));
        }
        return Call.ok("").put("data", data);
    }

    /** Stylists (other than the caller) matching the query, most followed first. */
    private List<User> stylists(Call c, String query) {
        return store.users.values().stream()
                .filter(u -> u.stylist && u != c.me())
                .filter(u -> (Call.decode(u.userName) + " " + Call.decode(u.firstName) + " " + Call.decode(u.lastName)).toLowerCase().contains(query))
                .sorted(Comparator.comparingInt((User u) -> -store.followers(u).size()))
                .collect(Collectors.toList());
    }

    /** People the caller doesn't follow yet: Facebook friends first, then the most followed. */
    private Object suggestedUsers(Call c) throws JSONException {
        User me = c.me();
        List<String> friends = new ArrayList<>();
        JSONArray sent = c.body.optJSONArray("fb_friends");
        for (int i = 0; sent != null && i < sent.length(); i++) friends.add(sent.getString(i));
        List<User> list = store.users.values().stream().filter(u -> u != me && !store.follows(me, u))
                .sorted(Comparator.comparing((User u) -> !friends.contains(u.facebookId))
                        .thenComparingInt(u -> -store.followers(u).size()))
                .limit(20).collect(Collectors.toList());
        JSONArray data = new JSONArray();
        for (User u : list) data.put(withRecentPosts(c, u));
        return Call.ok("").put("data", data);
    }

    /** A user with up to four of their latest posts that the caller may see. */
    private JSONObject withRecentPosts(Call c, User u) throws JSONException {
        JSONArray recent = new JSONArray();
        for (Post p : store.postsBy(u))
            if (recent.length() < 4 && store.visible(p, c.me())) recent.put(new JSONObject().put("id", p.id).put("post_file_name", c.url(p.file)));
        return Accounts.user(c, u, false).put("recentPosts", recent);
    }

    /** The caller's notifications of one type (all without one), newest first; marks them seen. */
    private Object notifications(Call c) throws JSONException {
        User me = c.me();
        String type = c.str("type");
        List<Note> list = store.notes.stream().filter(n -> n.toId.equals(me.id) && (type.isEmpty() || n.type.equals(type)))
                .collect(Collectors.toList());
        Collections.reverse(list);
        me.notesSeen = System.currentTimeMillis();
        JSONArray data = new JSONArray();
        for (Note n : c.page(list)) {
            User from = store.users.get(n.fromId);
            Post p = n.postId == null ? null : store.posts.get(n.postId);
            data.put(new JSONObject().put("type", n.type).put("msg", n.msg)
                    .put("user_id", from.id).put("user_name", from.userName).put("user_image", c.url(from.image))
                    .put("post_id", n.postId == null ? "" : n.postId).put("post_file_name", p == null ? "" : c.url(p.file))
                    .put("created", Store.when(n.created)).put("is_followed", store.follows(me, from) ? 1 : 0));
        }
        return Call.ok("").put("data", data);
    }
}
