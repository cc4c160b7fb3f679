/*
 * Checks how the app's Firebase messaging service turns data messages into a notification and
 * where opening that notification leads. push() feeds key/value pairs to the service and reads
 * back the posted notification. open() launches Main with the notification's saved intent and
 * advances the clock so Main's delayed move to the target runs. Targets are a post, a profile or a
 * styling session, and they are reached only once the user has answered the questionnaire.
 */
package com.alrania.FirebasePushNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.MyStyle.InBetweenScreen.WaitingFragment;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.MainController.Main;
import com.alrania.MainController.SplashScreens.OldUserSplashScreen;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notification, and opening it starts Main at the message's target. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Test backend, started before and stopped after each test.
     */
    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Hands a data message to the app's messaging service, as Firebase does; the notification shown. */
    private static Notification push(String... data) {
        // The action Firebase uses to deliver messages, so the service handles this intent as a
        // received message.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments alternate key and value, as in "screen", "general"; an odd count makes data[i
        // + 1] run past the end.
        for (int i = 0; i < data.length; i += 2)
            message.putExtra(data[i], data[i + 1]);
        // Creates the service and starts it with flags 0 and start id 1, which runs its message
        // handling at once.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post under id 1002; when nothing was posted this returns null
        // and the next read fails.
        return shadowOf(manager).getNotification(1002);
    }

    /** Taps the notification: its intent starts Main, which turns to the target after a second. */
    private static Activity open(Notification notification) {
        // Starts Main with the intent kept inside the notification's content PendingIntent, as a
        // tap on the notification would.
        Activity main = Start.launch(Main.class, shadowOf(notification.contentIntent).getSavedIntent());
        Start.settle();
        // Moves the main looper one second ahead so Main's delayed turn to the target has run
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Signs in a user who has answered the styling questionnaire (a woman in the US). */
    private static void answeredUser() {
        AlraniaUser user = Start.signIn("ann", "ann-pass1");
        AtomicBoolean saved = new AtomicBoolean();
        // Saves questionnaire answers for the user through the app's own request factory, with
        // gender female and location2 "yes".
        new AlraniaServiceManager(AlraniaPostRequestFactory.postQuestionnaireResponse("create_new", user.getUserId(), user.getAuthKey(),
                "{\"userSelection\":{\"gender\":\"female\",\"location2\":\"yes\"}}", "1"),
                answer -> saved.set(true), null, RuntimeEnvironment.getApplication()).executePost();
        // Fails the test if the save callback never ran.
        assertTrue(Start.waitUntil(saved::get));
        // Signs in again after the save, so the app holds the user as the server now returns them.
        Start.signIn("ann", "ann-pass1");
    }

    @Test
    public void aPostMessageNotifiesAndOpensThePost() {
        answeredUser();
        // A "general" message with a post_id targets that post, and its "message" text becomes the
        // notification text.
        Notification shown = push("screen", "general", "post_id", "12", "message", "mia liked your post");
        assertEquals("mia liked your post", shadowOf(shown).getContentText());

        open(shown);
        // Main starts PostDetails through the application, and the started intent carries the post
        // with id "12".
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostDetails.class.getName(), started.getComponent().getClassName());
        assertEquals("12", ((AlraniaPost) started.getSerializableExtra("post")).getId());
    }

    @Test
    public void profileAndMyStyleMessagesOpenTheirScreenInMain() {
        answeredUser();
        // A user_id message shows that user's profile fragment in Main's main_content.
        Activity main = open(push("screen", "general", "user_id", "1", "message", "mia follows you"));
        Fragment shown = ((Main) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals("1", ((AlraniaUser) shown.getArguments().getSerializable(ProfileFragment.USER_KEY)).getUserId());

        // A "styling60" message with session_state 1 shows the waiting screen and stores state 1
        // on the user's styling session.
        main = open(push("screen", "styling60", "session_state", "1", "message", "Your stylist is on it"));
        assertTrue(((Main) main).getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof WaitingFragment);
        assertEquals(1, AlraniaApplication.getInstance().getUser().getStylingSession().getSessionState());
    }

    @Test
    public void theTargetWaitsUntilTheQuestionnaireIsAnswered() {
        Start.signIn("ann", "ann-pass1");
        Activity main = open(push("screen", "general", "post_id", "12", "message", "mia liked your post"));

        // Without answers, Main keeps the old-user splash in front and does not turn to the post.
        assertTrue(((Main) main).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof OldUserSplashScreen);
        // Drains every started intent; none may name an activity, so PostDetails never opened.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNull(started.getComponent());
    }
}
