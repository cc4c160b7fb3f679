package com.alrania.server;

/** Seeds more of the backend's data than its seed files hold, for the paging jobs. */
public final class Seed {

    private Seed() {
    }

    /** n published posts by a seeded user, older than the seed posts, each with its own #tag. */
    public static void posts(AlraniaTestServer server, String userName, int n) {
        synchronized (server.store) {
            for (int i = 0; i < n; i++) {
                Store.Post p = server.store.newPost(server.store.byName(userName), server.store.picture("#445566", 48, 60));
                p.desc = "Look+" + i + "+%23look" + i;
                p.created -= (100 + i) * 3600_000L;
                p.draft = false;
            }
        }
    }

    /** n stylists with a post each, named stylist0, stylist1, ... */
    public static void stylists(AlraniaTestServer server, int n) {
        synchronized (server.store) {
            for (int i = 0; i < n; i++) {
                Store.User u = server.store.newUser("stylist" + i, "stylist" + i + "@example.com");
                u.stylist = true;
                server.store.newPost(u, server.store.picture("#556677", 48, 60)).draft = false;
            }
        }
    }
}
