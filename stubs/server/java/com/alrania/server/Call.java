/*
 * Part of the replacement backend (see AlraniaTestServer): one service call, with its JSON body,
 * the signed-in user it names, and the helpers the handlers share.
 */
package com.alrania.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class Call {

    /** Ends a call with {"response": code, "msg": message}. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Store store;
    final JSONObject body;
    /** http://host:port as the client reached us, for absolute URLs in answers. */
    final String base;
    private Store.User me;

    Call(Store store, JSONObject body, String base) {
        this.store = store;
        this.body = body;
        this.base = base;
    }

    /** The caller, after checking user_id and auth_key; remembers the device token it sends. */
    Store.User me() {
        if (me == null) {
            Store.User u = store.users.get(str("user_id"));
            if (u == null || u.authKey == null || !u.authKey.equals(str("auth_key")))
                throw new Fail("0", "Invalid session, please log in again");
            if (!str("device_token").isEmpty()) u.deviceToken = str("device_token");
            me = u;
        }
        return me;
    }

    /** The user the answer is shaped for: the caller, or a user who has just signed in. */
    Store.User viewer() {
        return me;
    }

    void signedIn(Store.User u) {
        me = u;
    }

    String str(String key) {
        Object value = body.opt(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    String req(String key) {
        String value = str(key);
        if (value.isEmpty()) throw new Fail("0", "Missing " + key);
        return value;
    }

    int num(String key, int fallback) {
        try {
            return (int) Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The page that page (1-based) and limit select; no limit means everything. */
    <T> List<T> page(List<T> all) {
        int limit = num("limit", 0);
        if (limit <= 0) return all;
        int from = (Math.max(1, num("page", 1)) - 1) * limit;
        return from >= all.size() ? all.subList(0, 0) : all.subList(from, Math.min(all.size(), from + limit));
    }

    /** Absolute URL of a stored file; "" when there is none. */
    String url(String file) {
        return file == null || file.isEmpty() ? "" : base + "/files/" + file;
    }

    static JSONObject ok(String msg) {
        return failure("1", msg);
    }

    static JSONObject failure(String code, String msg) {
        try {
            return new JSONObject().put("response", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client URL-encodes typed text; it is stored as sent and decoded only to compare. */
    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }
}
