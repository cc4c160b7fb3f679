/*
 * Covers sign-in and sign-up through Facebook, Google and Instagram on the sign-in screen. A tap
 * is checked only up to the activity it starts. The service's answer is then handed in directly:
 * onActivityResult for Google and Facebook, and for Instagram the stored preferences followed by
 * the listener. The backend decides whether an id belongs to an account: 20001 and 30001 do, while
 * 29999 and 39999 lead to sign-up.
 */
package com.alrania.LoginAndSignUpController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.support.design.widget.TextInputLayout;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Sign-in with Facebook, Google and Instagram. Their services can't be reached here: a tap is
 * followed to the service's screen, and the service's answer is handed to the app where the app
 * takes it in (onActivityResult, or the Instagram client's listener with the sign-in it stored).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private AlraniaTestServer server;
    /**
     * The sign-in activity, used as the LoginAndRegister that holds the screens.
     */
    private Activity signIn;

    @Before
    public void openTheSignInScreen() {
        server = Start.backend();
        signIn = Start.launch(Main.class, null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private Fragment screen() {
        // The sign-in or sign-up fragment sits in R.id.main; the sign-up form checked by form()
        // sits in android.R.id.content instead.
        return ((LoginAndRegister) signIn).getSupportFragmentManager().findFragmentById(R.id.main);
    }

    private Intent started() {
        // Next activity started through the application, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What Google's sign-in screen hands back for the account with this id. */
    private static Intent googleAnswer(String id) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + id + "\",\"email\":\"g" + id
                + "@example.com\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"" + id + "\",\"grantedScopes\":[]}");
        // onActivityResult reads the account from this extra.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /**
     * What the Instagram client stores after its sign-in, the profile picture's address included;
     * it then calls the app's listener.
     */
    private void instagramSignedIn(String id, String userName) {
        // commit() writes at once, so the listener called next finds the token, id, names and
        // picture address.
        RuntimeEnvironment.getApplication().getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token-" + id).putString("id", id)
                .putString("name", "Ina Moss").putString("username", userName)
                .putString("picture", server.baseUrl() + "/outfits/" + userName + ".png").commit();
    }

    /** The dialog shown last, unless it is the loading spinner (a ProgressDialog is an AlertDialog too). */
    private static AlertDialog shownDialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the loading spinner would otherwise count as the
        // shown dialog.
        return latest instanceof ProgressDialog ? null : latest;
    }

    @Test
    public void googleSignsInTheLinkedAccountAndAsksAnUnknownOneToSignUp() throws Exception {
        signIn.findViewById(R.id.signin_with_googleplus).performClick();
        // The Google tap starts an activity whose class name ends in SignInHubActivity.
        assertTrue(started().getComponent().getClassName().endsWith("SignInHubActivity"));

        // An account id the backend does not know is answered with a toast asking to sign up, and
        // the screen stays open.
        screen().onActivityResult(10, Activity.RESULT_OK, googleAnswer("29999"));
        assertTrue(Start.waitUntil(() -> "Please Sign up".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!signIn.isFinishing());

        // Id 20001 belongs to ann, so the screen finishes, starts Main and signs her in.
        screen().onActivityResult(10, Activity.RESULT_OK, googleAnswer("20001"));
        assertTrue(Start.waitUntil(() -> signIn.isFinishing()));
        assertEquals(Main.class.getName(), started().getComponent().getClassName());
        assertEquals("ann", AlraniaApplication.getInstance().getUser().getUserName());
    }

    @Test
    public void facebookOpensItsLoginAndACancelledAnswerGivesTheButtonsBack() {
        signIn.findViewById(R.id.signin_with_facebook).performClick();
        assertEquals(FacebookActivity.class.getName(), started().getComponent().getClassName());
        // While Facebook's login is open, email sign-in is disabled.
        assertTrue(!signIn.findViewById(R.id.signin_with_email).isEnabled());

        // A cancelled answer with no data enables the email and Google buttons again.
        screen().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertTrue(signIn.findViewById(R.id.signin_with_email).isEnabled());
        assertTrue(signIn.findViewById(R.id.signin_with_googleplus).isEnabled());
    }

    @Test
    public void instagramSignsInTheLinkedAccountAndOffersSignUpToAnUnknownOne() {
        signIn.findViewById(R.id.signin_with_instagram).performClick();
        // With nothing stored yet, tapping Instagram shows the failure toast; its text is matched
        // as written.
        assertEquals("Loging in using instagram failed", ShadowToast.getTextOfLatestToast());

        instagramSignedIn("39999", "ina");
        ((SigninAndRegisterFragment) screen()).instagramListener.onSuccess();
        assertTrue(Start.waitUntil(() -> shownDialog() != null));
        AlertDialog offer = shownDialog();
        // Accepting the offer opens the sign-up fragment in R.id.main.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertTrue(screen() instanceof SignupAndRegisterFragment);

        // Going back returns to the sign-in fragment, whose listener is used next.
        signIn.onBackPressed();
        Start.settle();
        instagramSignedIn("30001", "zoe");
        ((SigninAndRegisterFragment) screen()).instagramListener.onSuccess();
        assertTrue(Start.waitUntil(() -> signIn.isFinishing()));
        assertEquals("zoe", AlraniaApplication.getInstance().getUser().getUserName());
    }

    @Test
    public void aBusinessSignsUpWithInstagramAndACountryFromTheList() {
        TextView link = signIn.findViewById(R.id.tvCreateAccount);
        ((Spanned) link.getText()).getSpans(30, 31, ClickableSpan.class)[0].onClick(link);
        Start.settle();
        instagramSignedIn("39999", "ina");
        ((SignupAndRegisterFragment) screen()).instagramListener.onSuccess();
        // The sign-up fragment's listener leads to a sign-up form in android.R.id.content, titled
        // for Instagram.
        assertTrue(Start.waitUntil(() -> form() instanceof SignUpFragment));
        assertEquals("Sign up by Instagram", ((TextView) in(R.id.title)).getText().toString());

        in(R.id.toggle_businessswtich).performClick();
        ((EditText) in(R.id.business_name)).setText("Knit Lab");
        ((EditText) in(R.id.email)).setText("ina@example.com");
        in(R.id.btncreate_acc).performClick();
        // Creating the account before a country is chosen sets an error on the country field.
        assertEquals("Please select your country", ((TextInputLayout) in(R.id.textInputCode)).getError().toString());
        in(R.id.country).performClick();
        assertTrue(Start.waitUntil(() -> shownDialog() != null));
        ListView countries = shownDialog().getListView();
        assertEquals("Canada", countries.getAdapter().getItem(1));
        // Picks row 1, "Canada", from the country dialog.
        shadowOf(countries).performItemClick(1);

        in(R.id.txt1).performClick();
        // The terms link shows a dialog whose view is a WebView loading the backend's terms page.
        WebView terms = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(server.baseUrl() + "/pages/terms_conditions", shadowOf(terms).getLastLoadedUrl());

        in(R.id.btncreate_acc).performClick();
        assertTrue(Start.waitUntil(() -> signIn.isFinishing()));
        assertEquals(Main.class.getName(), started().getComponent().getClassName());
        AlraniaUser business = AlraniaApplication.getInstance().getUser();
        // With the business switch on, the new account's user type is Business and it keeps the
        // business name and country.
        assertEquals("Business", business.getUserType());
        assertEquals("Knit Lab", business.getBusinessName());
        assertEquals("Canada", business.getCountry());
    }

    private Fragment form() {
        // The sign-up form is looked up here instead of in R.id.main.
        return ((LoginAndRegister) signIn).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T in(int id) {
        // T is taken from the call site, so each caller gets the view type it assigns or casts to.
        return form().getView().findViewById(id);
    }
}
