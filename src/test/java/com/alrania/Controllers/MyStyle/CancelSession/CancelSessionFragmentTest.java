/*
 * Books a session with assigned outfits, opens the app, adds the look to the cart and cancels the
 * session from the Shop screen. The cancel screen refuses to go on without a reason. After a
 * reason is chosen and the confirm dialog is accepted, the app returns to Pick with an empty local
 * cart and a server session state of -1.
 */
package com.alrania.Controllers.MyStyle.CancelSession;

import static com.alrania.Controllers.MyStyle.MyStyleHost.ask;
import static com.alrania.Controllers.MyStyle.MyStyleHost.click;
import static com.alrania.Controllers.MyStyle.MyStyleHost.find;
import static com.alrania.Controllers.MyStyle.MyStyleHost.me;
import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static com.alrania.Controllers.MyStyle.MyStyleHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.MyStyleHost;
import com.alrania.Controllers.MyStyle.Pick.PickFragment;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.server.AlraniaTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cancelling a styling session from the Shop screen, with a reason. */
@RunWith(RobolectricTestRunner.class)
public class CancelSessionFragmentTest {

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
    public void aSessionCancelledWithAReasonShowsPickAgain() throws Exception {
        server.assignOutfits(MyStyleHost.book(server));
        Main main = MyStyleHost.open();
        // The buy button appears only after the session's outfits have loaded, so see polls for
        // it.
        see(View.VISIBLE, () -> find(main, R.id.buyLook).getVisibility());
        click(main, R.id.buyLook);
        // The look adds three items, and the cart count must show them before cancelling.
        see("3 Items", () -> MyStyleHost.text(main.getWindow().getDecorView(), R.id.cartNumbers));
        click(main, R.id.cancelSession);
        assertTrue(shown(main) instanceof CancelSessionFragment);

        click(main, R.id.ok);
        // Pressing OK with no reason chosen only raises this toast.
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());

        // The reasons are views inside the radio group's first child. Waiting until it holds four
        // means they are there before the second one is tapped.
        see(4, () -> ((ViewGroup) ((ViewGroup) find(main, R.id.radiogroup)).getChildAt(0)).getChildCount());
        ((ViewGroup) ((ViewGroup) find(main, R.id.radiogroup)).getChildAt(0)).getChildAt(1).performClick();
        click(main, R.id.ok);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        see(main, PickFragment.class);
        assertEquals(0, new ItemsDB(RuntimeEnvironment.getApplication()).getCount());
        // Asks the backend directly for the session state, which reads -1 after the cancellation.
        assertEquals(-1, ask(AlraniaPostRequestFactory.getSessionState(me().getAuthKey(), "t", me().getUserId()))
                .getJSONObject("styling_session").getInt("session_state"));
    }
}
