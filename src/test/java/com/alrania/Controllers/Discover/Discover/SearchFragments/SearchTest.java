/*
 * Opens the Discover search for ann and checks its four tabs: users, stylists, tags and
 * categories. Each tab is checked for its result rows for a query, where tapping a row leads, and
 * the empty-result text. openTheSearch stores the query field and the pager in fields that search,
 * page and list then read. search switches the tab and waits both before and after typing, so the
 * list it reads reflects that query.
 */
package com.alrania.Controllers.Discover.Discover.SearchFragments;

import static com.alrania.Controllers.Discover.Discover.DiscoverHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;

import com.alrania.Controllers.Discover.Discover.DiscoverHost;
import com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails.PostDetails;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.MainController.Main;
import com.alrania.R;
import com.alrania.Start;
import com.alrania.server.AlraniaTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The search screen that the toolbar's search field opens on the Discover tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private AlraniaTestServer server;
    private Main main;
    private SearchView query;
    private ViewPager pages;

    @Before
    public void openTheSearch() {
        server = Start.backend();
        main = DiscoverHost.open("ann");
        // The search field is opened with a raw ACTION_UP touch event rather than performClick,
        // which would not reach a touch listener.
        main.findViewById(R.id.search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Start.settle();
        // The search screen sits in android.R.id.content, not in R.id.main_content like the other
        // Discover screens.
        View screen = main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        query = screen.findViewById(R.id.search);
        pages = screen.findViewById(R.id.pager);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Shows a tab, types the query once the tab's own search with the last query has come back,
     * and returns the first text of each result row.
     */
    private List<String> search(int tab, String text) {
        pages.setCurrentItem(tab);
        // Waiting here lets the newly shown tab finish its search with the previous query, so late
        // results from it cannot replace those for text.
        Start.quiet();
        query.setQuery(text, false);
        Start.quiet();
        RecyclerView list = list(tab);
        List<String> titles = new ArrayList<>();
        // An empty result hides the list, and the isShown guard then gives an empty list without
        // reading rows. anEmptyResultSaysSo relies on that.
        for (int i = 0; list.isShown() && i < list.getAdapter().getItemCount(); i++)
            titles.add(Start.texts(row(list, i)).get(0));
        return titles;
    }

    private View page(int tab) {
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(tab).getView();
    }

    private RecyclerView list(int tab) {
        return page(tab).findViewById(R.id.lvSearchResult);
    }

    @Test
    public void usersStylistsTagsAndCategoriesAreFoundAndOpen() {
        assertEquals("[Mia Stone]", search(0, "mi").toString());
        row(list(0), 0).findViewById(R.id.rl).performClick();
        Start.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ProfileFragment);
        // Back leaves the profile, so the search screen is on top again for the following
        // searches.
        main.onBackPressed();

        assertEquals("[Zoe Park]", search(1, "zo").toString());
        assertEquals("[Casual, Casual, Casual]", search(2, "casual").toString());
        assertEquals("[Work]", search(3, "wor").toString());

        row(list(3), 0).findViewById(R.id.rl).performClick();
        // The category row opens its post in a new activity, which DiscoverHost.started returns.
        // Its texts are read after settle, once the post is shown.
        Activity details = DiscoverHost.started(main);
        assertTrue(details instanceof PostDetails);
        Start.settle();
        assertTrue(Start.texts(details.getWindow().getDecorView()).contains("Navy suit for Monday #work"));
    }

    @Test
    public void anEmptyResultSaysSo() {
        for (int tab = 0; tab < 4; tab++) {
            assertTrue(search(tab, "qqq").isEmpty());
            // Every tab, the tags and categories tabs included, shows the same No users found text
            // as its first text.
            assertEquals("No users found", Start.texts(page(tab)).get(0));
        }
    }
}
