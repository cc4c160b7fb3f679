/*
 * Runs sign-up, sign-in and password recovery through the real sign-in screen against the test
 * backend. Each test launches Main with nobody signed in, which puts it on that screen. The tests
 * fill fields, tap buttons or link spans, and wait for the screen to finish or a toast to appear.
 * The activity the screen started is then followed to check the landing screen and the signed-in
 * user.
 */
package com.alrania.LoginAndSignUpController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.MainController.Main;
import com.alrania.MainController.SplashScreens.NewUserSplashScreen;
import com.alrania.MainController.SplashScreens.OldUserSplashScreen;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.Utils.WebViewActivity;
import com.alrania.server.AlraniaTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, sign-in and password recovery on the sign-in screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndSignUpTest {

    private AlraniaTestServer server;
    /**
     * The screen under test; other helpers look up views in it.
     */
    private Activity signIn;

    @Before
    public void openTheSignInScreen() {
        server = Start.backend();
        // A null intent launches Main as from the launcher; with nobody signed in, views are then
        // read from the sign-in screen.
        signIn = Start.launch(Main.class, null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private void tapLink(int textViewId, String words) {
        TextView text = signIn.findViewById(textViewId);
        Spanned spanned = (Spanned) text.getText();
        // The link is found by its words, and the click goes to the span on their first character;
        // if the words are absent, getSpans finds no span and the [0] access throws.
        int at = spanned.toString().indexOf(words);
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        // Lets the fragment change started by the link finish before fields are typed.
        Start.settle();
    }

    private void type(int id, String text) {
        ((EditText) signIn.findViewById(id)).setText(text);
    }

    /** The activity that the screen started, opened as Android would. */
    private Activity next() {
        // Takes the intent the screen last started and opens it as an activity, so the test can
        // check where sign-in led.
        return Start.followed(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNewUserSignsUpWithEmailAndLandsInMainBehindTheNewUserSplash() {
        tapLink(R.id.tvCreateAccount, "Sign up here");
        type(R.id.username, "nora");
        type(R.id.firstname, "Nora");
        type(R.id.lastname, "Vale");
        type(R.id.email, "nora@example.com");
        type(R.id.password, "s3cret1");
        type(R.id.referralcode, "ANN4");
        signIn.findViewById(R.id.signup).performClick();
        // Sign-up ends when the sign-in screen finishes; only after that has Main been started.
        Start.waitUntil(() -> signIn.isFinishing());

        Activity main = next();
        // Lets Main attach its splash fragment before it is looked up.
        Start.settle();
        assertTrue(main instanceof Main);
        assertEquals("nora", AlraniaApplication.getInstance().getUser().getUserName());
        Fragment splash = ((Main) main).getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment's text is the failure message, so a wrong splash is named in the report.
        assertTrue(String.valueOf(splash), splash instanceof NewUserSplashScreen);
    }

    @Test
    public void signUpRefusesEmptyAndMalformedFieldsAndATakenUserName() {
        tapLink(R.id.tvCreateAccount, "Sign up here");
        type(R.id.username, "nora");
        type(R.id.lastname, "Vale");
        // The email is malformed too, yet the first error shown is on first name, so first name is
        // checked before email.
        type(R.id.email, "nora@");
        type(R.id.password, "s3cret1");
        signIn.findViewById(R.id.signup).performClick();
        assertEquals("Enter first name at least 3 to 20 characters long.", error(R.id.textInputFirstName));

        type(R.id.firstname, "Nora");
        signIn.findViewById(R.id.signup).performClick();
        assertEquals("Please fill Email in correct format eg. abc@mail.example", error(R.id.textInputEmail));

        type(R.id.email, "nora@example.com");
        // "ann" is already taken on the backend, so the field checks pass and the server refuses.
        type(R.id.username, "ann");
        signIn.findViewById(R.id.signup).performClick();
        assertTrue(Start.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("User name and/or Email already exist. Please provide different Email or User name.",
                ShadowToast.getTextOfLatestToast());
        // A refused sign-up leaves nobody signed in.
        assertEquals(null, AlraniaApplication.getInstance().getUser());
    }

    private String error(int layoutId) {
        CharSequence error = ((TextInputLayout) signIn.findViewById(layoutId)).getError();
        // Returns null when the field has no error, so a passing check can be compared to an
        // expected string.
        return error == null ? null : error.toString();
    }

    @Test
    public void aReturningUserSignsInWithEmailAndPasswordAndLandsInMain() {
        // The email field takes an email address here; later tests type the user name "ann" into
        // the same field.
        type(R.id.email, "ann@example.com");
        type(R.id.password, "ann-pass1");
        signIn.findViewById(R.id.signin_with_email).performClick();
        Start.waitUntil(() -> signIn.isFinishing());

        Activity main = next();
        assertTrue(main instanceof Main);
        assertEquals("ann", AlraniaApplication.getInstance().getUser().getUserName());
        // A returning user lands behind the old-user splash rather than the new-user one.
        assertTrue(((Main) main).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof OldUserSplashScreen);
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStaysOnTheSignInScreenWithTheOtherWaysOpen() {
        type(R.id.email, "ann");
        // "ann-p" has 5 characters, under the 6 the form demands, so it is refused before any
        // request is sent.
        type(R.id.password, "ann-p");
        signIn.findViewById(R.id.signin_with_email).performClick();
        assertEquals("Password should be at least 6 characters!", error(R.id.textInputPassword));
        otherWaysOpen();

        type(R.id.password, "ann-pass2");
        signIn.findViewById(R.id.signin_with_email).performClick();
        assertTrue(Start.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        // With a valid-length wrong password the server refuses, and the screen stays open with
        // nobody signed in.
        assertEquals("There was an error logging in the user: Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(!signIn.isFinishing());
        assertEquals(null, AlraniaApplication.getInstance().getUser());
        otherWaysOpen();

        // With the backend stopped, the sign-in request fails on the network side.
        server.stop();
        // Clearing the toasts ensures the wait below sees only the new toast and not the previous
        // error.
        ShadowToast.reset();
        signIn.findViewById(R.id.signin_with_email).performClick();
        assertTrue(Start.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There was an error logging in the user"));
        otherWaysOpen();
    }

    private void otherWaysOpen() {
        // Each failure must leave the Facebook, Google and Instagram buttons enabled.
        for (int id : new int[] {R.id.signin_with_facebook, R.id.signin_with_googleplus, R.id.signin_with_instagram})
            assertTrue(signIn.findViewById(id).isEnabled());
    }

    @Test
    public void aForgottenPasswordIsReplacedWithTheMailedCodeAndSignsIn() {
        signIn.findViewById(R.id.tvRecoverAccount).performClick();
        Start.settle();
        type(R.id.email, "nobody@example.com");
        signIn.findViewById(R.id.sendCode).performClick();
        // An unknown email gets its own toast and no code form.
        assertTrue(Start.waitUntil(() -> "No account uses this e-mail.".equals(ShadowToast.getTextOfLatestToast())));

        type(R.id.email, "ann@example.com");
        signIn.findViewById(R.id.sendCode).performClick();
        // A known email shows the code and new-password layout once the server answers.
        assertTrue(Start.waitUntil(() -> signIn.findViewById(R.id.changePasswordLayout).isShown()));
        type(R.id.code, "not-the-code");
        type(R.id.password, "ann-pass2");
        signIn.findViewById(R.id.changePassword).performClick();
        assertTrue(Start.waitUntil(() -> "The code is not valid.".equals(ShadowToast.getTextOfLatestToast())));

        // resetCode gives the code the backend mailed to ann, which the form accepts.
        type(R.id.code, server.resetCode("ann@example.com"));
        signIn.findViewById(R.id.changePassword).performClick();
        // After the change the sign-in form is back, which the test sees as the email sign-in
        // button reappearing.
        assertTrue(Start.waitUntil(() -> signIn.findViewById(R.id.signin_with_email) != null));
        type(R.id.email, "ann");
        type(R.id.password, "ann-pass2");
        signIn.findViewById(R.id.signin_with_email).performClick();
        assertTrue(Start.waitUntil(() -> signIn.isFinishing()));
        assertEquals("ann", AlraniaApplication.getInstance().getUser().getUserName());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPageInTheWebView() {
        tapLink(R.id.tvCreateAccount, "Sign up here");
        // Both links are expected to open WebViewActivity with the same terms-and-conditions URL.
        for (String link : new String[]{"Terms of Use", "Privacy Policy"}) {
            tapLink(R.id.tvterms, link);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("http://www.storefront.example/pages/content/terms-and-conditions", started.getStringExtra("URL"));
        }
    }
}
