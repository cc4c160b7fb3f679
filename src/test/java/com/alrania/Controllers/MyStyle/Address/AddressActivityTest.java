/*
 * Checks the shipping-address form started from Settings row 2. A first save with a state and a
 * ZIP+4 code finishes with RESULT_OK, and the values are filled back in when the form opens again.
 * An empty name or a short zip shows a field error and keeps the form open. addressFromSettings
 * checks the started intent's flag extra and starts that activity; fill types every field but the
 * state and presses the button.
 */
package com.alrania.Controllers.MyStyle.Address;

import static com.alrania.Controllers.MyStyle.MyStyleHost.see;
import static com.alrania.Controllers.MyStyle.MyStyleHost.settingsRow;
import static com.alrania.Controllers.MyStyle.MyStyleHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowToast;

/** The shipping address, entered from Settings' row and shown there again. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    private AlraniaTestServer server;
    private Main main;

    @Before
    public void start() {
        server = MyStyleHost.start();
        main = MyStyleHost.open();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Activity addressFromSettings() {
        settingsRow(main, 2);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The row starts the form with the boolean extra flag set to true. A missing extra reads
        // as false and fails here.
        assertTrue(started.getBooleanExtra("flag", false));
        return Start.followed(started);
    }

    private static void fill(Activity form, String name, String zip) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.streetAddress)).setText("1 Main St");
        ((EditText) form.findViewById(R.id.city)).setText("Springfield");
        ((EditText) form.findViewById(R.id.zipCode)).setText(zip);
        form.findViewById(R.id.button).performClick();
    }

    @Test
    public void theSavedAddressComesBackInSettings() {
        Activity form = addressFromSettings();
        // With no saved address, the form says so in a toast and offers Update my address.
        see("You have no shipping address yet", ShadowToast::getTextOfLatestToast);
        assertEquals("Update my address", text(form.getWindow().getDecorView(), R.id.button));
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(12);
        fill(form, "Ann Lee", "62701-1234");
        // Saving goes through the backend, so the test waits for the form to finish rather than
        // checking right away.
        assertTrue(Start.waitUntil(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        Activity again = addressFromSettings();
        see("Ann Lee", () -> text(again.getWindow().getDecorView(), R.id.name));
        assertEquals("62701-1234", text(again.getWindow().getDecorView(), R.id.zipCode));
        assertEquals("Idaho", ((Spinner) again.findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    public void anEmptyFieldOrABadZipCodeKeepsTheForm() {
        Activity form = addressFromSettings();
        // A five-digit zip passes, so the only error is the one for the empty name.
        fill(form, "", "62701");
        assertEquals("Please Insert your name", ((TextInputLayout) form.findViewById(R.id.textInputName)).getError());

        // A four-digit zip fails, and the form stays open after both attempts.
        fill(form, "Ann Lee", "6270");
        assertEquals("Insert a Valid Zip Code", ((TextInputLayout) form.findViewById(R.id.textInputZipCode)).getError());
        assertFalse(form.isFinishing());
    }
}
