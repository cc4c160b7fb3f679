/*
 * Tests the Settings questionnaire form, a multi-step screen over a fragment container, against
 * answers stored on a fresh backend. Each test stores answers through the shared host, signs in,
 * opens Settings and taps the form's row; helpers read the current step's texts, tap the toolbar
 * button after checking its label, and read back what the backend stores. The form keeps its step
 * count and gender in static fields, so both are reset before each test. Submits are checked by
 * the form finishing and its toast.
 */
package com.alrania.Controllers.Profile.SettingsController.PersonalDetails;

import static com.alrania.Controllers.Profile.ProfileHost.answered;
import static com.alrania.Controllers.Profile.ProfileHost.next;
import static com.alrania.Controllers.Profile.ProfileHost.nextIntent;
import static com.alrania.Controllers.Profile.ProfileHost.row;
import static com.alrania.Controllers.Profile.ProfileHost.send;
import static com.alrania.Controllers.Profile.ProfileHost.signedIn;
import static com.alrania.Controllers.Profile.ProfileHost.tap;
import static com.alrania.Controllers.Profile.ProfileHost.top;
import static com.alrania.Start.quiet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The questionnaire form of Settings, "Personal styling details", over the stored answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnareActivityTest {

    /**
     * Template for stored answers: the first %s is the styling preference and the second goes
     * before "location" inside userSelection, so a location2 entry must end with a comma;
     * "\"location2\":\"yes\"," gives {"location2":"yes","location":"New+York",...}, and "" leaves
     * the US question unanswered.
     */
    private static final String ANSWERS = "{\"gender\":\"Female\",\"stylingPreference\":\"%s\",\"userSelection\":{%s\"location\":\"New+York\","
            + "\"Height\":\"5'7\",\"colors\":\"Navy,Red\",\"styles\":\"boho.png\",\"occasions\":\"Work\",\"notes\":\"No+wool\"}}";

    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
        // The step counter lives as long as the process: a new start has it at the first step.
        QuestionnareActivity.counter = 0;
        // Gender is static like the step counter, so it is set too and each test starts from the
        // same state.
        QuestionnareActivity.isFemale = true;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Stores the answers, signs in and opens the form from Settings. */
    private static Activity form(String stylingPreference, String location2) {
        // Following the intent opens the form activity; quiet then lets its load of stored answers
        // settle before any step is read.
        Activity form = Start.followed(opening(stylingPreference, location2));
        quiet();
        return form;
    }

    /** Stores the answers, signs in and taps the form's row in Settings: the intent that opens it. */
    private static Intent opening(String stylingPreference, String location2) {
        // Answers are stored before the sign-in that opens the app, so the form loads them when
        // opened.
        answered(Start.signIn("ann", "ann-pass1"), String.format(ANSWERS, stylingPreference, location2));
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        tap(main.findViewById(R.id.action_settings));
        RecyclerView rows = top(main).findViewById(R.id.list);
        // The form's row is the eighth from the end of the Settings list, counted from the end so
        // rows added above it do not move it.
        row(rows, rows.getAdapter().getItemCount() - 8).performClick();
        // nextIntent skips intents without a component, so any chooser started before is passed
        // over.
        return nextIntent(main);
    }

    private static View page(Activity form) {
        // The fragment in the container is the current step, so its view changes as the form moves
        // on.
        return ((AppCompatActivity) form).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static List<String> step(Activity form) {
        return Start.texts(page(form));
    }

    private static TextView onward(Activity form, String look) {
        TextView next = form.findViewById(R.id.toolbarNext);
        // The label is checked before tapping, so a test fails on the step where the form shows
        // Done instead of Next or the reverse.
        assertEquals(look, next.getText().toString());
        tap(next);
        return next;
    }

    /** The answers the backend holds, as the form reads them. */
    private static String stored() {
        AlraniaUser me = AlraniaApplication.getInstance().getUser();
        return send(AlraniaPostRequestFactory.getStylingQuestionnaireResponses(me.getUserId(), me.getAuthKey())).optString("responses_json");
    }

    private static void submitted(Activity form) {
        // Advances the main looper's clock by a second, so posts delayed after the submit run
        // before the finish is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Start.waitUntil(form::isFinishing));
        assertEquals("Thank you, your style profile was saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormShowsAndUpdatesTheStoredAnswers() {
        Activity form = form("Female", "\"location2\":\"yes\",");
        // A stored height of 5'7 shows as Ft 5 and In 7 on the first step.
        assertTrue(step(form).containsAll(java.util.Arrays.asList("Female", "Ft", "5", "In", "7")));
        RecyclerView first = page(form).findViewById(R.id.recyclerView);
        for (int i = 0; i < first.getAdapter().getItemCount(); i++) {
            View height = row(first, i);
            // The height row is the one whose second spinner is shown; its first spinner holds the
            // feet, set to "6" so the stored height becomes 6'7.
            if (height.findViewById(R.id.spinner2) != null && height.findViewById(R.id.spinner2).isShown()) {
                android.widget.Spinner feet = height.findViewById(R.id.spinner);
                for (int at = 0; at < feet.getCount(); at++)
                    if ("6".equals(feet.getItemAtPosition(at))) feet.setSelection(at);
            }
        }
        Start.waitUntil(() -> true);
        onward(form, "Next");
        assertTrue(step(form).containsAll(java.util.Arrays.asList("Do you live in the US?", "yes", "Upload")));
        onward(form, "Next");
        RecyclerView colours = row((RecyclerView) page(form).findViewById(R.id.recyclerView), 0).findViewById(R.id.recyclerView);
        // Row 2 is a stored colour and shows as selected; row 0 is not, and tapping it adds it,
        // making Black,Navy,Red.
        assertEquals(View.VISIBLE, row(colours, 2).findViewById(R.id.item_color_selected).getVisibility());
        assertEquals(View.INVISIBLE, row(colours, 0).findViewById(R.id.item_color_selected).getVisibility());
        row(colours, 0).findViewById(R.id.item_color).performClick();

        onward(form, "Done");
        submitted(form);
        // stored() is passed as the message, so a failure shows what the backend holds.
        assertTrue(stored(), stored().contains("\"colors\":\"Black,Navy,Red\""));
        assertTrue(stored(), stored().contains("\"Height\":\"6'7\""));
    }

    /** Without stored answers the form says so and leaves no loading spinner over the screen. */
    @Test
    public void withoutStoredAnswersTheFormIsNotBlockedBySpinner() {
        // No answers are stored in this test, so the form opens with nothing to load.
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        tap(main.findViewById(R.id.action_settings));
        RecyclerView rows = top(main).findViewById(R.id.list);
        row(rows, rows.getAdapter().getItemCount() - 8).performClick();
        next(main);
        assertTrue(Start.waitUntil(() -> "You have not answered the questionnaire yet".equals(ShadowToast.getTextOfLatestToast())));
        quiet();
        // The latest dialog is the loading spinner; its view must no longer be shown once the form
        // has reported no answers.
        assertFalse("spinner still over the form", ShadowDialog.getLatestDialog().getWindow().getDecorView().isShown());
    }

    /** Turned (recreated) on its second step, the form goes on from that step and submits. */
    @Test
    public void aFormTurnedOnItsSecondStepGoesOnFromThere() {
        // The form is built from the same intent the Settings row starts, and setup runs its
        // lifecycle through to resumed.
        ActivityController<QuestionnareActivity> form = Robolectric.buildActivity(QuestionnareActivity.class,
                opening("Female", "\"location2\":\"yes\",")).setup();
        quiet();
        onward(form.get(), "Next");

        // Recreating keeps the static step counter at the second step, which the form shows again.
        form.recreate();
        quiet();
        assertTrue(step(form.get()).contains("Do you live in the US?"));
        onward(form.get(), "Next");
        onward(form.get(), "Done");
        submitted(form.get());
    }

    /** A submit that the backend answers with an HTTP error says so and leaves no spinner over the form. */
    @Test
    public void aFailedSubmitSaysSoAndLeavesNoSpinner() {
        Activity form = form("Female", "\"location2\":\"yes\",");
        ((android.widget.Spinner) row((RecyclerView) page(form).findViewById(R.id.recyclerView), 1).findViewById(R.id.spinner)).setSelection(1);
        Start.waitUntil(() -> true);
        // The base URL points at a path the test server answers with an HTTP error, so the submit
        // fails.
        AlraniaPostRequestFactory.BASE_URL = server.baseUrl() + "/moved";
        onward(form, "Done");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Start.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Failed to save your answers.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMaleStylingPreferenceEndsTheFormAtItsFirstStep() {
        Activity form = form("Female", "\"location2\":\"yes\",");
        ((android.widget.Spinner) row((RecyclerView) page(form).findViewById(R.id.recyclerView), 1).findViewById(R.id.spinner)).setSelection(1);
        Start.waitUntil(() -> true);
        // With Male the first step shows Done, and submitting from there saves the answers.
        onward(form, "Done");
        submitted(form);
        assertTrue(stored(), stored().contains("\"stylingPreference\":\"Male\""));
    }

    @Test
    public void theFormRefusesAMissingAnswerAndAsksBeforeLeaving() {
        // No location2 in the answers, so the US question on the second step is unanswered.
        Activity form = form("Female", "");
        onward(form, "Next");
        // Next on the unanswered step is refused with a toast and the form stays on that step.
        onward(form, "Next");
        assertEquals("Please Answer All Questions", ShadowToast.getTextOfLatestToast());
        assertTrue(step(form).contains("Do you live in the US?"));

        tap(form.findViewById(R.id.toolbarBack));
        assertTrue(step(form).contains("How do you describe yourself?"));
        // Back on the first step asks before leaving; the negative button keeps the form open, and
        // the positive one finishes it.
        tap(form.findViewById(R.id.toolbarBack));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(form.isFinishing());
        tap(form.findViewById(R.id.toolbarBack));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Start.waitUntil(form::isFinishing));
    }
}
