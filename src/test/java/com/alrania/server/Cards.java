package com.alrania.server;

/** Test code only: puts a card on file for a user of the replacement backend, which billing never does. */
public final class Cards {

    private Cards() {
    }

    public static void set(AlraniaTestServer server, String userId, String last4) {
        synchronized (server.store) {
            server.store.users.get(userId).card = last4;
        }
    }
}
