/*
 * Robolectric tests that call the two request factories and read back each request's URL and JSON
 * body without sending anything. A null return means the factory refused to build a request:
 * missing credentials, an unknown mode, page 0 and a save in the wrong state are all asserted to
 * give null. Tests that change the static BASE_URL rely on the @After to restore it, because the
 * field is shared across tests.
 */
package com.alrania.AlraniaNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the request builders: required arguments, left-out keys, URL and body. */
@RunWith(RobolectricTestRunner.class)
public class AlraniaRequestFactoryTest {

    /**
     * Captured when the test instance is created, before the test body changes it, so
     * restoreBaseUrl has the default to put back.
     */
    private final String defaultBaseUrl = AlraniaPostRequestFactory.BASE_URL;

    @After
    public void restoreBaseUrl() {
        AlraniaPostRequestFactory.BASE_URL = defaultBaseUrl;
    }

    private static JSONObject body(HttpPost post) throws Exception {
        // Reads the entity as a string and parses it; a body that isn't a JSON object fails the
        // test here.
        return new JSONObject(EntityUtils.toString(post.getEntity()));
    }

    private static ShoppingCartModel cartItem(String id, String price, String reason) {
        ShoppingCartModel item = new ShoppingCartModel();
        item.setProductID(id);
        item.setProduct_price(price);
        item.setReasonToRetrun(reason);
        return item;
    }

    @Test
    public void loginNeedsItsCredentialsLeavesOutANullLocaleAndReadsTheBaseUrlAtCallTime() throws Exception {
        // A null password or a null token gives null instead of a request.
        assertNull(AlraniaUserRequestFactory.getUserLoginRequest("anna", null, "token", "en"));
        assertNull(AlraniaUserRequestFactory.getUserLoginRequest("anna", "secret", null, "en"));

        // BASE_URL is set after the earlier calls; the URLs asserted below show that each builder
        // reads it when called.
        AlraniaPostRequestFactory.BASE_URL = "http://127.0.0.1:8080";
        HttpPost login = AlraniaUserRequestFactory.getUserLoginRequest("anna", "secret", "token", null);
        assertEquals("http://127.0.0.1:8080/WebServices25/login_normal", login.getURI().toString());
        JSONObject body = body(login);
        // A null locale leaves the key out rather than sending a JSON null.
        assertFalse(body.has("user_locale"));
        assertEquals("anna", body.getString("userName"));
        assertEquals("android", body.getString("device_type"));
        // The two factories send different build numbers: 85 for login here and 87 for reviews
        // below.
        assertEquals(85, body.getInt("android_build_number"));

        HttpPost reviews = AlraniaPostRequestFactory.getStylistReviews("7", "key", "9", 1, 10, null);
        assertEquals("http://127.0.0.1:8080/WebServices25/getStylistReviews", reviews.getURI().toString());
        assertFalse(body(reviews).has("device_token"));
        assertEquals(87, body(reviews).getInt("android_build_number"));
        // Page 0 is refused, while page 1 above builds.
        assertNull(AlraniaPostRequestFactory.getStylistReviews("7", "key", "9", 0, 10, null));
    }

    @Test
    public void followModeIsThePathAndOnlyFollowOrUnfollowIsBuilt() throws Exception {
        HttpPost unfollow = AlraniaUserRequestFactory.getFollowUserWithIdRequest("7", "key", "token", "8", "unfollow");
        // The mode becomes the last path segment, "unfollow" here.
        assertEquals(defaultBaseUrl + "/WebServices25/unfollow", unfollow.getURI().toString());
        assertEquals("8", body(unfollow).getString("follower_id"));
        assertNull(AlraniaUserRequestFactory.getFollowUserWithIdRequest("7", "key", "token", "8", "block"));
    }

    @Test
    public void cartRequestsCarryTheItemsTheirWay() throws Exception {
        ArrayList<ShoppingCartModel> kept = new ArrayList<>(Arrays.asList(cartItem("1", "19.99", null), cartItem("2", "5", null)));
        ArrayList<ShoppingCartModel> returned = new ArrayList<>(Arrays.asList(cartItem("3", "10", "4")));

        JSONObject checkout = body(AlraniaPostRequestFactory.checkoutCart("7", "key", kept, returned, "24,99", "token", "", 1));
        // The total "24,99" is sent as "2499", with the comma gone.
        assertEquals("2499", checkout.getString("amount"));
        // An empty promo code leaves the key out.
        assertFalse(checkout.has("promo_code"));
        JSONArray purchased = checkout.getJSONArray("purchased_items");
        assertEquals(2, purchased.length());
        assertEquals("19.99", purchased.getJSONObject(0).getString("purchase_price"));
        JSONObject back = checkout.getJSONArray("returned_items").getJSONObject(0);
        assertEquals("3", back.getString("item_id"));
        assertEquals("4", back.getString("return_reason"));
        // A null auth key gives null, even with items present.
        assertNull(AlraniaPostRequestFactory.checkoutCart("7", null, kept, returned, "1", "token", "", 0));

        // the cart is saved only while the session is in state 2
        assertNull(AlraniaPostRequestFactory.saveShoppingCart("7", "key", kept, "token", 3));
        JSONObject saved = body(AlraniaPostRequestFactory.saveShoppingCart("7", "key", kept, "token", 2));
        // Items keep their list order: index 1 is the second kept item, id "2".
        assertEquals("2", saved.getJSONArray("items").getJSONObject(1).getString("id"));
        // A null item list leaves "items" out instead of failing to build.
        assertFalse(body(AlraniaPostRequestFactory.saveShoppingCart("7", "key", null, "token", 2)).has("items"));
    }
}
