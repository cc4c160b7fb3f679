/*
 * Scroll listener that asks for the next page when the last visible item comes within a threshold
 * of the end of the list. On each scroll, onScrolled reads the item count and the last visible
 * position from the layout manager. A loading flag and the count seen at the last load keep a
 * request pending until the count grows. Subclasses implement onLoadMore to fetch and append
 * items, and resetState returns paging to its start for a fresh list.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Number of items from the end at which loading starts; the grid constructors multiply it by
     * the span count, e.g. 3 spans give 24.
     */
    private int visibleThreshold = 8;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so that the first data to arrive sets the baseline instead of triggering a load;
     * set again after each onLoadMore until the count grows.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Returns the largest of the per-span last positions, e.g. [5, 7, 6] gives 7; an empty array
     * gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount();

        // StaggeredGridLayoutManager reports one last position per span. GridLayoutManager is
        // tested before LinearLayoutManager because it is a subclass of it.
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }


        // A smaller count means the list was cleared or replaced, so paging restarts. With zero
        // items, loading is set so the next non-empty count is taken as the first load.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // Growth while loading means the requested page has arrived; its count becomes the new
        // baseline.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // E.g. in a linear list with threshold 8 and 20 items, last visible 12 gives 20, which is
        // not above 20; last visible 13 gives 21, so page 1 is requested. loading then stays true
        // until the count grows, so further scrolls do not request again.
        if (!loading && ((lastVisibleItemPosition + visibleThreshold) > totalItemCount)) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Restores the starting page, a zero baseline and loading set, the same state as a newly
     * created listener.
     */
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    /**
     * The first call gets page 1, since currentPage starts at 0 and is incremented before the
     * call. totalItemsCount is the count when the request fired.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
