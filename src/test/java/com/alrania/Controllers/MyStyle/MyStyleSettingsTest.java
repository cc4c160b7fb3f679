/*
 * Drives the Settings rows in Main against the test backend. Before Main opens, ann already has
 * three things: a friend's sign-up credit, a delivered box, and a checkout that keeps two items
 * and returns the third. Each test gets a fresh backend with ann signed in from MyStyleHost.start,
 * and stops that backend afterwards.
 */
package com.alrania.Controllers.MyStyle;

import static com.alrania.Controllers.MyStyle.MyStyleHost.ask;
import static com.alrania.Controllers.MyStyle.MyStyleHost.me;
import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static com.alrania.Controllers.MyStyle.MyStyleHost.settingsRow;
import static com.alrania.Controllers.MyStyle.MyStyleHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Credits, order history and payment options, from Settings' rows. */
@RunWith(RobolectricTestRunner.class)
public class MyStyleSettingsTest {

    private AlraniaTestServer server;

    @Before
    public void start() {
        server = MyStyleHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void settingsShowTheCreditTheOrderedItemsAndTheCard() throws Exception {
        MyStyleHost.friendSignsUp();
        String id = MyStyleHost.deliveredBox(server);
        // box() gives rows 101, 102 and 103, and subList(2, 3) is the third row alone. It is
        // copied into its own list before remove(2) shortens kept, because a subList view fails
        // once its parent list changes structurally.
        ArrayList<ShoppingCartModel> kept = MyStyleHost.box(), returned = new ArrayList<>(kept.subList(2, 3));
        kept.remove(2);
        ask(AlraniaPostRequestFactory.checkoutCart(id, me().getAuthKey(), kept, returned, "80.00", "t", "", 0));
        Main main = MyStyleHost.open();

        settingsRow(main, 0);
        // The credit comes from the invite bonus of friendSignsUp. see polls because the screen
        // fills in only after the backend answers.
        see("$10.0", () -> text(main.getWindow().getDecorView(), R.id.credit));
        main.onBackPressed();

        settingsRow(main, 1);
        RecyclerView orders = main.getWindow().getDecorView().findViewById(R.id.recyclerView);
        see("Silk blouse", () -> text(MyStyleHost.row(orders, 1), R.id.itemName));
        // Two rows match the two kept items sent in checkoutCart.
        assertEquals(2, orders.getAdapter().getItemCount());
        main.onBackPressed();

        settingsRow(main, 3);
        // Payment Option starts another activity instead of a fragment, so the test follows the
        // started intent to reach that screen.
        Activity payment = Start.followed(shadowOf(main).getNextStartedActivity());
        // 4242 is the card that Cards.set put on file during the book step of deliveredBox.
        see("Card ending in 4242", () -> text(payment.getWindow().getDecorView(), R.id.card));
    }
}
