package com.alrania.server;

import org.json.JSONObject;

/** Test code only: the newest order as the replacement backend keeps it (total in cents, returned items with reasons). */
public final class Orders {

    private Orders() {
    }

    public static JSONObject latest(AlraniaTestServer server) {
        synchronized (server.store) {
            return server.store.orders.get(server.store.orders.size() - 1);
        }
    }
}
