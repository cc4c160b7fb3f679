/*
 * Callbacks the post-detail adapters use to report taps on row views and on text spans.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController.PostDetails;

import android.view.View;

public interface RecyclerViewClickListener {

    void onViewClicked(View view, int source_position);

    void onSpanClicked(int source_position, String category, boolean isUserName);
}
