/*
 * Robolectric tests that run a local HttpServer, point BASE_URL at it and send factory-built
 * requests through AlraniaServiceManager. The server records each request's method, path and body
 * in received. It answers with a JSON array for paths ending in countryList and with a JSON object
 * otherwise. Listeners store their results in atomic references, and waitFor idles the main looper
 * until one is set. The @After puts BASE_URL back and stops the server.
 */
package com.alrania.AlraniaNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sends factory-built requests through AlraniaServiceManager to a small HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AlraniaServiceManagerTest {

    private HttpServer server;
    private String baseUrl;
    /**
     * Written on the server's thread or by listeners and read on the test thread, which is why
     * these are atomic.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 asks the system for a free port; the one actually bound is read back with
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // Stored as "METHOD path body", so tests can check the prefix and parse the JSON from
            // the first '{'.
            received.set(exchange.getRequestMethod() + " " + path + " " + body);
            // countryList gets an array; every other path gets the same object with "response" "1"
            // and user name "anna".
            String answer = path.endsWith("countryList")
                    ? "[{\"country_id\":\"1\",\"country_name\":\"Norway\"}]"
                    : "{\"response\":\"1\",\"user_name\":\"anna\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The declared length is the byte count of the UTF-8 answer, which the body written
            // below matches exactly.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        baseUrl = AlraniaPostRequestFactory.BASE_URL;
        // Set after start so that the bound port is known.
        AlraniaPostRequestFactory.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        AlraniaPostRequestFactory.BASE_URL = baseUrl;
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds. The main looper is idled on each pass so that callbacks
        // posted to it run, and the short sleep gives the network threads time between checks.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails with this message.
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void objectAnswerReachesTheListenerOnTheMainThread() throws Exception {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        new AlraniaServiceManager(AlraniaUserRequestFactory.getUserLoginRequest("anna", "secret", "token", null),
                response -> {
                    // Records whether the callback ran on the main looper's thread.
                    onMain.set(Looper.myLooper() == Looper.getMainLooper());
                    answer.set(response);
                }, error::set, app).executePostAndCheckInternet();

        waitFor(() -> answer.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals("anna", answer.get().getString("user_name"));
        assertTrue(onMain.get());
        String request = received.get();
        assertTrue(request, request.startsWith("POST /WebServices25/login_normal {"));
        // The body is parsed from the first '{', which follows the method and path.
        JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals("secret", body.getString("userPassword"));
        assertEquals("android", body.getString("device_type"));
    }

    @Test
    public void postDetailSendsItsJsonAsTheBody() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        new AlraniaServiceManager(app).getPostDetail(AlraniaPostRequestFactory.getPostWithIdRequest("7", "key", "12", "token"),
                answer::set, error::set);

        waitFor(() -> answer.get() != null || error.get() != null);
        assertNull(error.get());
        String request = received.get();
        assertTrue(request, request.startsWith("POST /WebServices25/postDetail {"));
        // post_id in the body is the id passed to the factory.
        assertEquals("12", new JSONObject(request.substring(request.indexOf('{'))).getString("post_id"));
    }

    @Test
    public void arrayAnswerOfABodylessRequestReachesOnlyTheArrayListener() throws Exception {
        AtomicReference<JSONArray> answer = new AtomicReference<>();
        new AlraniaServiceManager(AlraniaUserRequestFactory.getCountriesListRequest(),
                answer::set, error::set, app, true).executePostAndCheckInternet();

        // Only the array listener is awaited; the error reference is checked afterwards to show
        // nothing else was called.
        waitFor(() -> answer.get() != null);
        assertEquals("Norway", answer.get().getJSONObject(0).getString("country_name"));
        // No body was sent: the record ends with the space that would come before one.
        assertEquals("POST /WebServices25/countryList ", received.get());
        assertNull(error.get());
    }

    @Test
    public void failuresReachTheErrorListener() throws Exception {
        // an object where an array is expected
        new AlraniaServiceManager(AlraniaUserRequestFactory.getAuthorizeUserRequest("7", "key"),
                response -> { }, error::set, app, true).executePostAndCheckInternet();
        waitFor(() -> error.get() != null);
        // The server's object reaches the array-expecting request as Volley's ParseError.
        assertTrue(error.get() instanceof ParseError);

        // no network: nothing is sent
        error.set(null);
        received.set(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected, so the connectivity check fails.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        new AlraniaServiceManager(AlraniaUserRequestFactory.getAuthorizeUserRequest("7", "key"),
                response -> { }, error::set, app).executePostAndCheckInternet();
        // This is asserted without waiting, so the error has already been delivered by the time
        // executePostAndCheckInternet returns.
        assertEquals("FAILED INTERNET", error.get().getMessage());
        // Waits in case a request goes out anyway, then checks that the server received nothing.
        Thread.sleep(200);
        assertNull(received.get());
    }
}
