/*
 * Walks one styling session through the app's request builders while the test server plays the
 * stylist and the carrier. Along the way it checks that session_state climbs step by step from 1
 * to 5 and that checkout totals follow the kept items. setUp starts a server, redirects the static
 * BASE_URL and signs in as the seeded user ann, keeping her id and key for every later request.
 * deliveredBox is the shared path: booking, card, outfits, cart, shipping and delivery, each
 * asserted through state(). Requests go through BackendJobsTest.send, so each reply has arrived
 * before the next step begins.
 */
package com.alrania.AlraniaNetwork;

import static com.alrania.AlraniaNetwork.BackendJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.server.AlraniaTestServer;
import com.alrania.server.Cards;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A styling session through the app's request builders, with the replacement backend's other side acting. */
@RunWith(RobolectricTestRunner.class)
public class StylingJobsTest {

    private AlraniaTestServer server;
    /**
     * id and key come from the sign-in in setUp and go into every request. defaultBaseUrl holds
     * the address that tearDown restores.
     */
    private String defaultBaseUrl, id, key;

    @Before
    public void signInToTheServer() throws Exception {
        server = AlraniaTestServer.start();
        defaultBaseUrl = AlraniaPostRequestFactory.BASE_URL;
        AlraniaPostRequestFactory.BASE_URL = server.baseUrl();
        JSONObject me = send(AlraniaUserRequestFactory.getUserLoginRequest("ann", "ann-pass1", "token", null));
        id = me.getString("user_id");
        key = me.getString("auth_key");
    }

    @After
    public void stopTheServer() {
        AlraniaPostRequestFactory.BASE_URL = defaultBaseUrl;
        server.stop();
    }

    private int state() throws Exception {
        // Reads session_state from the styling_session object of a fresh getSessionState reply, so
        // each call reflects the server's current step.
        return send(AlraniaPostRequestFactory.getSessionState(key, "token", id)).getJSONObject("styling_session").getInt("session_state");
    }

    /** Books a stylist, shops the first outfit and ships it; returns the delivered items as the app's cart rows. */
    private ArrayList<ShoppingCartModel> deliveredBox() throws Exception {
        JSONArray stylists = send(AlraniaPostRequestFactory.getStylists(id, key, "token")).getJSONArray("data");
        String stylist = stylists.getJSONObject(0).getString("user_id");
        // Booking the same stylist answers -2 until Cards.set has run for this user. The identical
        // call afterwards answers 1 and the session enters state 1.
        assertEquals("-2", send(AlraniaPostRequestFactory.createStylingSession(id, key, "work+looks", stylist, "token")).getString("response"));
        Cards.set(server, id, "4242");
        assertEquals("1", send(AlraniaPostRequestFactory.createStylingSession(id, key, "work+looks", stylist, "token")).getString("response"));
        assertEquals(1, state());

        // assignOutfits acts as the stylist on the server's side; it moves the session to state 2
        // and fills the outfits read next.
        assertTrue(server.assignOutfits(id));
        assertEquals(2, state());
        JSONArray items = send(AlraniaPostRequestFactory.getStylingSession(id, key, "token")).getJSONArray("data").getJSONObject(0).getJSONArray("items");
        ArrayList<ShoppingCartModel> cart = new ArrayList<>();
        // Each cart row carries only the item's id and price, which is all that saveShoppingCart
        // and the checkout calls are given here.
        for (int i = 0; i < items.length(); i++) {
            ShoppingCartModel row = new ShoppingCartModel();
            row.setProductID(items.getJSONObject(i).getString("id"));
            row.setProduct_price(items.getJSONObject(i).getString("price"));
            cart.add(row);
        }
        assertEquals("1", send(AlraniaPostRequestFactory.saveShoppingCart(id, key, cart, "token", 2)).getString("response"));
        assertEquals("1", send(AlraniaPostRequestFactory.shipIt(id, key, "token")).getString("response"));
        assertEquals(3, state());

        // deliver acts as the carrier, moving the session to state 4. After that, the items to be
        // shipped are one per cart row.
        assertTrue(server.deliver(id));
        assertEquals(4, state());
        assertEquals(cart.size(), send(AlraniaPostRequestFactory.getItemsToBeShipped(id, key, "token")).getJSONArray("data").length());
        return cart;
    }

    @Test
    public void aStylingSessionGoesFromBookingToAnOrderAsTheStylistAndTheCarrierAct() throws Exception {
        ArrayList<ShoppingCartModel> box = deliveredBox();
        ArrayList<ShoppingCartModel> kept = new ArrayList<>(box.subList(0, 2)), returned = new ArrayList<>(box.subList(2, 3));
        returned.get(0).setReasonToRetrun("11");

        // The "80.00" sent matches the total getCheckoutData gives for keeping the first two and
        // returning the third. Checkout moves the session to state 5 and yields one order per kept
        // item, listed in the order kept.
        assertEquals("1", send(AlraniaPostRequestFactory.checkoutCart(id, key, kept, returned, "80.00", "token", null, 0)).getString("response"));
        assertEquals(5, state());
        JSONArray orders = send(AlraniaPostRequestFactory.getOrdersHistory(id, key, "token")).getJSONArray("data");
        assertEquals(2, orders.length());
        assertEquals(kept.get(0).getProductID(), orders.getJSONObject(0).getString("id"));
    }

    @Test
    public void checkoutTotalsFollowTheKeptItemsTheDiscountAndTheCredits() throws Exception {
        // Nora signs up with ann's invite code so that the credited checkout further down has a
        // referral behind it.
        String invite = send(AlraniaUserRequestFactory.getUserLoginRequest("ann", "ann-pass1", "token", null)).getString("invite_code");
        send(AlraniaUserRequestFactory.getSignUpRequest("User", "Nora", "Vale", "nora", "nora@example.com", "s3cret", invite, "",
                "token-1", null, null, null, 0, 0, null));
        ArrayList<ShoppingCartModel> box = deliveredBox();
        ArrayList<ShoppingCartModel> two = new ArrayList<>(box.subList(0, 2)), third = new ArrayList<>(box.subList(2, 3));

        // 60 + 40 + 50 kept: 20% off for keeping 3, less the $20 styling fee paid; then the $10 referral credit
        assertEquals("$100.00", send(AlraniaPostRequestFactory.getCheckoutData(id, key, "token", box, new ArrayList<>(), 0)).getString("total_amount"));
        // Keeping two and returning one: 60 + 40 = 100 with no 20% off, since fewer than three are
        // kept. Less the $20 fee, that gives $80.00.
        assertEquals("$80.00", send(AlraniaPostRequestFactory.getCheckoutData(id, key, "token", two, third, 0)).getString("total_amount"));
        // A last argument of 1 applies the credit: $100.00 for the full box becomes $90.00. The
        // fourth row of the checkout list shows the -$10.00.
        JSONObject credited = send(AlraniaPostRequestFactory.getCheckoutData(id, key, "token", box, new ArrayList<>(), 1));
        assertEquals("$90.00", credited.getString("total_amount"));
        assertEquals("-$10.00", credited.getJSONArray("checkout").getJSONObject(3).getString("value"));
    }
}
