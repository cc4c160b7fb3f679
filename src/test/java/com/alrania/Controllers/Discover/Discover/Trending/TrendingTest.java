/*
 * Checks Discover's Trending page for ann after leo has posted 30 looks. The horizontal most-liked
 * strip and the vertical latest grid each show a first page of 20, open a post on tap, and grow to
 * 38 rows when scrolled to the end. The view-all button opens a full list. opened taps a row's
 * image and returns the details activity's texts joined into one string, so checks use contains.
 */
package com.alrania.Controllers.Discover.Discover.Trending;

import static com.alrania.Controllers.Discover.Discover.DiscoverHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.alrania.Controllers.Discover.Discover.DiscoverHost;
import com.alrania.Controllers.Discover.Discover.List.ListClass;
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

/** The Discover tab's Trending page: the most-liked strip and the latest grid. */
@RunWith(RobolectricTestRunner.class)
public class TrendingTest {

    private AlraniaTestServer server;

    @Before
    public void startBackend() {
        server = Start.backend();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private static String opened(Main main, RecyclerView list, int position) {
        row(list, position).findViewById(R.id.postimage).performClick();
        Activity details = DiscoverHost.started(main);
        Start.settle();
        return Start.texts(details.getWindow().getDecorView()).toString();
    }

    @Test
    public void theStripAndTheGridPageOpenPostsAndViewAll() {
        Seed.posts(server, "leo", 30);
        Main main = DiscoverHost.open("ann");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView strip = main.findViewById(R.id.horizontal);
        RecyclerView grid = main.findViewById(R.id.vertical);
        assertEquals(20, strip.getAdapter().getItemCount());
        assertEquals(20, grid.getAdapter().getItemCount());

        assertTrue(opened(main, strip, 0).contains("3 likes"));
        assertTrue(opened(main, grid, 19).contains("Look 11 #look11"));

        // The strip scrolls sideways, so it is laid out at a width and scrolled on x, while the
        // grid gets a height and is scrolled on y. 38 is the first page of 20 plus 18 more.
        DiscoverHost.layout(strip, 300);
        strip.scrollBy(100000, 0);
        assertTrue(Start.waitUntil(() -> strip.getAdapter().getItemCount() == 38));
        DiscoverHost.layout(grid, 1920);
        grid.scrollBy(0, 100000);
        assertTrue(Start.waitUntil(() -> grid.getAdapter().getItemCount() == 38));

        main.findViewById(R.id.viewallpopular).performClick();
        Start.settle();
        ListClass all = (ListClass) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        RecyclerView list = all.getView().findViewById(R.id.wall_grid);
        assertEquals(20, list.getAdapter().getItemCount());
        // The like count is the fourth text of a row, the same 3 likes as the strip's first post.
        assertEquals("3 likes", Start.texts(row(list, 0)).get(3));
    }
}
