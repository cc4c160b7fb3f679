/*
 * Checks what the launcher opens at start: without a stored user, launch follows Main on to the
 * sign-in screen; once signIn has stored a user, Main itself stays open with its tabs and toolbar.
 * Each test gets its own backend.
 */
package com.alrania.MainController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alrania.LoginAndSignUpController.LoginAndRegister;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher, Main, as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void aNewInstallShowsTheSignInScreen() {
        Activity shown = Start.launch(Main.class, null);

        assertTrue(shown instanceof LoginAndRegister);
        // Texts include hints and button labels, so the sign-in screen is recognized by this link
        // text.
        assertTrue(Start.texts(shown.getWindow().getDecorView()).contains("Forgot your password?"));
    }

    @Test
    public void aStoredUserOpensMainWithItsTabs() {
        Start.signIn("ann", "ann-pass1");

        Activity shown = Start.launch(Main.class, null);
        // Lets the requests Main sends on opening come back first, so the tabs and toolbar are
        // checked once their data has arrived.
        Start.settle();

        assertTrue(shown instanceof Main);
        AHBottomNavigation tabs = shown.findViewById(R.id.bottom_navigation);
        assertEquals(5, tabs.getItemsCount());
        assertTrue(shown.findViewById(R.id.toolbar).isShown());
    }
}
