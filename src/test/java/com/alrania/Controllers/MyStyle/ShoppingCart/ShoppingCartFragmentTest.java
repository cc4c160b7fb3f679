/*
 * Covers the cart between choosing items and shipping. Each test reaches the Shop screen with
 * assigned outfits, fills the cart through the shop buttons and opens the cart from the Main cart
 * icon. The state helper asks the backend directly for the session state, so each test checks both
 * the screen and the stored session.
 */
package com.alrania.Controllers.MyStyle.ShoppingCart;

import static com.alrania.Controllers.MyStyle.MyStyleHost.ask;
import static com.alrania.Controllers.MyStyle.MyStyleHost.click;
import static com.alrania.Controllers.MyStyle.MyStyleHost.me;
import static com.alrania.Controllers.MyStyle.MyStyleHost.find;
import static com.alrania.Controllers.MyStyle.MyStyleHost.row;
import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static com.alrania.Controllers.MyStyle.MyStyleHost.shown;
import static com.alrania.Controllers.MyStyle.MyStyleHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.Controllers.MyStyle.MyStyleHost;
import com.alrania.Controllers.MyStyle.TrackingFragment.TrackingFragment;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.server.AlraniaTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cart of the outfits' items, its receipt, and shipping the box. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {

    private AlraniaTestServer server;
    private Main main;

    @Before
    public void start() throws Exception {
        server = MyStyleHost.start();
        server.assignOutfits(MyStyleHost.book(server));
        main = MyStyleHost.open();
    }

    @After
    public void stop() {
        server.stop();
    }

    private int state() throws Exception {
        // Reads styling_session.session_state from the backend's answer. The tests expect 2 while
        // the cart is still open and 3 once the box ships.
        return ask(AlraniaPostRequestFactory.getSessionState(me().getAuthKey(), "t", me().getUserId())).getJSONObject("styling_session").getInt("session_state");
    }

    private View cartRow(int position) {
        return row(main, R.id.cartList, position);
    }

    private String cart() {
        return text(main.getWindow().getDecorView(), R.id.cartNumbers);
    }

    private String total() {
        return text(shown(main).getView(), R.id.orderTotal);
    }

    /**
     * Buys one item of the current outfit by its row position, then waits for the counter to show
     * the given count.
     */
    private void buy(int item, String count) {
        row(main, R.id.recyclerView, item).findViewById(R.id.buyLook).performClick();
        see(count, this::cart);
    }

    @Test
    public void theCartShowsItsReceiptLosesARemovedItemAndShipsTheBox() throws Exception {
        see(View.VISIBLE, () -> find(main, R.id.buyLook).getVisibility());
        click(main, R.id.buyLook);
        see("3 Items", this::cart);
        ((ViewPager) ((ViewGroup) find(main, R.id.view_pager)).getChildAt(0)).setCurrentItem(1);
        buy(0, "4 Items");
        main.findViewById(R.id.cartImage).performClick();

        // The receipt's first line and the order total differ. Removing the blazer takes 48.00 off
        // the total: $171.20 minus $48.00 gives $123.20.
        see("$171.20", this::total);
        assertEquals("Navy blazer", text(cartRow(0), R.id.itemName));
        assertEquals("Wrap dress", text(cartRow(3), R.id.itemName));
        assertEquals("$239.00", text(row(main, R.id.orderReceipt, 0), R.id.value));

        // Removing a row moves the next item to the top and lowers the cart counter from 4 to 3.
        cartRow(0).findViewById(R.id.remove).performClick();
        see("$123.20", this::total);
        assertEquals("Silk blouse", text(cartRow(0), R.id.itemName));
        assertEquals("3 Items", cart());

        // Three items are within the 3 to 5 range, so checkout ships the box and the screen turns
        // to tracking.
        click(main, R.id.checkOut);
        see(main, TrackingFragment.class);
        see("Wrap dress", () -> text(row(main, R.id.recyclerView, 2), R.id.itemName));
        assertEquals("Your box is on its way", text(shown(main).getView(), R.id.message));
        // Shipped rows hide their remove button.
        assertEquals(View.GONE, row(main, R.id.recyclerView, 2).findViewById(R.id.remove).getVisibility());
        // The backend now holds the shipped state.
        assertEquals(3, state());
    }

    @Test
    public void aBoxBelowTheAllowedCountStaysInTheCart() throws Exception {
        // The price showing means the outfit has loaded and its buttons can be used.
        see("$60.00", () -> text(row(main, R.id.recyclerView, 0), R.id.price));
        buy(0, "1 Items");
        buy(1, "2 Items");
        main.findViewById(R.id.cartImage).performClick();
        see("$80.00", this::total);

        // Two items are below the minimum of three, so checkout shows the limit message, stays on
        // the cart and leaves the backend state at 2.
        click(main, R.id.checkOut);
        assertEquals("Please pick between 3 and 5 items", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof ShoppingCartFragment);
        assertEquals(2, state());
    }
}
