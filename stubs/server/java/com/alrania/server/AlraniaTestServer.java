/*
 * Replacement for the app's JSON backend, which can't be had: a small working server that runs
 * in-process on 127.0.0.1 (com.sun.net.httpserver plus org.json, the JSON library the app uses;
 * android-all provides it both inside Robolectric and on the plain test class path). It keeps
 * everything in memory, starts from the seed data in stubs/server/resources/alrania-server/, and
 * serves only the paths that the app calls:
 *   /WebServices25/<name>          the JSON services (route table below, handlers per area)
 *   /files/<name>                  uploaded images and seed pictures
 *   /pages/<name>                  the CMS pages that cms_data links to
 *   /outfits/<name>                questionnaire images (plain placeholders)
 *   .../place/autocomplete/json    location suggestions for the post screen, from a place list
 * The other side of the service, which the app never calls, is the public methods below.
 */
package com.alrania.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlraniaTestServer {

    /** The app's SERVICE_URL. */
    static final String SERVICE_PATH = "/WebServices25/";

    /** One JSON service; it answers a JSONObject (or a JSONArray for the two list services). */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private AlraniaTestServer() throws IOException {
        store = new Store();
        // One class per area registers its services; a user's styling and shop fields live in
        // Store.User.styling (defaults: user_defaults in settings.json).
        new Accounts(store).register(this);
        new Posts(store).register(this);
        new People(store).register(this);
        new Styling(store).register(this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "alrania-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a fresh server with the seed data on a free port of 127.0.0.1. */
    public static AlraniaTestServer start() {
        try {
            return new AlraniaTestServer();
        } catch (IOException e) {
            throw new IllegalStateException("server did not start", e);
        }
    }

    /** e.g. http://127.0.0.1:41234, the value for AlraniaPostRequestFactory.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- what the other side of the service does (tests and tries call these) ----

    /** The reset code that forgotPassword "mailed" to this address, or null. */
    public String resetCode(String email) {
        synchronized (store) {
            Store.User u = store.userByEmail(email);
            return u == null ? null : u.resetCode;
        }
    }

    /** The stylist picks the outfits of their categories (all, when none match): session 1 to 2. */
    public boolean assignOutfits(String userId) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            if (u == null || u.session == null || u.session.state != 1) return false;
            List<String> categories = store.users.get(u.session.stylistId).stylistCategories;
            JSONArray outfits = store.shop.optJSONArray("outfits");
            for (int pass = 0; pass < 2 && u.session.outfits.isEmpty(); pass++)
                for (int i = 0; i < outfits.length(); i++)
                    if (pass == 1 || !Collections.disjoint(categories, Styling.strings(outfits.optJSONObject(i).optJSONArray("categories"))))
                        u.session.outfits.add(outfits.optJSONObject(i).optString("id"));
            store.moveTo(u, 2);
            return true;
        }
    }

    /** The carrier delivers the shipped box: session 3 to 4. */
    public boolean deliver(String userId) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            if (u == null || u.session == null || u.session.state != 3) return false;
            store.moveTo(u, 4);
            return true;
        }
    }

    // ---- plumbing ----

    void on(String name, Handler handler) {
        routes.put(name, handler);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(SERVICE_PATH)) {
                service(ex, path.substring(SERVICE_PATH.length()), body);
            } else if (path.startsWith("/files/") || path.startsWith("/outfits/") || path.startsWith("/pages/")) {
                Store.File f;
                synchronized (store) {
                    f = store.file(path);
                }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.type, f.bytes);
            } else if (path.endsWith("/place/autocomplete/json")) {
                String input = query(ex, "input");
                JSONArray found = new JSONArray();
                synchronized (store) {
                    for (String place : store.places)
                        if (!input.isEmpty() && place.toLowerCase().contains(input.toLowerCase()))
                            found.put(new JSONObject().put("description", place));
                }
                json(ex, 200, new JSONObject().put("predictions", found).put("status", found.length() > 0 ? "OK" : "ZERO_RESULTS"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void service(HttpExchange ex, String name, byte[] body) throws Exception {
        Handler handler = routes.get(name);
        if (handler == null) {
            json(ex, 404, Call.failure("0", "Unknown service " + name));
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        String host = ex.getRequestHeaders().getFirst("Host");
        Call call = new Call(store, request, "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()));
        Object answer;
        synchronized (store) {
            try {
                // An auth key is checked wherever one is sent; logout answers even a stale one.
                if (request.has("auth_key") && !name.equals("logout")) call.me();
                answer = handler.handle(call);
            } catch (Call.Fail f) {
                answer = Call.failure(f.code, f.getMessage());
            }
        }
        json(ex, 200, answer);
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String pair : q.split("&"))
                if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
        return "";
    }

    private static void json(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
