/*
 * Holds a RecyclerView row view with its concrete type, so getView returns it without a cast.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.UI;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    private final V view;

    ViewWrapper(V view) {
        super(view);
        this.view = view;

    }
    public V getView() {
        return view;
    }
}
