package com.alrania.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test code only: how the replacement backend keeps the newest post, lookbook pictures included. */
public final class Saved {

    private Saved() {
    }

    public static JSONObject latestPost(AlraniaTestServer server) throws Exception {
        synchronized (server.store) {
            Store.Post p = null;
            for (Store.Post post : server.store.posts.values())
                if (p == null || Integer.parseInt(post.id) > Integer.parseInt(p.id)) p = post;
            return new JSONObject().put("lookbook", p.lookbook).put("draft", p.draft)
                    .put("categories", new JSONArray(p.categories)).put("tags", p.tags);
        }
    }
}
