/*
 * Drives the Discover tab's feed through its UI against a test backend, then checks both the rows
 * on screen and, through DiscoverHost.ask, what the backend stored. Each test signs in the seeded
 * user ann. The feed puts a picture-of-the-day row at 0 and a suggestions row at 1, with posts
 * from row 2 on, so item counts run two above the post count. Some tests point
 * AlraniaPostRequestFactory.BASE_URL at a local address where requests fail, to check how failures
 * look. taggedPosts is shared by the two tests that start from a hashtag's list of posts.
 */
package com.alrania.Controllers.Discover.Discover.List;

import static com.alrania.Controllers.Discover.Discover.DiscoverHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.Controllers.Discover.Discover.DiscoverHost;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;
import com.alrania.server.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Discover tab's following feed (ListClass) against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Started by startBackend and stopped by stopBackend around every test; Seed.posts writes
     * extra posts into it.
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

    @Test
    public void theFeedShowsFollowedUsersPostsAndSuggestions() {
        Main main = DiscoverHost.open("ann");
        RecyclerView list = main.findViewById(R.id.wall_grid);

        // Row 0 is the picture of the day and row 1 the suggestions, where zoe and sam are offered
        // but leo, whom ann follows, is not.
        List<String> pictureOfTheDay = Start.texts(row(list, 0));
        assertEquals("Photo of the day", pictureOfTheDay.get(0));
        List<String> suggestions = Start.texts(row(list, 1));
        assertTrue(suggestions.toString(), suggestions.contains("zoe") && suggestions.contains("sam") && !suggestions.contains("leo"));
        View post = row(list, 2);
        List<String> texts = Start.texts(post);
        texts.remove(2); // the date
        // The description is cut short with ...more, yet it still carries the two tappable
        // ClickableSpans checked next.
        assertEquals("[mia, New York, NY, USA, 3 likes, 2 comments, Red dress for a night out #red ...more, Northwind.]", texts.toString());
        TextView description = post.findViewById(R.id.post_description);
        ClickableSpan[] tags = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class);
        assertEquals(2, tags.length);
        // The picture loads asynchronously, so the test polls until the ImageView has a drawable,
        // fetching the row again on each poll instead of reusing post.
        assertTrue(Start.waitUntil(() -> ((ImageView) row(list, 2).findViewById(R.id.imagePost)).getDrawable() != null));
        // Only followed users (mia, leo) and ann herself: 5 posts, the picture of the day and the suggestions.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void theCachedFirstPageShowsWhileTheServerIsAway() {
        DiscoverHost.open("ann");
        // From here every request fails, so the second discover() can only show what the app kept
        // from the first load.
        AlraniaPostRequestFactory.BASE_URL = "http://127.0.0.1:9";

        RecyclerView list = DiscoverHost.discover().findViewById(R.id.wall_grid);

        // 5 rows: the five posts, without the picture-of-the-day or suggestions row, so ann's
        // red-dress post (row 2 online) is row 0 here.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(Start.texts(row(list, 0)).contains("Red dress for a night out #red ...more"));
    }

    @Test
    public void scrollingLoadsTheNextPageAndPullingReloadsTheFirst() throws Exception {
        Seed.posts(server, "leo", 20);
        Main main = DiscoverHost.open("ann");
        RecyclerView list = main.findViewById(R.id.wall_grid);
        // 22 = a first page of 20 posts + the 2 leading rows, although 25 posts now exist (5
        // seeded + 20 of leo's).
        assertEquals(22, list.getAdapter().getItemCount());

        // Gives the list a real 1080 x 1920 viewport, so that scrollBy can move it to the end,
        // which loads the next page.
        DiscoverHost.layout(list, 1920);
        list.scrollBy(0, 100000);
        // 27 = all 25 posts + 2 leading rows, once the second page of 5 arrives.
        assertTrue(Start.waitUntil(() -> list.getAdapter().getItemCount() == 27));
        assertEquals("Look 19 #look19", ((TextView) row(list, 26).findViewById(R.id.post_description)).getText().toString());

        DiscoverHost.pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_container));
        // The pull reloads only the first page, so the count drops back to 22.
        assertTrue(Start.waitUntil(() -> list.getAdapter().getItemCount() == 22));
    }

    @Test
    public void aLikeInTheFeedHoldsAfterARefreshAndListsTheLiker() throws Exception {
        Main main = DiscoverHost.open("ann");
        RecyclerView list = main.findViewById(R.id.wall_grid);
        // Row 3 is leo's post, liked by mia only. Later checks read the row again because the
        // refresh rebinds it.
        View leos = row(list, 3);
        assertEquals("1 like", Start.texts(leos.findViewById(R.id.tsLikesCounter)).get(0));

        leos.findViewById(R.id.btnLike).performClick();
        Start.settle();
        // After the refresh the count is read again, so a passing check means the backend holds
        // the like and it is not only drawn by the button.
        DiscoverHost.pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_container));
        Start.settle();

        leos = row(list, 3);
        assertEquals("2 likes", Start.texts(leos.findViewById(R.id.tsLikesCounter)).get(0));
        assertEquals(R.drawable.ic_heart_purple, shadowOf(((ImageView) leos.findViewById(R.id.btnLike)).getDrawable()).getCreatedFromResId());
        leos.findViewById(R.id.tsLikesCounter).performClick();
        Start.settle();
        // Tapping the counter opens the likers list, with mia before ann.
        assertEquals("[mia, ann]", Start.texts(main.findViewById(R.id.recyclerViewAdvice)).toString());

        // Back closes the likers list. A second tap on the purple heart then removes the like, and
        // after a refresh the count is back to 1.
        main.onBackPressed();
        row(list, 3).findViewById(R.id.btnLike).performClick();
        Start.settle();
        DiscoverHost.pull((SwipeRefreshLayout) main.findViewById(R.id.swipe_container));
        Start.settle();
        assertEquals("1 like", Start.texts(row(list, 3).findViewById(R.id.tsLikesCounter)).get(0));
    }

    /** Ann's feed, with the hashtag of its fifth row tapped: the list of that tag's posts. */
    private static RecyclerView taggedPosts() {
        Main main = DiscoverHost.open("ann");
        RecyclerView list = main.findViewById(R.id.wall_grid);
        TextView description = row(list, 4).findViewById(R.id.post_description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        Start.settle();
        // The tag screen has its own wall_grid inside fragment_container, so the lookup is scoped
        // there and not to the feed's list with the same id.
        return main.findViewById(R.id.fragment_container).findViewById(R.id.wall_grid);
    }

    @Test
    public void aHashtagListsItsPostsAndTheirAuthorsCanBeFollowed() {
        RecyclerView tagged = taggedPosts();
        // Two posts carry the tag. Row 1 is threadhouse's, and its follow button is still shown.
        assertEquals(2, tagged.getAdapter().getItemCount());
        View threadhouse = row(tagged, 1);
        assertEquals("threadhouse", Start.texts(threadhouse).get(0));
        threadhouse.findViewById(R.id.follow).performClick();
        Start.settle();

        // The follow button hides once the backend accepts, and the backend's own followings list
        // is checked next.
        assertFalse(row(tagged, 1).findViewById(R.id.follow).isShown());
        assertTrue(DiscoverHost.followings().contains("threadhouse"));
    }

    @Test
    public void aSuggestedUserIsFollowedFromTheRowAndLeavesIt() {
        Main main = DiscoverHost.open("ann");
        // The suggestions are a nested list of three cards inside row 1 of the feed.
        RecyclerView cards = row(main.findViewById(R.id.wall_grid), 1).findViewById(R.id.postRecycle);
        assertEquals(3, cards.getAdapter().getItemCount());

        // Card 2 is threadhouse. After the follow it leaves the row (3 cards to 2), and only
        // threadhouse, not sam, joins ann's followings.
        row(cards, 2).findViewById(R.id.followSugg).performClick();
        Start.settle();

        assertEquals(2, cards.getAdapter().getItemCount());
        String followings = DiscoverHost.followings();
        assertTrue(followings, followings.contains("threadhouse") && !followings.contains("sam"));
    }

    @Test
    public void aFailedFollowTurnsTheButtonBack() {
        RecyclerView tagged = taggedPosts();

        // Changed after the tag list has loaded, so only the follow request fails. The button must
        // come back and a toast must explain.
        AlraniaPostRequestFactory.BASE_URL = "http://127.0.0.1:9";
        row(tagged, 1).findViewById(R.id.follow).performClick();
        Start.settle();

        assertTrue(row(tagged, 1).findViewById(R.id.follow).isShown());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There was an error following this user"));
    }
}
