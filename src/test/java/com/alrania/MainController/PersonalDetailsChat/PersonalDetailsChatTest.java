/*
 * Drives the questionnaire chat against the replacement backend in Robolectric. Each test signs a
 * seeded account in, launches Main, clicks the splash's start button and builds the chat from the
 * intent Main started. The static helpers find the answer strip and its rows, read the chat
 * bubbles and press the proceed button, each followed by a main-looper run so that answers from
 * the network show before the next step. What the chat saved is then checked by signing in again
 * and reading the returned user. A fresh backend runs for each test; Start.backend also drops
 * request queues left by an earlier test.
 */
package com.alrania.MainController.PersonalDetailsChat;

import static com.alrania.Controllers.Profile.ProfileHost.pickedAndCropped;
import static com.alrania.Controllers.Profile.ProfileHost.row;
import static com.alrania.Controllers.Profile.ProfileHost.text;
import static com.alrania.Start.quiet;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.MainController.Main;
import com.alrania.Controllers.Profile.ProfileHost;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The questionnaire chat that the splash screens lead to until it is answered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDetailsChatTest {

    /**
     * Set in startBackend and stopped in stopBackend, so each test talks only to its own backend.
     */
    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
        // Granted on the application shadow before any activity opens, so every activity the test
        // builds sees both permissions as already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The answer strip under the chat (chat bubbles hold strips of the same id). */
    private static RecyclerView strip(Activity chat) {
        // The strip is found by position rather than by id, because chat bubbles hold strips with
        // the same id: it is child index 2 of nestedScroll's parent. Reordering that layout's
        // children breaks every helper that uses it.
        return (RecyclerView) ((ViewGroup) chat.findViewById(R.id.nestedScroll).getParent()).getChildAt(2);
    }

    private static View answer(Activity chat, int position) {
        return row(strip(chat), position);
    }

    private static void proceed(Activity chat) {
        assertTrue(chat.findViewById(R.id.proceedButton).isShown());
        chat.findViewById(R.id.proceedButton).performClick();
        // A condition that is already true makes waitUntil idle the main looper once and return,
        // so work posted by the click runs before the caller's next step.
        Start.waitUntil(() -> true);
    }

    private static List<String> bubbles(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.verticalRecyclerView);
        List<String> texts = new ArrayList<>();
        // One bubble row can yield several texts, so the list can be longer than the adapter's
        // item count; order follows the adapter.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.addAll(Start.texts(row(list, i)));
        return texts;
    }

    private static String last(Activity chat) {
        List<String> texts = bubbles(chat);
        // The newest text of the whole chat, which the tests use as the question now asked.
        return texts.get(texts.size() - 1);
    }

    /** Opens the chat from the splash of the started app, as started for its result. */
    private ActivityController<PersonalDetailsChat> chatFromSplash(Activity main, int message) {
        // The splash message tells which path Main took: new-user or returning-user.
        assertEquals(main.getString(message), text(main, R.id.splash_message));
        main.findViewById(R.id.splash_start).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        while (started.getComponent() == null) started = shadowOf(main).getNextStartedActivity();
        // Building from Main's own intent lets controller.getIntent() later serve as the request
        // intent when the result is handed back to Main.
        ActivityController<PersonalDetailsChat> chat = Robolectric.buildActivity(PersonalDetailsChat.class, started).setup();
        RecyclerView bubbles = chat.get().findViewById(R.id.verticalRecyclerView);
        // More than one item means the greeting and at least the first question have come in.
        assertTrue(Start.waitUntil(() -> bubbles.getAdapter().getItemCount() > 1));
        return chat;
    }

    /** The header questions: Female, the women's styles picture, and the answer to living in the US. */
    private static void header(Activity chat, int us) {
        answer(chat, 0).performClick();
        Start.waitUntil(() -> true);
        answer(chat, 0).findViewById(R.id.imageView).performClick();
        Start.waitUntil(() -> "Do you live in the US?".equals(last(chat)));
        // The row index picks the answer; the tests store "yes" for 0 and "no" for 1.
        answer(chat, us).performClick();
        Start.waitUntil(() -> true);
    }

    @Test
    public void aNewUsersSplashLeadsThroughEveryQuestionToTheTabs() throws Exception {
        AlraniaUser user = Start.signIn("ann", "ann-pass1");
        // signIn stores "0", so this override is what makes Main show the new-user splash instead
        // of the returning-user one.
        user.setIsFirstTime("1"); // as the sign-up screens leave it
        AlraniaApplication.getInstance().setUser(user);
        Activity main = Start.launch(Main.class, null);
        quiet();
        ActivityController<PersonalDetailsChat> controller = chatFromSplash(main, R.string.splash_new_user);
        Activity chat = controller.get();
        assertEquals("Hi! A few questions and your stylist will know your style.", bubbles(chat).get(0));
        answer(chat, 0).performClick();
        Start.waitUntil(() -> true);
        // The styles pictures are the ones the backend serves under the configured image base.
        ImageView women = answer(chat, 0).findViewById(R.id.imageView);
        // Decodes the image straight from the backend, so comparing one pixel at (5, 5) shows the
        // chat loaded it from the configured image base.
        Bitmap served = BitmapFactory.decodeStream(new URL(server.baseUrl() + "/outfits/women.png").openStream());
        assertTrue(Start.waitUntil(() -> women.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) women.getDrawable()).getBitmap().getPixel(5, 5) == served.getPixel(5, 5)));
        women.performClick();
        Start.waitUntil(() -> "Do you live in the US?".equals(last(chat)));
        answer(chat, 0).performClick();
        Start.waitUntil(() -> true);

        ((EditText) chat.findViewById(R.id.editText)).setText("New York");
        // The first press submits the city; the second, with no drop-down chosen, must be refused
        // with a toast.
        proceed(chat);
        proceed(chat);
        assertEquals("Please select an answer.", ShadowToast.getTextOfLatestToast());
        // Item 2 in each of the first three drop-downs; the next question has two.
        select(chat, 3, 2);
        proceed(chat);
        select(chat, 2, 1);
        proceed(chat);
        proceed(chat);
        // This question type's message has no closing full stop, unlike the drop-down one above.
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());
        answer(chat, 2).findViewById(R.id.item_color).performClick();
        proceed(chat);
        answer(chat, 1).findViewById(R.id.imageView).performClick();
        proceed(chat);
        ((CheckBox) answer(chat, 1).findViewById(R.id.checkbox)).setChecked(true);
        proceed(chat);
        List<String> answers = bubbles(chat);
        // The chat echoes answers as bubbles; the list itself is the failure message, so a miss
        // shows what was there.
        assertTrue(answers.toString(), answers.containsAll(asList("Female", "yes", "New York", "Height: 5'1\nWeight: 120", "2434", "Weekend")));
        proceed(chat);
        pickedAndCropped(chat);
        assertTrue(Start.waitUntil(() -> "Finish".equals(text(chat, R.id.proceedButton))));

        proceed(chat);
        assertTrue(Start.waitUntil(chat::isFinishing));
        assertEquals("Thank you, your style profile was saved", ShadowToast.getTextOfLatestToast());
        // The chat was built separately from Main, so its result code and intent are delivered to
        // Main by hand.
        shadowOf(main).receiveResult(controller.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        quiet();
        assertNull(main.findViewById(R.id.splash_start));
        assertTrue(main.findViewById(R.id.bottom_navigation).isShown());
        AlraniaUser stored = Start.signIn("ann", "ann-pass1");
        // Joined into one string so that a failure shows all three stored values at once.
        assertEquals("1 yes female", stored.getRespondedToQuestionnaire() + " " + stored.getIsLocationUsa() + " " + stored.getStylingPreference().getStylingGender());
        // A new launch must skip the splash, since the saved profile marks the questionnaire as
        // answered.
        assertNull(Start.launch(Main.class, null).findViewById(R.id.splash_start));
    }

    /** Chooses the given item in each of the strip's drop-downs. */
    private static void select(Activity chat, int dropDowns, int item) {
        // The strip's drop-downs are taken to be its first rows, at positions 0 to dropDowns - 1.
        for (int i = 0; i < dropDowns; i++) {
            ((Spinner) answer(chat, i).findViewById(R.id.spinner)).setSelection(item);
            // Each selection is processed before the next drop-down is looked up.
            Start.waitUntil(() -> true);
        }
    }

    @Test
    public void theReturningUsersSplashResumesTheChatWhereItWasLeft() {
        // Without the first-time override the stored flag stays "0", so the returning-user splash
        // shows.
        Start.signIn("ann", "ann-pass1");
        Activity main = Start.launch(Main.class, null);
        quiet();
        ActivityController<PersonalDetailsChat> left = chatFromSplash(main, R.string.splash_old_user);
        header(left.get(), 0);
        assertEquals("Which city do you live in?", last(left.get()));
        // The user leaves the app, and the system ends it.
        left.pause().saveInstanceState(new Bundle()).stop().destroy();

        Activity again = Start.launch(Main.class, null);
        quiet();
        Activity chat = chatFromSplash(again, R.string.splash_old_user).get();
        List<String> texts = bubbles(chat);
        // The answers given before the teardown are replayed as bubbles.
        assertTrue(texts.toString(), texts.contains("Female") && texts.contains("yes"));
        assertEquals("Which city do you live in?", last(chat));
        // The city question is asked again with its text field, not only shown as history.
        assertTrue(chat.findViewById(R.id.editText).isShown());
    }

    @Test
    public void aUserOutsideTheUsIsToldSoAndFinishesEarly() {
        Start.signIn("sam", "sam-pass1");
        Activity main = Start.launch(Main.class, null);
        quiet();
        Activity chat = chatFromSplash(main, R.string.splash_old_user).get();
        header(chat, 1);
        assertTrue(bubbles(chat).stream().anyMatch(s -> s.startsWith("Sorry")));
        assertEquals("Finish", text(chat, R.id.proceedButton));
        // While the chat waits on Finish, Back must not close it.
        chat.onBackPressed();
        assertFalse(chat.isFinishing());

        proceed(chat);
        assertTrue(Start.waitUntil(chat::isFinishing));
        AlraniaUser stored = Start.signIn("sam", "sam-pass1");
        // Finishing early still counts the questionnaire as answered and stores "no" for the US.
        assertEquals(1, stored.getRespondedToQuestionnaire());
        assertEquals("no", stored.getIsLocationUsa());
    }
}
