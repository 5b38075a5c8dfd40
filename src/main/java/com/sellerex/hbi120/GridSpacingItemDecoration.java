/*
 * Adds equal gaps between the cells of a RecyclerView grid with spanCount columns. With
 * includeEdge, the outer edges also get the full spacing. Without it, only the gaps between cells
 * are set. Each cell's left and right insets are shares chosen by its column, so two neighbouring
 * cells always add up to one spacing.
 */
package com.sellerex.hbi120;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    final CardViewChooseImageActivity activity;

    public GridSpacingItemDecoration(CardViewChooseImageActivity parent, int spanCount, int spacing, boolean includeEdge) {
        activity = parent;
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // The column comes from the adapter position, so items are assumed to fill rows left to
        // right with one span each.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column
            // 1 gets 20 and 20, and column 2 gets 10 and 30. Each inner gap is then 10+20=30.
            // Integer division truncates when spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top inset. Every row gets a bottom inset, so rows are
            // separated by exactly one spacing.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Example with spanCount 3 and spacing 30: column 0 gets left 0 and right 20, column 1
            // gets 10 and 10, and column 2 gets 20 and 0. The outer edges stay flush, and each
            // inner gap is 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            // Rows after the first get a top inset, which separates them from the row above.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
