/*
 * Runs the Profile tab's user flows against a fresh test backend per test: own and other profiles,
 * follow lists, post details, sharing with star points, profile editing and field checks. Each
 * test signs in through ProfileHost, which opens the app on a tab, and then drives views directly,
 * follows started activities with next or Start.followed, and reads results from views, toasts and
 * dialogs. The host's started(tab) maps tabs counted from the right, so tab 4 is always the last
 * item whether the bar has five items or three. Activity results are never routed automatically,
 * so tests that need them hand the result back with receiveResult.
 */
package com.alrania.Controllers.Profile;

import static com.alrania.Controllers.Profile.ProfileHost.answered;
import static com.alrania.Controllers.Profile.ProfileHost.next;
import static com.alrania.Controllers.Profile.ProfileHost.pickedAndCropped;
import static com.alrania.Controllers.Profile.ProfileHost.row;
import static com.alrania.Controllers.Profile.ProfileHost.send;
import static com.alrania.Controllers.Profile.ProfileHost.signedIn;
import static com.alrania.Controllers.Profile.ProfileHost.started;
import static com.alrania.Controllers.Profile.ProfileHost.tap;
import static com.alrania.Controllers.Profile.ProfileHost.text;
import static com.alrania.Controllers.Profile.ProfileHost.top;
import static com.alrania.Start.quiet;
import static com.alrania.Start.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Profile.PostController.HashtagFragment;
import com.alrania.Controllers.Profile.PostController.PostZoomView;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Profile tab: profiles, posts, lists, sharing and editing, from the start and signed in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    /**
     * One backend per test: set in startBackend and stopped in stopBackend, so no data carries
     * from one test to the next.
     */
    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
        // These grants let the app's permission checks pass, so screens that use the camera,
        // storage or network open without a permission prompt first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void ownProfileShowsItsHeaderAndPostsAsGridAndList() {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        // The 30 here is the same count the star screen shows later, before a share raises it.
        assertTrue(texts(main.findViewById(R.id.main_content)).containsAll(asList("Ann Lee", "Ontario, Canada", "Edit", "30")));
        // Followers then following, joined by a space: one follower and two followed accounts, the
        // counts the follow-list titles repeat in another test.
        assertEquals("1 2", text(main, R.id.followers_numbers) + " " + text(main, R.id.following_numbers));
        assertTrue(main.findViewById(R.id.action_settings).isShown());
        RecyclerView posts = main.findViewById(R.id.rvUserPosts);
        // The grid has one post, and its row holds the picture view, which the list layout does
        // not need to check.
        assertEquals(1, posts.getAdapter().getItemCount());
        assertTrue(row(posts, 0).findViewById(R.id.postimage) != null);

        ((TabLayout) main.findViewById(R.id.tlUserProfileTabs)).getTabAt(1).select();
        quiet();
        assertTrue(texts(row(posts, 0)).containsAll(asList("Sunny Saturday #casual", "2 likes")));
    }

    /** With three tabs, the Profile tab stays shown when the app comes back from the background. */
    @Test
    public void theProfileTabStaysAfterAPauseAndResume() {
        answered(Start.signIn("ann", "ann-pass1"), "{\"userSelection\":{\"gender\":\"female\",\"location2\":\"no\"}}");
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        assertEquals(3, tabs.getItemsCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProfileFragment);

        // Pause and resume go through the instrumentation, so the activity's own lifecycle
        // callbacks run as when the app leaves and returns to the foreground.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        quiet();
        assertEquals(2, tabs.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProfileFragment);
    }

    @Test
    public void anotherUsersProfileFromASearchFollowsAndUnfollows() {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 2);
        // A single ACTION_UP at (5, 5), with down and event time both now, is dispatched to the
        // search field instead of a click; the search screen is then expected on top.
        long t = SystemClock.uptimeMillis();
        main.findViewById(R.id.search).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        quiet();
        ((SearchView) top(main).findViewById(R.id.search)).setQuery("thread", false);
        quiet();
        tap(row((RecyclerView) top(main).findViewById(R.id.lvSearchResult), 0).findViewById(R.id.rl));
        assertTrue(texts(top(main)).contains("Thread House"));
        // The Edit button exists in the layout but is hidden on a profile that is not the
        // signed-in user's.
        assertFalse(top(main).findViewById(R.id.btnEdit).isShown());

        tap(top(main).findViewById(R.id.btnFollow));
        assertEquals("Following", text(top(main), R.id.btnFollow));
        tap(top(main).findViewById(R.id.followers));
        assertTrue(texts(row((RecyclerView) top(main).findViewById(R.id.wall_grid), 0)).contains("ann"));
        // Back leaves the followers list and returns to the same profile, so the follow button can
        // be tapped again.
        main.onBackPressed();
        quiet();
        tap(top(main).findViewById(R.id.btnFollow));
        assertEquals("Follow", text(top(main), R.id.btnFollow));
        tap(top(main).findViewById(R.id.followers));
        // After the unfollow the followers list is empty: zero rows, not a row without the user.
        assertEquals(0, ((RecyclerView) top(main).findViewById(R.id.wall_grid)).getAdapter().getItemCount());
    }

    @Test
    public void followersAndFollowingsListsFollowBackAndOpenProfiles() {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        tap(main.findViewById(R.id.following_numbers));
        assertEquals("Following (2)", text(top(main), R.id.title));
        assertEquals(2, ((RecyclerView) top(main).findViewById(R.id.wall_grid)).getAdapter().getItemCount());
        // The list's own back button closes it before the followers count is tapped on the profile
        // below.
        tap(top(main).findViewById(R.id.back));

        tap(main.findViewById(R.id.followers));
        RecyclerView list = top(main).findViewById(R.id.wall_grid);
        assertEquals("Followers (1)", text(top(main), R.id.title));
        assertTrue(texts(row(list, 0)).containsAll(asList("zoe", "Follow", "Texas, United States")));
        // Following back from inside the list flips that row's button label at once.
        tap(row(list, 0).findViewById(R.id.btnFollowStylistItem));
        assertEquals("Following", text(row(list, 0), R.id.btnFollowStylistItem));

        tap(row(list, 0).findViewById(R.id.tvStylistTitle));
        // Title, follow state and Style me label are joined with spaces so one assertion checks
        // all three on the opened profile.
        assertEquals("zoe Following Style me", text(top(main), R.id.title) + " " + text(top(main), R.id.btnFollow)
                + " " + text(top(main), R.id.btnStyleMe));
    }

    @Test
    public void aFollowThatTheServerRefusesFlipsBackWithItsMessage() {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        tap(main.findViewById(R.id.followers));
        // The opened profile is the first follower's, whom the signed-in user does not yet follow.
        tap(row((RecyclerView) top(main).findViewById(R.id.wall_grid), 0).findViewById(R.id.tvStylistTitle));
        // The session ends on another device.
        AlraniaUser me = AlraniaApplication.getInstance().getUser();
        // Logging out through a request sent outside the app ends the session the app still holds,
        // so its next follow request is refused.
        send(AlraniaUserRequestFactory.logOutUser(me.getUserId(), me.getAuthKey()));

        tap(top(main).findViewById(R.id.btnFollow));
        // The label flips back to Follow and the button is enabled again, so a refused follow
        // leaves no pending state behind.
        assertEquals("Follow", text(top(main), R.id.btnFollow));
        assertTrue(top(main).findViewById(R.id.btnFollow).isEnabled());
        // startsWith because the toast opens with the app's error string and may carry the
        // server's message after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.following_user_error)));
    }

    @Test
    public void aPostFromTheProfileOpensDetailsItsHashtagAndZoom() {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        // performClick is called directly instead of tap, so the picture need not be shown, which
        // tap would assert.
        row((RecyclerView) main.findViewById(R.id.rvUserPosts), 0).findViewById(R.id.postimage).performClick();
        AppCompatActivity details = (AppCompatActivity) next(main);
        assertTrue(details instanceof PostDetails);
        quiet();
        TextView description = details.findViewById(R.id.post_description);
        assertEquals("Sunny Saturday #casual", description.getText().toString());

        details.findViewById(R.id.imagePost).performClick();
        Activity zoom = next(details);
        assertTrue(zoom instanceof PostZoomView && !zoom.isFinishing());

        Spanned tags = (Spanned) description.getText();
        // The first clickable span found from the first '#' to the end is the hashtag's; its
        // onClick is called directly since no touch reaches the text in this setup.
        tags.getSpans(tags.toString().indexOf('#'), tags.length(), ClickableSpan.class)[0].onClick(description);
        quiet();
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HashtagFragment);
        assertEquals("#casual", text(details, R.id.title));
        RecyclerView feed = details.findViewById(R.id.fragment_container).findViewById(R.id.wall_grid);
        // Two posts carry the tag, the user's own and one of another account, which is in row 1.
        assertEquals(2, feed.getAdapter().getItemCount());
        assertTrue(texts(row(feed, 1)).contains("New knits are in #casual"));
    }

    @Test
    public void theStarScreenInvitesAndASharedPostEarnsPoints() throws Exception {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        tap(main.findViewById(R.id.starPointsCount));
        Activity star = next(main);
        quiet();
        List<String> shown = texts(star.getWindow().getDecorView());
        // The whole list goes into the failure message so a missing text shows what the screen
        // held instead.
        assertTrue(shown.toString(), shown.containsAll(asList("30", "Your code: ANN4")));
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("You are 70 points away")));
        tap(star.findViewById(R.id.immessage));
        // The started intent is a chooser, so the SMS intent is read from its EXTRA_INTENT.
        Intent sms = shadowOf(star).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("Join me on Alrania with my code ANN4 and get styled: http://invite.shopapp.example/ANN4", sms.getStringExtra("sms_body"));
        tap(star.findViewById(R.id.imwhatsapp));
        // No app answers the messaging option, so the screen only shows this toast and starts
        // nothing.
        assertEquals("Whatsapp Application is not available", ShadowToast.getTextOfLatestToast());

        ((TabLayout) main.findViewById(R.id.tlUserProfileTabs)).getTabAt(1).select();
        quiet();
        RecyclerView posts = main.findViewById(R.id.rvUserPosts);
        // Without the other app, its store page opens.
        Activity share = shared(main, posts);
        assertEquals(Uri.parse("market://details?id=com.twitter.android"), shadowOf(share).getNextStartedActivity().getData());
        assertTrue(share.isFinishing());

        // Registering the activity with an ACTION_SEND filter for image types in the package
        // manager is what lets the second share resolve to it.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, filter);
        share = shared(main, posts);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(twitter, sent.getComponent());
        assertEquals("Casual,  @myfashom", sent.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM holds the path of the picture written for the share; a non-empty file shows
        // the image was saved before sending.
        assertTrue(new File(String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM))).length() > 0);
        // Delivering RESULT_OK ends the share; the screen then finishes and the points are
        // expected to rise.
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, new Intent());
        assertTrue(Start.waitUntil(share::isFinishing));

        tap(main.findViewById(R.id.starPointsCount));
        star = next(main);
        quiet();
        // 40 is 30 plus the 10 points the successful share added.
        assertEquals("40", text(star, R.id.txtfashom_points));
    }

    /** The list's first post, once its picture shows, shared to Twitter: the share screen it opens. */
    private static Activity shared(AppCompatActivity main, RecyclerView posts) {
        // Polls until the first row's image has a drawable; only then the row's more menu is
        // opened and the option chosen in the dialog it shows.
        assertTrue(Start.waitUntil(() -> ((ImageView) row(posts, 0).findViewById(R.id.imagePost)).getDrawable() != null));
        row(posts, 0).findViewById(R.id.btnMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txttwitter).performClick();
        return next(main);
    }

    @Test
    public void anEditedProfileShowsAfterARestart() throws Exception {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        ImageView shown = main.findViewById(R.id.userimage);
        // Waiting for a drawn picture first makes the stored centre colour that of the loaded
        // picture, not of an empty view.
        assertTrue(Start.waitUntil(() -> centre(shown) != -1));
        int before = centre(shown);
        tap(main.findViewById(R.id.btnEdit));
        // The intent is kept so the edit screen's result can be handed back to the profile under
        // it.
        Intent editing = shadowOf(main).getNextStartedActivity();
        Activity edit = Start.followed(editing);
        ((EditText) edit.findViewById(R.id.firstname)).setText("Annie");
        ((EditText) edit.findViewById(R.id.description)).setText("Loves #casual looks");
        ((EditText) edit.findViewById(R.id.website)).setText("www.annie.com");
        // The country is picked before the state, so the state list offers the state of the picked
        // country.
        pick(edit, R.id.country, "United States");
        pick(edit, R.id.state, "New York");
        tap(edit.findViewById(R.id.uploadimage));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallary).performClick();
        // The upload dialog's gallery button starts the picker, whose result pickedAndCropped
        // delivers along with the crop.
        pickedAndCropped(edit);
        tap(edit.findViewById(R.id.save));
        assertTrue(Start.waitUntil(edit::isFinishing));
        // The edit screen's result is passed back by hand, which the saved-changes toast depends
        // on.
        shadowOf(main).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(main.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());

        // started(4) relaunches the app as the stored user, so the profile is read again from the
        // backend rather than kept from the last screen.
        Activity again = started(4);
        assertTrue(texts(again.findViewById(R.id.main_content)).containsAll(
                asList("Annie Lee", "New York, United States", "www.annie.com", "Loves #casual looks")));
        // Robolectric's MediaStore hands the screen a blank picture of its own: it replaces the old one.
        ImageView image = again.findViewById(R.id.userimage);
        assertTrue(Start.waitUntil(() -> centre(image) != -1 && centre(image) != before));
        // the edit screen opens on the saved location
        tap(again.findViewById(R.id.btnEdit));
        Activity editAgain = Start.followed(shadowOf(again).getNextStartedActivity());
        // The edit screen shows the saved country and state, not the first items of its lists.
        assertEquals("United States", text(editAgain, R.id.country));
        assertEquals("New York", text(editAgain, R.id.state));
    }

    /** The colour at the centre of the shown picture; -1 while none is shown. */
    private static int centre(ImageView image) {
        // Any drawable that is not a bitmap, or none, reads as -1, so callers can poll until a
        // real picture shows.
        if (!(image.getDrawable() instanceof BitmapDrawable)) return -1;
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel of the bitmap, e.g. (20, 30) for a 40 by 60 picture, stands for its
        // content in the before and after comparison.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void pick(Activity edit, int field, String item) {
        edit.findViewById(field).performClick();
        // The dialog opens after the click, not during it, so the test polls until the latest
        // dialog shows and holds its list.
        assertTrue(Start.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Every matching item is clicked, passing its position as the id too; with no match
        // nothing is clicked and the assertion below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        assertEquals(item, text(edit, field));
    }

    @Test
    public void anInvalidFieldIsRefusedWithItsMessage() {
        AppCompatActivity main = signedIn("ann", "ann-pass1", 4);
        tap(main.findViewById(R.id.btnEdit));
        Activity edit = next(main);
        // Each check changes one field and restores it after, so each message comes from that
        // field alone.
        refused(edit, R.id.website, "annie.example.com", R.string.wrong_website_format);
        refused(edit, R.id.firstname, "Ann Marie Lee", R.string.enter_valid_first_name);
        refused(edit, R.id.firstname, "", R.string.first_name_rule);
        // Builds a run of 151 'a' characters, which the description field refuses.
        refused(edit, R.id.description, new String(new char[151]).replace('\0', 'a'), R.string.description_exceed);

        // A second account is signed in for a check that applies to business profiles only.
        main = signedIn("threadhouse", "thread-pass1", 4);
        tap(main.findViewById(R.id.btnEdit));
        refused(next(main), R.id.firstname, "Thread House 2", R.string.business_name_contain);
    }

    /** Saves with one field changed: the field shows the message and the screen stays. */
    private static void refused(Activity edit, int field, String value, int message) {
        // Refusing a field must leave the screen open and set the error on that field, not only
        // show a toast.
        EditText text = edit.findViewById(field);
        String before = text.getText().toString();
        text.setText(value);
        edit.findViewById(R.id.save).performClick();
        quiet();
        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals(edit.getString(message), String.valueOf(text.getError()));
        assertFalse(edit.isFinishing());
        // Old text restored and error cleared so the next check on the same screen starts from a
        // valid form.
        text.setText(before);
        text.setError(null);
    }
}
