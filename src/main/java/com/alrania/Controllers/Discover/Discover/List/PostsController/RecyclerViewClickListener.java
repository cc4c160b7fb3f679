/*
 * Callback for taps inside list rows, passing the tapped view and row position, optionally with a
 * bitmap or string.
 */
package com.alrania.Controllers.Discover.Discover.List.PostsController;

import android.graphics.Bitmap;
import android.view.View;

public interface RecyclerViewClickListener {
    void onViewClicked(View view, int position);

    void onViewClicked(View view, int index, Bitmap bitmap);

    void onViewClicked(View view, int index, String btnType);
}
