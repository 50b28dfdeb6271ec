/*
 * Splits the spacing between columns so that each gap adds up to the full spacing and the outer
 * edges get none. Every row after the first also gets the spacing as a top inset.
 */
package com.drarobex.notes.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing (in dp) between the cells of a grid with spanCount columns, none on the outer edges.
 */
public class GridItemDecorator extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public GridItemDecorator(int spanCount, int spacingDp) {
        this.spanCount = spanCount;
        // Turns dp into pixels with the system density; for example, 8 dp at density 2.0 gives 16
        // px.
        this.spacing = (int) (spacingDp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with spanCount 3 and spacing 30: column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, and column 2 gets 20 and 0. Each gap therefore totals 30.
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
