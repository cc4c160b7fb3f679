/*
 * Runs checkout on a delivered box of three items. Each test waits for the CheckOutFragment cart,
 * then marks items, reviews, moves to order completion, and applies a promo code or credit. It
 * checks both the shown total and the total the backend stores in cents. review types text and
 * waits for the thank-you toast, completeOrder moves on and waits for a given total, promo enters
 * and submits a code, and thanks reads the first alert dialog's message.
 */
package com.alrania.Controllers.MyStyle.CheckOutScreen;

import static com.alrania.Controllers.MyStyle.MyStyleHost.click;
import static com.alrania.Controllers.MyStyle.MyStyleHost.find;
import static com.alrania.Controllers.MyStyle.MyStyleHost.row;
import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static com.alrania.Controllers.MyStyle.MyStyleHost.shown;
import static com.alrania.Controllers.MyStyle.MyStyleHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrania.Controllers.MyStyle.CompleteOrder.CompleteOrderFragment;
import com.alrania.Controllers.MyStyle.MyStyleHost;
import com.alrania.Controllers.MyStyle.Pick.PickFragment;
import com.alrania.Controllers.MyStyle.Reviews.ReviewItems;
import com.alrania.Controllers.MyStyle.Reviews.ReviewSession;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.server.AlraniaTestServer;
import com.alrania.server.Orders;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checking out a delivered box (Navy blazer $60, Silk blouse $40, Slim trousers $50): keep or return, reviews, promo codes, credit. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

    private AlraniaTestServer server;

    @Before
    public void start() {
        server = MyStyleHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Main deliveredAndOpen() throws Exception {
        MyStyleHost.deliveredBox(server);
        Main main = MyStyleHost.open();
        see(main, CheckOutFragment.class);
        // Waiting until the third row reads Slim trousers means the cart rows are bound before a
        // test touches them.
        see("Slim trousers", () -> text(row(main, R.id.cartList, 2), R.id.itemName));
        return main;
    }

    private static void review(Main main, String words) {
        // Resetting toasts makes see wait for this review's thank-you, not one left over from an
        // earlier review.
        ShadowToast.reset();
        ((EditText) find(main, R.id.description)).setText(words);
        click(main, R.id.addReview);
        see("Thank you for your review", ShadowToast::getTextOfLatestToast);
    }

    private static String total(Main main) {
        return text(shown(main).getView(), R.id.orderTotal);
    }

    private static void completeOrder(Main main, String total) {
        click(main, R.id.checkOut);
        see(total, () -> total(main));
    }

    private static void promo(Main main, String code) {
        ((EditText) find(main, R.id.promoCode)).setText(code);
        click(main, R.id.check_promo_button);
    }

    private static String thanks() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog)
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        return null;
    }

    @Test
    public void keptAndReturnedItemsAreReviewedAndTheOrderCompletesWithAPercentPromo() throws Exception {
        Main main = deliveredAndOpen();
        View trousers = row(main, R.id.cartList, 2);
        ((CompoundButton) trousers.findViewById(R.id.switch1)).setChecked(true);
        assertEquals(View.VISIBLE, trousers.findViewById(R.id.returnItem).getVisibility());
        assertEquals(View.INVISIBLE, trousers.findViewById(R.id.keepItem).getVisibility());

        trousers.findViewById(R.id.reviewItem).performClick();
        see("Slim trousers", () -> text(shown(main).getView(), R.id.username));
        ((Spinner) find(main, R.id.dropdown)).setSelection(1);
        review(main, "Too long for me");

        row(main, R.id.cartList, 0).findViewById(R.id.reviewItem).performClick();
        see("Navy blazer", () -> text(shown(main).getView(), R.id.username));
        // A kept item's review has no reason dropdown.
        assertEquals(View.GONE, find(main, R.id.dropdown).getVisibility());
        review(main, "Fits well");

        click(main, R.id.feedBack);
        assertTrue(shown(main) instanceof ReviewSession);
        // The session review has no return reason either.
        assertEquals(View.GONE, find(main, R.id.reasonToReturn).getVisibility());
        review(main, "Great picks");

        // With the trousers returned, the total reads $80.00 for two kept items and one returned
        // item.
        completeOrder(main, "$80.00");
        assertEquals("Keeping 2 Items", text(shown(main).getView(), R.id.keepItems));
        assertEquals("Returning 1 Items", text(shown(main).getView(), R.id.returnItems));
        promo(main, "SPRING15");
        // SPRING15 is a percent code: $80.00 less 15% is $68.00.
        see("$68.00", () -> total(main));

        click(main, R.id.checkOut);
        see(main, PickFragment.class);
        assertEquals("Thank you for trying Alrania.", thanks());
        JSONObject order = Orders.latest(server);
        // The backend stores the total in cents, so $68.00 is 6800.
        assertEquals(6800, order.getLong("total"));
        assertEquals("12", order.getJSONArray("returned").getJSONObject(0).getString("return_reason"));
    }

    @Test
    public void anAmountPromoLowersTheTotalOnceAValidCodeIsGiven() throws Exception {
        Main main = deliveredAndOpen();
        completeOrder(main, "$100.00");

        click(main, R.id.apply_credit_balance);
        // Without invited friends there is no credit to apply, only this toast.
        assertEquals("You don't have enough credit", ShadowToast.getTextOfLatestToast());
        promo(main, "SUMMER99");
        // An unknown code shows up as an error on the promo field rather than a toast.
        see("Invalid promo code", () -> ((TextInputLayout) find(main, R.id.promo_code_id)).getError());
        promo(main, "WELCOME10");
        // WELCOME10 takes off a fixed amount: $100.00 less $10 is $90.00.
        see("$90.00", () -> total(main));

        click(main, R.id.checkOut);
        see(main, PickFragment.class);
        assertEquals(9000, Orders.latest(server).getLong("total"));
    }

    @Test
    public void creditFromAnInvitedFriendIsTakenOffTheTotal() throws Exception {
        // The friend's sign-up gives ten dollars of credit. The receipt's fourth row lists it as
        // -$10.00, and the total drops from $100.00 to $90.00.
        MyStyleHost.friendSignsUp();
        Main main = deliveredAndOpen();
        completeOrder(main, "$100.00");
        click(main, R.id.apply_credit_balance);

        see("$90.00", () -> total(main));
        assertEquals("-$10.00", text(row(main, R.id.orderReceipt, 3), R.id.value));
        click(main, R.id.checkOut);
        see(main, PickFragment.class);
        assertEquals(9000, Orders.latest(server).getLong("total"));
    }
}
