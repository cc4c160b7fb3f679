/*
 * Checks that the My Style content follows the session state held by the backend. Each step moves
 * the session with a direct request or a server call. reselect then switches tabs so Main asks
 * again, and waits for a fragment different from the one shown before. The second test signs ann
 * out on the backend before Main launches, and expects the app to drop its user and start the
 * sign-in screen.
 */
package com.alrania.Controllers.MyStyle;

import static com.alrania.Controllers.MyStyle.MyStyleHost.ask;
import static com.alrania.Controllers.MyStyle.MyStyleHost.me;
import static com.alrania.Controllers.MyStyle.MyStyleHost.reselect;
import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.Controllers.MyStyle.CheckOutScreen.CheckOutFragment;
import com.alrania.Controllers.MyStyle.InBetweenScreen.WaitingFragment;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.Controllers.MyStyle.Pick.PickFragment;
import com.alrania.Controllers.MyStyle.Shop.ShopFragment;
import com.alrania.Controllers.MyStyle.TrackingFragment.TrackingFragment;
import com.alrania.LoginAndSignUpController.LoginAndRegister;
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

/** The My Style tab shows the screen of the session state, as the backend holds it. */
@RunWith(RobolectricTestRunner.class)
public class MyStyleTabTest {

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
    public void theTabFollowsTheSessionFromPickToCheckOutAndBack() throws Exception {
        Main main = MyStyleHost.open();
        see(main, PickFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.actionBarLogo).getVisibility());

        // book puts a card on file and creates the session with mia, which the tab shows as
        // waiting.
        String id = MyStyleHost.book(server);
        reselect(main, WaitingFragment.class);

        server.assignOutfits(id);
        reselect(main, ShopFragment.class);
        // The cart bar is visible while shopping and gone once the box is shipped.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cartLayout).getVisibility());

        // The three rows of mia's first outfit are saved and shipped straight through requests,
        // not through the screen.
        ArrayList<ShoppingCartModel> box = MyStyleHost.box();
        ask(AlraniaPostRequestFactory.saveShoppingCart(id, me().getAuthKey(), box, "t", 2));
        ask(AlraniaPostRequestFactory.shipIt(id, me().getAuthKey(), "t"));
        reselect(main, TrackingFragment.class);
        assertEquals(View.GONE, main.findViewById(R.id.cartLayout).getVisibility());

        server.deliver(id);
        reselect(main, CheckOutFragment.class);

        // Checkout keeps all three items, returns none and sends "0" as the amount. The tab then
        // goes back to Pick for a new session.
        ask(AlraniaPostRequestFactory.checkoutCart(id, me().getAuthKey(), box, new ArrayList<>(), "0", "t", "", 0));
        reselect(main, PickFragment.class);
    }

    @Test
    public void aUserSignedOutElsewhereGetsTheSignInScreen() {
        // The sign-out is sent straight to the backend before Main is launched, so the app learns
        // of it only through its own requests.
        ask(AlraniaUserRequestFactory.logOutUser(me().getUserId(), me().getAuthKey()));

        Activity main = Start.launch(Main.class, null);

        // see waits until the app has cleared its user. settle then lets the pending start of the
        // sign-in screen happen before the started intent is read.
        MyStyleHost.see(null, () -> AlraniaApplication.getInstance().getUser());
        Start.settle();
        assertEquals(LoginAndRegister.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
