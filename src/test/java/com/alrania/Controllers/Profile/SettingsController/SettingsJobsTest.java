/*
 * Drives the Settings page reached from the profile's settings icon, against a local test backend
 * that each test starts and stops. Every test goes through settings(), which signs in and opens a
 * row counted from the end of the list. Those offsets depend on the order of ann's eight rows
 * checked in the first test, so 3 is privacy settings, 7 is social accounts and 1 is contact us.
 * The tests then check the switches, password change, social accounts and contact form through the
 * views, toasts and intents they produce.
 */
package com.alrania.Controllers.Profile.SettingsController;

import static com.alrania.Controllers.Profile.ProfileHost.answered;
import static com.alrania.Controllers.Profile.ProfileHost.row;
import static com.alrania.Controllers.Profile.ProfileHost.signedIn;
import static com.alrania.Controllers.Profile.ProfileHost.tap;
import static com.alrania.Controllers.Profile.ProfileHost.text;
import static com.alrania.Controllers.Profile.ProfileHost.top;
import static com.alrania.Start.quiet;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alrania.Controllers.MyStyle.Credits.CreditsFragment;
import com.alrania.Controllers.Profile.SettingsController.ContactUs.ContactUsFragment;
import com.alrania.Controllers.Profile.SettingsController.PersonalDetails.QuestionnareActivity;
import com.alrania.Controllers.Profile.SettingsController.SettingsItems.SocialSettings;
import com.alrania.Controllers.Profile.ProfileHost;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.Utils.WebViewActivity;
import com.alrania.server.AlraniaTestServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Settings, from the profile's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Test backend for the current test; setting it up again before each test keeps tests from
     * sharing server state.
     */
    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
        // The app's network calls need INTERNET granted in the Robolectric application, or they
        // cannot reach the local server.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Signed in, with Settings open; opens the row that ends the list at the given distance. */
    private static AppCompatActivity settings(String name, String password, int fromEnd) {
        // Every call signs in again, so calling settings() twice in one test reloads whatever the
        // server stored in between.
        AppCompatActivity main = signedIn(name, password, 4);
        tap(main.findViewById(R.id.action_settings));
        // With ann's 8 rows, fromEnd 3 taps row 8 - 3 = 5 (privacy settings), 7 taps row 1 (social
        // accounts) and 1 taps row 7 (contact us); 0 leaves the list open.
        if (fromEnd > 0) tap(row(list(main), list(main).getAdapter().getItemCount() - fromEnd));
        return main;
    }

    private static RecyclerView list(AppCompatActivity main) {
        // The list lives in whatever top() returns for the activity, so it is looked up again
        // after each navigation rather than kept.
        return top(main).findViewById(R.id.list);
    }

    @Test
    public void everyRowOpensItsScreenAndTheShopRowsShowForUsWomenAlone() {
        AppCompatActivity main = settings("ann", "ann-pass1", 0);
        // Classes are screens expected as an activity or a fragment; strings are page names
        // expected in the web view's URL.
        Object[] screens = {QuestionnareActivity.class, SocialSettings.class, "terms_conditions", "privacy", "help_center",
                PrivacySettingsFragment.class, "about_us", ContactUsFragment.class};
        assertEquals(screens.length, list(main).getAdapter().getItemCount());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        for (int i = 0; i < screens.length; i++) {
            row(list(main), i).performClick();
            // Lets posted work finish so the started intent or shown fragment is in place before
            // it is read.
            quiet();
            Intent started = shadowOf(main).getNextStartedActivity();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // For a page row such as "privacy", the URL must be the backend's base URL plus
            // "/pages/privacy".
            if (screens[i] instanceof String) {
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(server.baseUrl() + "/pages/" + screens[i], started.getStringExtra("URL"));
            } else if (started != null) {
                assertEquals(((Class<?>) screens[i]).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(screens[i], shown.getClass());
                // Pops the fragment so the next pass finds the settings list again.
                main.onBackPressed();
                quiet();
            }
        }

        // Saves answers for mia with gender and styling preference Female and location2 "yes";
        // with these, her list gains the five shop rows checked below.
        answered(Start.signIn("mia", "mia-pass1"), "{\"gender\":\"Female\",\"stylingPreference\":\"Female\",\"userSelection\":{\"location2\":\"yes\"}}");
        main = settings("mia", "mia-pass1", 0);
        List<String> titles = new ArrayList<>();
        // Collects the texts of the first five rows in order, so both the presence and the order
        // of the shop rows are checked.
        for (int i = 0; i < 5; i++) titles.addAll(Start.texts(row(list(main), i)));
        assertEquals(asList("Credits", "Your orders", "Shipping Address", "Payment Option", "Personal styling details"), titles);
        tap(row(list(main), 0));
        // The first shop row, Credits, opens as a fragment in android.R.id.content.
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CreditsFragment);
    }

    @Test
    public void privacyAndNotificationSwitchesHoldAfterARestart() {
        AppCompatActivity main = settings("ann", "ann-pass1", 3);
        CompoundButton priv = top(main).findViewById(R.id.privateSwitch), notify = top(main).findViewById(R.id.ivNotificationSwitch);
        // Defaults for a fresh account: the account is public and notifications are on.
        assertTrue(!priv.isChecked() && notify.isChecked());
        tap(priv);
        // The toast is matched by prefix, so anything the app adds after the message does not
        // break the test.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.privacy_settings_updated)));
        tap(notify);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notifications are off"));

        // Signing in and reopening the page reads the switches from what the server saved, not
        // from the old views.
        main = settings("ann", "ann-pass1", 3);
        assertTrue(((CompoundButton) top(main).findViewById(R.id.privateSwitch)).isChecked());
        assertFalse(((CompoundButton) top(main).findViewById(R.id.ivNotificationSwitch)).isChecked());
    }

    @Test
    public void changePasswordKeepsItsRules() {
        AppCompatActivity main = settings("ann", "ann-pass1", 3);
        View page = top(main);
        // The two new passwords differ, so the page sets an error on the confirm field.
        password(page, "ann-pass1", "ann-pass2", "ann-pass3");
        assertEquals(main.getString(R.string.provide_matching_password), String.valueOf(((EditText) page.findViewById(R.id.ed_confirm_password)).getError()));
        // Matching new passwords with a wrong old one are refused with the server's message.
        password(page, "wrong-pass", "ann-pass2", "ann-pass2");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The old password is not correct"));

        password(page, "ann-pass1", "ann-pass2", "ann-pass2");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your password was changed"));
        // After a successful change the old-password field is cleared.
        assertEquals("", text(page, R.id.ed_old_password));
        // The new password must work for a real sign-in against the backend.
        assertEquals("ann", Start.signIn("ann", "ann-pass2").getUserName());
    }

    /**
     * Fills the old, new and confirm fields and taps done; the caller reads the outcome from
     * errors or toasts.
     */
    private static void password(View page, String old, String first, String second) {
        ((EditText) page.findViewById(R.id.ed_old_password)).setText(old);
        ((EditText) page.findViewById(R.id.ed_change_password)).setText(first);
        ((EditText) page.findViewById(R.id.ed_confirm_password)).setText(second);
        tap(page.findViewById(R.id.btn_done));
    }

    @Test
    public void socialAccountsShowAndDisconnect() {
        // What a Facebook sign-in leaves; the sign-in itself can't be reached from this machine.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234567890", "10001", Collections.singletonList("public_profile"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), null, null));
        Profile.setCurrentProfile(new Profile("10001", "Ann", null, "Lee", "Ann Lee", null));
        AppCompatActivity main = settings("ann", "ann-pass1", 7);
        ListView list = top(main).findViewById(R.id.list);
        // The list builds its rows only when laid out, so laidOut() runs first; row 0 shows the
        // Facebook profile's name, while row 1's name stays hidden.
        assertEquals("Ann Lee", text(laidOut(list).getChildAt(0), R.id.txtUserName));
        assertFalse(list.getChildAt(1).findViewById(R.id.txtUserName).isShown());

        // Tapping a connected row disconnects it, clearing the SDK's current token.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(AccessToken.getCurrentAccessToken());
        // Laid out again, row 0 no longer shows a name.
        assertFalse(laidOut(list).getChildAt(0).findViewById(R.id.txtUserName).isShown());
        // Tapping the now disconnected row starts Facebook's login.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent signIn;
        while ((signIn = shadowOf(main).getNextStartedActivity()).getComponent() == null) ;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
    }

    private static ListView laidOut(ListView list) {
        // Exact 720 by 2000 specs give the list a fixed size, so measure and layout create its
        // child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    @Test
    public void contactUsSendsAReasonAndAMessageAndRefusesAnEmptyOne() {
        // fromEnd 1 opens the last row, the contact form.
        AppCompatActivity main = settings("ann", "ann-pass1", 1);
        // The reason dropdown offers five entries.
        assertEquals(5, ((Spinner) top(main).findViewById(R.id.dropdown)).getAdapter().getCount());
        int toasts = ShadowToast.shownToastCount();
        tap(top(main).findViewById(R.id.addReview));
        // An empty message adds no toast, so the toast count stays the same.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ContactUsFragment);

        // Row 7 is the contact row in ann's list, so this reopens the form before sending a real
        // message.
        tap(row(list(main), 7));
        ((Spinner) top(main).findViewById(R.id.dropdown)).setSelection(3);
        ((EditText) top(main).findViewById(R.id.description)).setText("Where is my order?");
        tap(top(main).findViewById(R.id.addReview));
        // The whole toast must match, not just a prefix.
        assertEquals("Thank you, your message was sent", ShadowToast.getTextOfLatestToast());
        assertFalse(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ContactUsFragment);
    }
}
