/*
 * Checks sign-up, sign-in and posting end to end: the app's own request builders and
 * AlraniaServiceManager talk to a local test server. Each test starts a new server and points the
 * static BASE_URL at it, then puts the old address back afterwards. The static send helper fires
 * one request and runs the Robolectric main looper until Volley delivers an answer or an error.
 * Each step therefore starts only after the previous reply has arrived, and StylingJobsTest reuses
 * the helper for the same reason.
 */
package com.alrania.AlraniaNetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.alrania.server.AlraniaTestServer;
import com.android.volley.VolleyError;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs that go from the app's request builders through AlraniaServiceManager to the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private AlraniaTestServer server;
    private String defaultBaseUrl;

    @Before
    public void pointTheAppAtTheServer() {
        server = AlraniaTestServer.start();
        // The old value must be read before the next line overwrites it so that tearDown can
        // restore it. BASE_URL is static, so without the restore the server's address would
        // outlive this test.
        defaultBaseUrl = AlraniaPostRequestFactory.BASE_URL;
        AlraniaPostRequestFactory.BASE_URL = server.baseUrl();
    }

    @After
    public void stopTheServer() {
        AlraniaPostRequestFactory.BASE_URL = defaultBaseUrl;
        server.stop();
    }

    /** Sends the request as the app does and waits for Volley's answer on the main looper. */
    static JSONObject send(HttpPost request) throws Exception {
        // The callbacks can only capture effectively final locals, so these holders carry the
        // answer or the error out to the polling loop. Whichever arrives first ends the loop.
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        new AlraniaServiceManager(request, answer::set, error::set, RuntimeEnvironment.getApplication()).executePost();
        long deadline = System.currentTimeMillis() + 10000;
        while (answer.get() == null && error.get() == null && System.currentTimeMillis() < deadline) {
            // Volley posts its delivery to the main looper, and queued work there runs only when
            // the looper is idled here. Without this call neither callback would fire.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An error reply or the ten-second timeout fails here, with the VolleyError in the message
        // (null on timeout). A reply whose response field is 0 still counts as an answer.
        assertNotNull("no answer: " + error.get(), answer.get());
        return answer.get();
    }

    @Test
    public void anAccountMadeBySignUpSignsInWithItsPasswordOnly() throws Exception {
        JSONObject user = send(AlraniaUserRequestFactory.getSignUpRequest("User", "Nora", "Vale", "nora+vale",
                "nora@example.com", "s3cret", "", "", "token-1", null, null, null, 0, 0, null));
        assertEquals("1", user.getString("response"));

        // Signing in as "nora vale" succeeds only if the sign-up's "nora+vale" was stored with a
        // space. The matching user_id shows it is the same account.
        JSONObject signedIn = send(AlraniaUserRequestFactory.getUserLoginRequest("nora vale", "s3cret", "token-2", null));
        assertEquals("1", signedIn.getString("response"));
        assertEquals(user.getString("user_id"), signedIn.getString("user_id"));

        // Right email, wrong password: the refusal comes back as an ordinary answer with response
        // 0, not as a VolleyError.
        JSONObject refused = send(AlraniaUserRequestFactory.getUserLoginRequest("nora@example.com", "secret", "token-2", null));
        assertEquals("0", refused.getString("response"));
        assertEquals("Invalid user name or password", refused.getString("msg"));
    }

    @Test
    public void anUploadedPostShowsUpInTheFeedWithItsPicture() throws Exception {
        JSONObject me = send(AlraniaUserRequestFactory.getUserLoginRequest("ann", "ann-pass1", "token", null));
        String id = me.getString("user_id"), key = me.getString("auth_key");
        byte[] picture = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

        JSONObject uploaded = send(AlraniaPostRequestFactory.uploadPostImageRequest(id, key, "token",
                Base64.encodeToString(picture, Base64.DEFAULT), 0));
        // The upload's returned id is what ties the details sent next to this picture.
        String postId = uploaded.getString("ideabook_id");
        JSONObject shared = send(AlraniaPostRequestFactory.updateUploadPostRequest(id, key, "Paris, France", "blue+coat+%23winter",
                new ArrayList<>(Arrays.asList("1")), "0.0", "0.0", "token",
                "[{\"brand_name\":\"Meadow\",\"product_type_name\":\"Coat\",\"price\":\"60$\"}]", postId, 0, 0, 0, 0));
        assertEquals("1", shared.getString("response"));

        JSONObject feed = send(AlraniaPostRequestFactory.getPostsWithTypeRequest(id, 20, 1, key, "following", "token",
                "0.0", "0.0", null, 1, false));
        JSONObject newest = feed.getJSONArray("data").getJSONObject(0);
        assertEquals(postId, newest.getString("id"));
        assertEquals("blue+coat+%23winter", newest.getString("post_desc"));
        assertEquals("Casual", newest.getJSONArray("categories").getJSONObject(0).getString("name"));
        assertEquals("Meadow", newest.getJSONArray("tags").getJSONObject(0).getString("brand"));
        // The picture's address is image_base_path followed by the post's file name. Equal bytes
        // show that the server serves the upload exactly as sent.
        try (InputStream in = new URL(feed.getString("image_base_path") + newest.getString("post_file_name")).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }

        // The description was sent encoded, yet searching for #winter finds exactly one post.
        JSONArray hashtag = send(AlraniaPostRequestFactory.getPostsWithTagRequest(id, 20, 1, key, "token", "#winter")).getJSONArray("data");
        assertEquals(1, hashtag.length());
    }
}
