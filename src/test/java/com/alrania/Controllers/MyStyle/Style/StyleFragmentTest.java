/*
 * Walks ann from picking mia to a sent styling request, checking each gate the Style screen keeps
 * in turn: a description, a card, then an address. answer plays the user on a screen started for a
 * result: it checks which activity was started, runs it, lets the given action finish it, and
 * hands the result code and intent back to Main. Between tries the card is put on file through the
 * test backend and ann is signed in again, so the app sees the card.
 */
package com.alrania.Controllers.MyStyle.Style;

import static com.alrania.Controllers.MyStyle.MyStyleHost.click;
import static com.alrania.Controllers.MyStyle.MyStyleHost.find;
import static com.alrania.Controllers.MyStyle.MyStyleHost.me;
import static com.alrania.Controllers.MyStyle.MyStyleHost.row;
import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static com.alrania.Controllers.MyStyle.MyStyleHost.shown;
import static com.alrania.Controllers.MyStyle.MyStyleHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.alrania.Controllers.MyStyle.Address.AddressActivity;
import com.alrania.Controllers.MyStyle.InBetweenScreen.WaitingFragment;
import com.alrania.Controllers.MyStyle.MyStyleHost;
import com.alrania.Controllers.MyStyle.Payment.StripePayment;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.alrania.server.Cards;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Picking a stylist and requesting a styling session. */
@RunWith(RobolectricTestRunner.class)
public class StyleFragmentTest {

    private AlraniaTestServer server;

    @Before
    public void start() {
        server = MyStyleHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the screen that the Style screen started for a result, as the user does, and hands its result back. */
    private static Activity answer(Main main, Class<? extends Activity> expected, Consumer<Activity> user) {
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity screen = Start.followed(started);
        user.accept(screen);
        // The screen must finish itself after the user's action. If it never does, waitUntil
        // returns false and the test fails here.
        assertTrue(Start.waitUntil(screen::isFinishing));
        // Robolectric does not deliver activity results on its own, so the result is passed to
        // Main by hand, which is what lets the Style screen react to it.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void aSessionStartsOnceThereIsADescriptionACardAndAnAddress() {
        Main main = MyStyleHost.open();
        // Polling until the first row names mia means the stylists list has loaded.
        see("mia", () -> text(row(main, R.id.recyclerView, 0), R.id.userName));
        row(main, R.id.recyclerView, 0).performClick();
        see(main, StyleFragment.class);

        // Without a description, tapping style shows a toast and starts no other screen.
        click(main, R.id.style);
        assertEquals("Please give your stylist a little more info about what you're looking for.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) find(main, R.id.description)).setText("Work looks, size 8");
        click(main, R.id.style);
        // With no card on file, style opens the card screen. Closing it gives RESULT_CANCELED and
        // leaves ann on the Style screen.
        Activity card = answer(main, StripePayment.class, screen -> screen.findViewById(R.id.close).performClick());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
        assertTrue(shown(main) instanceof StyleFragment);

        // Cards.set changes only the backend, so signing in again reloads her user with the card.
        Cards.set(server, me().getUserId(), "4242");
        Start.signIn("ann", "ann-pass1");
        click(main, R.id.style);
        // With a card now on file, the next gate is the address form, filled and submitted as a
        // user would.
        answer(main, AddressActivity.class, form -> {
            ((EditText) form.findViewById(R.id.name)).setText("Ann Lee");
            ((EditText) form.findViewById(R.id.streetAddress)).setText("1 Main St");
            ((EditText) form.findViewById(R.id.city)).setText("Springfield");
            ((EditText) form.findViewById(R.id.zipCode)).setText("62701");
            ((Spinner) form.findViewById(R.id.spinner)).setSelection(12);
            form.findViewById(R.id.button).performClick();
        });

        // With a card and an address, the request is sent, the tab moves to Waiting and the
        // session state becomes 1.
        see(main, WaitingFragment.class);
        assertEquals("Your request was sent to mia", ShadowToast.getTextOfLatestToast());
        assertEquals(1, me().getStylingSession().getSessionState());
        see("mia is picking outfits for you", () -> text(shown(main).getView(), R.id.message));
    }
}
