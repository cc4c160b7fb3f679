/*
 * Robolectric tests that start a test backend before each test and stop it after. Each test signs
 * users in through Start, launches Main and asserts on the application's user, the activities
 * started, toasts and backend answers. Start.settle and Start.waitUntil sit between UI actions and
 * assertions so that asynchronous work has finished.
 */
package com.alrania.AlraniaBase;

import static com.alrania.Controllers.Profile.ProfileHost.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.LoginAndSignUpController.LoginAndRegister;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What runs with a signed-in user: the session check, logging out, and a shared post link. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private AlraniaTestServer server;
    private AlraniaApplication app;

    @Before
    public void startBackend() {
        // app is the application instance whose user, preferences and package manager the tests
        // check.
        server = Start.backend();
        app = AlraniaApplication.getInstance();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The next activity started by name (permission requests name none). */
    private String nextStarted() {
        Intent started;
        // Each call consumes intents from the queue, so a later call sees only starts after the
        // one it returned.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (started.getComponent() != null)
                return started.getComponent().getClassName();
        return null;
    }

    @Test
    public void aKeyTheBackendStillKnowsKeepsTheUserInMain() {
        Start.signIn("ann", "ann-pass1");
        Activity main = Start.launch(Main.class, null);
        Start.settle();

        // With a key the backend still accepts, Main stays open and nothing else is started.
        assertFalse(main.isFinishing());
        assertEquals("ann", app.getUser().getUserName());
        assertNull(nextStarted());
    }

    @Test
    public void aKeyTheBackendNoLongerKnowsSignsTheUserOutWhenTheAppComesBack() {
        AlraniaUser ann = Start.signIn("ann", "ann-pass1");
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).create().start().resume().visible();
        Start.settle();
        // The app is backgrounded first, and the key is then revoked by a direct request, so only
        // the return to the foreground can notice it.
        main.pause().stop();
        send(AlraniaUserRequestFactory.logOutUser(ann.getUserId(), ann.getAuthKey()));

        // Resuming triggers the check. The sign-out is asynchronous, so the test waits for the
        // user to become null.
        main.restart().start().resume();
        assertTrue(Start.waitUntil(() -> app.getUser() == null));
        assertEquals(LoginAndRegister.class.getName(), nextStarted());
    }

    @Test
    public void loggingOutFromSettingsClearsTheSessionCartAndPreferences() {
        AlraniaUser ann = Start.signIn("ann", "ann-pass1");
        ItemsDB cart = new ItemsDB(app);
        // The cart table is emptied first, so the zero count asserted at the end shows that
        // logging out cleared it.
        cart.clear();
        Item item = new Item();
        item.setId("7");
        item.setImage("7.png");
        item.setPrice("20");
        item.setCurrency("$");
        item.setName("Coat");
        cart.insertProduct(item, "outfit-1");
        app.getSharedPreferences().edit().putString("notificationsCount", "3").apply();
        Activity main = Start.launch(Main.class, null);
        Start.settle();
        main.onBackPressed();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        // Settings is reached through the bottom navigation's item at index 4 and then its
        // settings action.
        main.findViewById(R.id.action_settings).performClick();
        Start.settle();

        main.findViewById(R.id.btnLogout).performClick();
        // Confirms the logout dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.waitUntil(main::isFinishing));
        assertEquals(LoginAndRegister.class.getName(), nextStarted());
        assertNull(app.getUser());
        assertEquals(0, new ItemsDB(app).getCount());
        assertFalse(app.getSharedPreferences().contains("notificationsCount"));
        // The old key is now rejected: the authorize request answers "0".
        assertEquals("0", send(AlraniaUserRequestFactory.getAuthorizeUserRequest(ann.getUserId(), ann.getAuthKey())).optString("response"));
    }

    @Test
    public void aFacebookUserLogsOutThroughTheFacebookBranch() {
        // Signs up directly through the Facebook request and stores the answer as the app user,
        // without the login screens.
        JSONObject sam = send(AlraniaUserRequestFactory.getFacebookLoginRequestSignUp(app.getDeviceToken(), "10001", "fb-token", "", "en"));
        app.setUser(new Gson().fromJson(sam.toString(), AlraniaUser.class));
        assertEquals("facebook", app.getUser().getLoginType());
        app.getSharedPreferences().edit().putString("notificationsCount", "3").apply();
        Main main = (Main) Start.launch(Main.class, null);
        Start.settle();

        // logout is called directly, and the assertions follow without waiting, so the clearing
        // must have happened within the call.
        main.logout();
        assertNull(app.getUser());
        assertFalse(app.getSharedPreferences().contains("notificationsCount"));
    }

    @Test
    public void aSharedPostLinkDeliveredToMainRepostsIt() {
        AlraniaUser mia = Start.signIn("mia", "mia-pass1");
        // mia uploads an image and then completes the post. The second answer carries the share
        // link that ann opens later.
        String postId = send(AlraniaPostRequestFactory.uploadPostImageRequest(mia.getUserId(), mia.getAuthKey(), "token",
                Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT), 0)).optString("ideabook_id");
        String link = send(AlraniaPostRequestFactory.updateUploadPostRequest(mia.getUserId(), mia.getAuthKey(), "Paris", "red+dress",
                new ArrayList<>(Arrays.asList("1")), "48.85", "2.35", "token", "[]", postId, 0, 0, 0, 0)).optString("share_link");
        Start.signIn("ann", "ann-pass1");
        Main main = (Main) Start.launch(Main.class, null);
        Start.settle();

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Checks that the manifest routes the link to Main, then delivers it to onNewIntent by
        // hand.
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        main.onNewIntent(view);
        // The repost is asynchronous, so the test waits for its confirmation toast.
        assertTrue(Start.waitUntil(() -> "The post was reposted to your profile".equals(ShadowToast.getTextOfLatestToast())));
    }
}
