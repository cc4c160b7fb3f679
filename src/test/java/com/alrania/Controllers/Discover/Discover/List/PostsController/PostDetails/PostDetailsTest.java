/*
 * Opens post details from ann's Discover feed and checks what each action shows on screen and what
 * the backend then holds. openTheFeed runs before every test: it starts the backend, signs ann in
 * and keeps main and feed for the helpers. details taps a row's picture and returns the activity
 * that tap started. threadhousePost reaches threadhouse's post through the first tag of feed row
 * 4, and comments reads a post's comments straight from the backend with ann's credentials.
 * Reopening a post after onBackPressed builds a new details screen from the feed, so checks made
 * after that show stored state rather than local changes.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails;

import static com.alrania.Controllers.Discover.Discover.DiscoverHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.AlraniaPost;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.Controllers.Discover.Discover.DiscoverHost;
import com.alrania.Controllers.Profile.PostController.PostZoomView;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;

/** Post details (PostDetails) and the comments screen, opened from the Discover feed. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    private AlraniaTestServer server;
    /**
     * Set in openTheFeed. details() takes the next activity started from main, which also hosts
     * the tag list reached from the feed.
     */
    private Main main;
    private RecyclerView feed;

    @Before
    public void openTheFeed() {
        server = Start.backend();
        main = DiscoverHost.open("ann");
        feed = main.findViewById(R.id.wall_grid);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Taps the picture of a row of a list and returns the details screen, loaded. */
    private Activity details(RecyclerView list, int position) {
        // started turns the intent that the tap produced into the details activity, and settle
        // lets its data load before callers read it.
        row(list, position).findViewById(R.id.imagePost).performClick();
        Activity details = DiscoverHost.started(main);
        Start.settle();
        return details;
    }

    /** The details of threadhouse's post, reached through the #casual tag of ann's own post. */
    private Activity threadhousePost() {
        // Row 4 is ann's own post. Its first ClickableSpan is a tag whose post list has
        // threadhouse's post at row 1.
        TextView description = row(feed, 4).findViewById(R.id.post_description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        Start.settle();
        return details(main.findViewById(R.id.fragment_container).findViewById(R.id.wall_grid), 1);
    }

    /** The comments of the shown post, as the backend holds them. */
    private static String comments(Activity details) {
        AlraniaUser me = AlraniaApplication.getInstance().getUser();
        // The post arrives as the serialized "post" extra of the details intent. Its String id is
        // parsed because the request takes an int.
        String id = ((AlraniaPost) details.getIntent().getSerializableExtra("post")).getId();
        return DiscoverHost.ask(AlraniaPostRequestFactory.getCommentsForPostRequest(me.getUserId(), me.getAuthKey(),
                Integer.parseInt(id), "token")).toString();
    }

    @Test
    public void theDetailsShowThePostWithItsTagWhoseSiteOpensAndThePictureZooms() {
        Activity details = threadhousePost();

        // subList(0, 3) takes three texts. "New York, NY, USA" is one of them, which is why the
        // printed list shows commas inside it.
        assertEquals("[Photo, threadhouse, New York, NY, USA]", Start.texts(details.getWindow().getDecorView()).subList(0, 3).toString());
        // On this screen the list under commentsRecyclerView starts with the post's tagged item
        // and its Want it button.
        RecyclerView tags = details.findViewById(R.id.commentsRecyclerView);
        assertEquals("[Casual]", Start.texts(row(details.findViewById(R.id.cateogryRecyclerView), 0)).toString());
        assertEquals("[Want it, Sweater..From, Thread House #Casual, 70$]", Start.texts(row(tags, 0)).toString());

        // Want it sends an ACTION_VIEW intent carrying the tagged item's site address.
        row(tags, 0).findViewById(R.id.wantit).performClick();
        Intent site = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://threadhouse.example", site.getDataString());

        // A tap on the picture opens PostZoomView, which must still be running afterwards and not
        // close at once.
        details.findViewById(R.id.imagePost).performClick();
        Activity zoom = DiscoverHost.started(details);
        assertTrue(zoom instanceof PostZoomView);
        assertFalse(zoom.isFinishing());
    }

    @Test
    public void aLikeInTheDetailsHoldsAndTheCountListsTheLikers() {
        // Row 3 is leo's post, and ann's like makes it 2 likes. Reopening after Back builds a new
        // screen, so the 2 and the purple heart must come from the backend.
        Activity details = details(feed, 3);
        details.findViewById(R.id.like).performClick();
        Start.settle();
        assertEquals("[2 likes]", Start.texts(details.findViewById(R.id.tsLikesCounter)).toString());
        details.onBackPressed();

        details = details(feed, 3);
        assertEquals("[2 likes]", Start.texts(details.findViewById(R.id.tsLikesCounter)).toString());
        assertEquals(R.drawable.ic_heart_purple, shadowOf(((android.widget.ImageView) details.findViewById(R.id.like)).getDrawable()).getCreatedFromResId());
        details.findViewById(R.id.tsLikesCounter).performClick();
        Start.settle();
        // The likers list shows mia before ann.
        assertEquals("[mia, ann]", Start.texts(details.findViewById(R.id.recyclerViewAdvice)).toString());
    }

    @Test
    public void aCommentWithAMentionShowsAtOnceAndAfterReload() {
        Activity details = details(feed, 3);
        MultiAutoCompleteTextView box = details.findViewById(R.id.commentAutoComplete);
        // Two empty cases come first: nothing typed, then only spaces. The toast counter proves
        // the second tap showed a toast of its own and did not just leave the first one as latest.
        details.findViewById(R.id.makecomment).performClick();
        assertEquals(details.getString(R.string.please_enter_comment), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        DiscoverHost.type(box, "  ");
        details.findViewById(R.id.makecomment).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(details.getString(R.string.please_enter_comment), ShadowToast.getTextOfLatestToast());
        // Clears the spaces, so the comment starts at the first typed character.
        box.setText("");

        // Typed one character at a time, 150 ms apart, so the @leo mention can bring up the
        // suggestion popup. The wait holds until the popup shows exactly one entry.
        DiscoverHost.type(box, "Sharp @leo");
        assertTrue(Start.waitUntil(() -> box.isPopupShowing() && box.getAdapter().getCount() == 1));
        assertEquals("leo", box.getAdapter().getItem(0));
        details.findViewById(R.id.makecomment).performClick();
        RecyclerView talk = details.findViewById(R.id.commentsRecyclerView);
        // Read before Start.settle(), so the comment must be in the list right after the tap, as
        // row 2 with its time shown as now.
        assertEquals("[ann, Sharp @leo, now]", Start.texts(row(talk, 2)).toString());
        Start.settle();

        String stored = comments(details);
        // The backend holds the text form-encoded, with a space as + and @ as %40. The mention is
        // stored as a JSON list naming user id 2, the suggested leo.
        assertTrue(stored, stored.contains("\"commentText\":\"Sharp+%40leo\",\"mentions\":\"[{\\\"user_id\\\":\\\"2\\\"}]\""));
        details.onBackPressed();
        // A new details screen reloads the comments, and the text must come back decoded.
        details = details(feed, 3);
        assertEquals("Sharp @leo", Start.texts(row((RecyclerView) details.findViewById(R.id.commentsRecyclerView), 2)).get(1));
    }

    /** A comment with a plus sign shows as typed, at once and after reload. */
    @Test
    public void aCommentWithAPlusSignShowsAsTyped() {
        // Comments are stored form-encoded, where + stands for a space, so a typed + must still
        // read 1+1, not 1 1, both at once and after a reload.
        Activity details = details(feed, 3);
        DiscoverHost.type(details.findViewById(R.id.commentAutoComplete), "1+1");
        details.findViewById(R.id.makecomment).performClick();
        Start.settle();
        assertEquals("1+1", Start.texts(row((RecyclerView) details.findViewById(R.id.commentsRecyclerView), 2)).get(1));
        details.onBackPressed();
        details = details(feed, 3);
        assertEquals("1+1", Start.texts(row((RecyclerView) details.findViewById(R.id.commentsRecyclerView), 2)).get(1));
    }

    @Test
    public void theCommentsScreenRepliesReportsAnothersCommentAndDeletesOwn() throws Exception {
        AlraniaUser me = AlraniaApplication.getInstance().getUser();
        // Adds two of ann's comments to post 7 straight through the backend. Text passed to this
        // request is read form-encoded, so Also+mine later shows as Also mine.
        for (String text : new String[] {"Mine", "Also+mine"})
            DiscoverHost.ask(AlraniaPostRequestFactory.getCommentPostRequest(me.getUserId(), "7", text, me.getAuthKey(), "token", new ArrayList<>()));
        Activity details = details(feed, 2);
        // 4 = the post's two existing comments plus ann's two, because feed row 2 is post 7.
        assertEquals("More Comments 4 >", ((TextView) details.findViewById(R.id.commentsCount)).getText().toString());
        details.findViewById(R.id.commentsCount).performClick();
        Activity all = DiscoverHost.started(details);
        Start.settle();
        RecyclerView list = all.findViewById(R.id.recyclerViewAdvice);
        MultiAutoCompleteTextView box = all.findViewById(R.id.commentAutoComplete);

        // Row 1 is leo's comment, and its menu's Reply fills the box with @leo and a space.
        // setSelection moves the cursor to the end because type inserts at the selection start.
        row(list, 1).findViewById(R.id.extraReport).performClick();
        DiscoverHost.choose("Reply");
        assertEquals("@leo ", box.getText().toString());
        box.setSelection(box.length());
        DiscoverHost.type(box, "thanks");
        all.findViewById(R.id.makecomment).performClick();
        Start.settle();
        // 5 = the four comments plus the reply.
        assertEquals(5, list.getAdapter().getItemCount());
        // Report is chosen on leo's comment, then Delete on row 2, ann's Mine.
        row(list, 1).findViewById(R.id.extraReport).performClick();
        DiscoverHost.choose("Report");
        assertEquals("Thank you, the post was reported", ShadowToast.getTextOfLatestToast());
        row(list, 2).findViewById(R.id.extraReport).performClick();
        DiscoverHost.choose("Delete");

        assertEquals("The comment was deleted", ShadowToast.getTextOfLatestToast());
        // After both actions Mine is gone, leo's reported comment stays and the reply comes last.
        assertEquals("[Love this color, Great fit, Also mine, @leo thanks]", texts(list));
        String stored = comments(details);
        // The check uses a capital M, so it can only match the deleted comment and not the kept
        // one with a lowercase mine.
        assertFalse(stored, stored.contains("Mine"));
        assertTrue(stored, stored.contains("%40leo+thanks"));
    }

    /**
     * Collects the second text of each row, the comment text, since rows read author, text, time.
     * row() lays the list out tall enough for every row to be bound.
     */
    private static String texts(RecyclerView list) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(Start.texts(row(list, i)).get(1));
        return texts.toString();
    }

    @Test
    public void aPostIsReportedAndOwnPostIsDeletedLeavingTheFeed() throws Exception {
        // Row 2 is another user's post, so its dialog offers Report without Delete. Later, row 4
        // is ann's own post and offers Delete without Report.
        Activity details = details(feed, 2);
        details.findViewById(R.id.report).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.findViewById(R.id.delete_button).isShown());
        dialog.findViewById(R.id.report_button).performClick();
        Start.settle();
        assertEquals("Thank you, the post was reported", ShadowToast.getTextOfLatestToast());

        details = details(feed, 4);
        details.findViewById(R.id.report).performClick();
        // Set after the dialog is open, so only the delete request fails. The details screen must
        // stay open and show the failed_to_delete toast.
        AlraniaPostRequestFactory.BASE_URL = "http://127.0.0.1:9";
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_button).performClick();
        Start.settle();
        assertEquals(details.getString(R.string.failed_to_delete), ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        // Restores the backend for the retry, which must close the details screen.
        AlraniaPostRequestFactory.BASE_URL = server.baseUrl();
        details.findViewById(R.id.report).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.findViewById(R.id.report_button).isShown());
        dialog.findViewById(R.id.delete_button).performClick();
        Start.settle();
        assertTrue(details.isFinishing());
        DiscoverHost.pull((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.swipe_container));
        // 6 = one row fewer than the 7 rows of ann's feed. The wait covers the pull's asynchronous
        // reload.
        assertTrue(Start.waitUntil(() -> feed.getAdapter().getItemCount() == 6));
        assertFalse(Start.texts(feed).contains("Sunny Saturday #casual"));
    }

    @Test
    public void aPostIsSharedToInstagramWithItsWatermarkedPicture() throws Exception {
        Activity details = details(feed, 2);
        // The share dialog's option leads to a caption dialog. Its OK button starts the intent
        // kept in toShare, which is followed twice below.
        details.findViewById(R.id.share).performClick();
        Start.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtinstagram).performClick();
        Dialog caption = ShadowDialog.getLatestDialog();
        assertTrue(Start.texts(caption.getWindow().getDecorView()).contains("Evening @myfashom Dress @Northwind"));
        caption.findViewById(R.id.btnok).performClick();
        Intent toShare = shadowOf(details).getNextStartedActivity();

        Activity share = Start.followed(toShare);
        assertEquals("market://details?id=com.instagram.android", shadowOf(share).getNextStartedActivity().getDataString());

        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.android.Share";
        // Registers a matching activity, so the second run of the same intent finds the target
        // app.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), instagram);
        share = Start.followed(toShare);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android.Share", sent.getComponent().getClassName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // another app may read no file Uri
        // The shared picture is decoded to check its 4:5 width-to-height ratio, so any scaled copy
        // of the picture still passes.
        try (InputStream picture = share.getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(picture);
            assertEquals(4 * shared.getHeight(), 5 * shared.getWidth()); // the 480 x 600 picture
        }
        // An OK result from the target app must make the share screen finish on its own.
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(Start.waitUntil(share::isFinishing));
    }

    @Test
    public void theAuthorIsFollowedFromTheDetails() {
        Activity details = threadhousePost();

        // A follow from the details screen hides the button, and the backend's followings list
        // then includes threadhouse.
        details.findViewById(R.id.follow).performClick();
        Start.settle();

        assertFalse(details.findViewById(R.id.follow).isShown());
        assertTrue(DiscoverHost.followings().contains("threadhouse"));
    }

    /** A follow that the backend answers with an HTTP error says so and leaves the button to try again. */
    @Test
    public void aFollowTheBackendRejectsShowsTheFollowError() {
        Activity details = threadhousePost();

        // Points requests at a path under the live backend, which answers the follow with an HTTP
        // error rather than failing to connect.
        AlraniaPostRequestFactory.BASE_URL = server.baseUrl() + "/moved";
        details.findViewById(R.id.follow).performClick();
        Start.settle();

        // The expected toast is the following_user_error text with a period added at the end.
        assertEquals(details.getString(R.string.following_user_error) + ".", ShadowToast.getTextOfLatestToast());
        assertTrue(details.findViewById(R.id.follow).isShown());
    }

    @Test
    public void aCategoryListsItsPosts() {
        Activity details = details(feed, 3);

        // Row 3 is leo's post. Tapping its first category, Street, shows that category's posts
        // inside the details screen under main_content.
        row(details.findViewById(R.id.cateogryRecyclerView), 0).findViewById(R.id.category).performClick();
        Start.settle();

        assertEquals("Street", ((TextView) details.findViewById(R.id.title)).getText().toString());
        RecyclerView list = details.findViewById(R.id.main_content).findViewById(R.id.wall_grid);
        assertEquals(1, list.getAdapter().getItemCount());
        // Text 5 of the row is its shortened description.
        assertEquals("Grey layers for the city #stree...more", Start.texts(row(list, 0)).get(5));
    }
}
