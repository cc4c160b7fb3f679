/*
 * Square grid cell that loads a thumbnail with Glide and, when tapped, hands its original image
 * Uri to the listener.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.UI;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrania.Controllers.Discover.AlraniaCamera2.Utlis.MediaItemViewListener;
import com.alrania.GlideApp;

/**
 * One square cell of the gallery grid: shows a thumbnail and reports its original when tapped.
 */
public class MediaItemView extends ImageView implements View.OnClickListener {

    private MediaItemViewListener mListener;
    private Uri mOriginal;

    public MediaItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(this);
    }

    public void setListener(MediaItemViewListener listener) {
        mListener = listener;
    }

    public void bind(Uri thumbnail, Uri original) {
        // The original is stored before the load starts, so a tap reports the picture this cell
        // was last bound to.
        mOriginal = original;
        GlideApp.with(getContext()).load(thumbnail).centerCrop().into(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before bind or setListener are ignored.
        if (mListener != null && mOriginal != null) {
            mListener.onClickItem(mOriginal);
        }
    }

    /**
     * Passing the width spec as the height makes the cell square; a 360-pixel column gives a
     * 360x360 cell, whatever the layout params say.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // as tall as the column is wide
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
