/*
 * Exercises the Shop screen once mia has assigned outfits. Each test boots a backend, books a
 * session, assigns outfits and only then opens Main, so the first load already shows the looks.
 * The tests tap looks and single items, then check two things: the cart counter in the action bar
 * and the row count in the local ItemsDB. Two tests sign ann out on the backend midway to see how
 * the screen treats requests the backend refuses.
 */
package com.alrania.Controllers.MyStyle.Shop;

import static com.alrania.Controllers.MyStyle.MyStyleHost.ask;
import static com.alrania.Controllers.MyStyle.MyStyleHost.click;
import static com.alrania.Controllers.MyStyle.MyStyleHost.find;
import static com.alrania.Controllers.MyStyle.MyStyleHost.me;
import static com.alrania.Controllers.MyStyle.MyStyleHost.row;
import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static com.alrania.Controllers.MyStyle.MyStyleHost.shown;
import static com.alrania.Controllers.MyStyle.MyStyleHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.ItemsDetailed.ItemsDetailedFragment;
import com.alrania.Controllers.MyStyle.MyStyleHost;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shopping the outfits that the stylist assigned (mia: "Monday meeting", then "Evening out"). */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    private AlraniaTestServer server;
    private Main main;

    @Before
    public void start() throws Exception {
        server = MyStyleHost.start();
        // book returns the user id of the session, which assignOutfits needs.
        server.assignOutfits(MyStyleHost.book(server));
        main = MyStyleHost.open();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String cart() {
        // The cart counter lives in the Main action bar, not in the shown fragment, so it is read
        // from the window's decor view.
        return text(main.getWindow().getDecorView(), R.id.cartNumbers);
    }

    private ViewPager banner() {
        // The pager that pages through the outfits is the first child of the banner view.
        return (ViewPager) ((ViewGroup) find(main, R.id.view_pager)).getChildAt(0);
    }

    @Test
    public void theLooksShowTheirItemsAndDetailsAndGoToTheCart() {
        // Polling until the second item row shows its price means the outfit data has arrived.
        see("$40.00", () -> text(row(main, R.id.recyclerView, 1), R.id.price));
        // One banner page per assigned outfit.
        assertEquals(2, banner().getAdapter().getCount());
        assertEquals("$150.00", text(shown(main).getView(), R.id.price));
        assertEquals("Monday meeting", text(shown(main).getView(), R.id.description));

        // Tapping an item's image opens its details screen over the shop.
        row(main, R.id.recyclerView, 1).findViewById(R.id.outlookImage).performClick();
        see("Silk blouse", () -> text(shown(main).getView(), R.id.itemName));
        assertTrue(shown(main) instanceof ItemsDetailedFragment);
        assertEquals("Washable silk, relaxed fit.", text(shown(main).getView(), R.id.description).trim());
        // buyLook on the details screen adds only that item, so the count becomes 1.
        click(main, R.id.buyLook);
        see("1 Items", this::cart);

        main.onBackPressed();
        // Back on the shop, buyLook buys the whole look. The counter then shows 3, not 4, so the
        // blouse already in the cart is not counted twice, and the button hides.
        click(main, R.id.buyLook);
        see("3 Items", this::cart);
        assertEquals(View.INVISIBLE, find(main, R.id.buyLook).getVisibility());
        assertEquals(3, new ItemsDB(RuntimeEnvironment.getApplication()).getCount());
    }

    /** When the backend refuses a look, the item she had already put in the cart stays there. */
    @Test
    public void aRefusedLookKeepsTheItemAlreadyInTheCart() {
        // A visible button means the look has loaded and can be bought.
        see(View.VISIBLE, () -> find(main, R.id.buyLook).getVisibility());
        row(main, R.id.recyclerView, 1).findViewById(R.id.buyLook).performClick();
        see("1 Items", this::cart);
        ask(AlraniaUserRequestFactory.logOutUser(me().getUserId(), me().getAuthKey()));

        // The look is now refused by the backend, so the one item already stored must still be the
        // only one afterwards.
        click(main, R.id.buyLook);
        Start.quiet();
        assertEquals(1, new ItemsDB(RuntimeEnvironment.getApplication()).getCount());
    }

    /** When the backend refuses a look's details, the loading spinner goes away instead of blocking the screen. */
    @Test
    public void aRefusedLookLeavesNoSpinnerOverTheScreen() {
        see("$40.00", () -> text(row(main, R.id.recyclerView, 1), R.id.price));
        ask(AlraniaUserRequestFactory.logOutUser(me().getUserId(), me().getAuthKey()));

        // The details request goes out after the sign-out, so the backend refuses it.
        row(main, R.id.recyclerView, 1).findViewById(R.id.outlookImage).performClick();
        see(main, ItemsDetailedFragment.class);
        Start.settle();
        // The latest dialog is the loading spinner, and its window must no longer be showing.
        assertFalse("spinner still over the screen", ShadowDialog.getLatestDialog().getWindow().getDecorView().isShown());
    }

    @Test
    public void theCartLimitIsKeptWithTheAppsMessage() {
        see(View.VISIBLE, () -> find(main, R.id.buyLook).getVisibility());
        click(main, R.id.buyLook);
        see("3 Items", this::cart);
        // Moving the banner to the second page makes buyLook act on the Evening out look.
        banner().setCurrentItem(1);
        assertEquals("Evening out", text(shown(main).getView(), R.id.description));

        // Adding a whole second look to three items would pass the limit, so the app refuses with
        // a toast and the count stays at 3.
        click(main, R.id.buyLook);
        assertEquals("Please pick between 3 and 5 items", ShadowToast.getTextOfLatestToast());
        assertEquals("3 Items", cart());

        // Single items can still be added one at a time, reaching 4 and then 5 Items, the top of
        // the allowed range.
        for (int item = 0; item < 2; item++) {
            row(main, R.id.recyclerView, item).findViewById(R.id.buyLook).performClick();
            see((3 + item + 1) + " Items", this::cart);
        }
        // The toast is reset so the next assertion reads a new message rather than the earlier
        // identical one.
        ShadowToast.reset();
        row(main, R.id.recyclerView, 2).findViewById(R.id.buyLook).performClick();
        assertEquals("Please pick between 3 and 5 items", ShadowToast.getTextOfLatestToast());
        // The sixth item was refused, so the database keeps five.
        assertEquals(5, new ItemsDB(RuntimeEnvironment.getApplication()).getCount());
    }
}
