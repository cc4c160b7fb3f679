/*
 * RecyclerView adapter that shows a grid of thumbnails, binding each MediaItemView to the
 * thumbnail Uri and the original-image Uri at the same index. The adapter registers itself as
 * every view's click listener and forwards the clicked original Uri to a GridAdapterListener held
 * through a weak reference.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.alrania.Controllers.Discover.AlraniaCamera2.UI.MediaItemView;
import com.alrania.Controllers.Discover.AlraniaCamera2.UI.RecyclerViewAdapterBase;
import com.alrania.Controllers.Discover.AlraniaCamera2.UI.ViewWrapper;
import com.alrania.Controllers.Discover.AlraniaCamera2.Utlis.GridAdapterListener;
import com.alrania.Controllers.Discover.AlraniaCamera2.Utlis.MediaItemViewListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

// GridAdapter
// all media items are mapped to MediaItemView, so adapter is very simple
class GridAdapter extends RecyclerViewAdapterBase<File, MediaItemView>
        implements MediaItemViewListener {

    private final Context context;
    /**
     * A weak reference lets the listener be garbage-collected while the adapter lives. setListener
     * must run before any click, or onClickItem dereferences a null field.
     */
    private WeakReference<GridAdapterListener> mWrListener;

    /**
     * Both lists must be index-aligned and of equal length, since onBindViewHolder reads the same
     * position from each.
     */
    GridAdapter(Context context, ArrayList<Uri> thumbnailList, ArrayList<Uri> originalImage) {
        this.context = context;
        this.mItems = thumbnailList;
        this.originalImage = originalImage;
    }

    void setListener(GridAdapterListener listener) {
        mWrListener = new WeakReference<>(listener);
    }

    @Override
    protected MediaItemView onCreateItemView(ViewGroup parent, int viewType) {
        return new MediaItemView(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<MediaItemView> holder, int position) {
        MediaItemView view = holder.getView();
        // The adapter receives every item click itself and passes it on in onClickItem.
        view.setListener(this);
        view.bind(mItems.get(position), originalImage.get(position));
    }

    @Override
    public void onClickItem(Uri originalImage) {
        mWrListener.get().onClickMediaItem(originalImage);

    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}
