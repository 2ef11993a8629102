/*
 * Gives every cell of the grid the same margin, about one density-independent pixel, on all four
 * sides.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The spacing between the cells of the video grid.
 */
public class SquareItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SquareItemDecoration(Context context) {
        // The density is rounded and kept at least 1 px: density 0.75 gives 1, and 2.625 gives 3.
        space = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // All four sides are set, so two neighbouring cells end up 2 × space apart.
        outRect.set(space, space, space, space);
    }
}
