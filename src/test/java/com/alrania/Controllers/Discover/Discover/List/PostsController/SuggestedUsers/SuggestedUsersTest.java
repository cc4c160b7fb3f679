/*
 * Drives the suggested-stylists list against a local test backend. Ann opens Discover and taps See
 * all on the feed's row at position 1. The test then checks the first page, the next page that
 * loads on scroll, a follow that removes a row, and a pull-to-refresh that reloads page one. Each
 * test gets a fresh backend from startBackend, and stopBackend stops it.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.SuggestedUsers;

import static com.alrania.Controllers.Discover.Discover.DiscoverHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

/** "See all" of the feed's suggested-users row: the paged list of suggested stylists. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedUsersTest {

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
    public void theListPagesFollowsAndRefreshes() throws Exception {
        Seed.stylists(server, 25);
        Main main = DiscoverHost.open("ann");
        row(main.findViewById(R.id.wall_grid), 1).findViewById(R.id.seeAll).performClick();
        Start.settle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        RecyclerView list = screen.findViewById(R.id.list);
        // The first 20 stylists, most followed first, less mia and leo whom ann follows.
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals("zoe", Start.texts(row(list, 0)).get(0));

        DiscoverHost.layout(list, 1920);
        list.scrollBy(0, 100000);
        // scrollBy only moves a list that has been laid out, so the list gets a height first. The
        // next page arrives asynchronously, so the test polls until the count reaches 26 instead
        // of asserting at once.
        assertTrue(Start.waitUntil(() -> list.getAdapter().getItemCount() == 26));

        row(list, 0).findViewById(R.id.followSugg).performClick();
        // Following zoe takes her row out of the list, so 26 becomes 25.
        assertTrue(Start.waitUntil(() -> list.getAdapter().getItemCount() == 25));
        assertTrue(DiscoverHost.followings().contains("zoe"));

        DiscoverHost.pull((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout));
        // The refresh reloads the first page of 20 less mia, leo and now zoe: 20 - 3 = 17, with
        // stylist0 in the top row.
        assertTrue(Start.waitUntil(() -> list.getAdapter().getItemCount() == 17));
        assertEquals("stylist0", Start.texts(row(list, 0)).get(0));
    }
}
