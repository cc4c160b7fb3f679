/*
 * Callback for a clicked view, with its position and an int flag.
 */
package com.alrania.Controllers.MyStyle;

import android.view.View;

public interface RecyclerViewClickListener {
    void onViewClicked(View view, int position, int flag);
}
