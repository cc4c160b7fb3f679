package com.alrania.Controllers.Discover.Discover.Categories;

import android.view.View;

/**
 * Clicks on a category row ("view all") and on a post thumbnail inside a row.
 */
public interface CategoriesClickListener {
    void onViewClicked(View view, int position);

    void onViewClicked(View view, int categoryPosition, int postPosition);
}
