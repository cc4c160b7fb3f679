/*
 * getItemOffsets reserves a gap of size pixels below each cell and to the right of each cell that
 * does not reach the last span. onDraw paints those gaps in the divider color before the children
 * are drawn. Both rely on isLastColumn, which treats any layout that is not a grid as a single
 * column.
 */
package com.alrania.Controllers.MyStyle.Shop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrania.R;

/**
 * Thin lines between the cells of the shop grid: under every cell, and right of every cell that
 * is not in the last column.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public GridDividerDecoration(Context context) {
        // One dp rounded to whole pixels, never below 1: at density 2.75 this gives 3 pixels, and
        // at 0.75 it gives 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(ContextCompat.getColor(context, R.color.mystyle_divider));
    }

    private boolean isLastColumn(View view, RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return true;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // With 3 spans, a cell at index 2 with size 1 gives 3 >= 3, so it is last; a cell at index
        // 0 spanning all 3 also counts as last.
        return params.getSpanIndex() + params.getSpanSize() >= spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, isLastColumn(view, parent) ? 0 : size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getRight();
            int bottom = child.getBottom();
            // The bottom line runs size pixels past the right edge to fill the corner where a
            // vertical gap and a horizontal gap meet.
            c.drawRect(child.getLeft(), bottom, right + size, bottom + size, paint);
            if (!isLastColumn(child, parent)) {
                c.drawRect(right, child.getTop(), right + size, bottom, paint);
            }
        }
    }
}
