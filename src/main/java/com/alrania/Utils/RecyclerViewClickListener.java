package com.alrania.Utils;

import android.view.View;

/**
 * Reports taps in a list of users: on a view of a row, on a whole row, and on a view together
 * with a flag whose meaning the caller defines.
 */
public interface RecyclerViewClickListener {
    void onViewClicked(View view, int position);

    void onRowClicked(int position);

    void onViewClicked(View view, int position, boolean flag);
}
