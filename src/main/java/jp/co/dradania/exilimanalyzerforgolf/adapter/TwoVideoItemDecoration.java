/*
 * Same spacing scheme as the square grid, but four density-independent pixels per side, for the
 * pair list.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The spacing between the rows of the video-pair list.
 */
public class TwoVideoItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public TwoVideoItemDecoration(Context context) {
        // 4 × density, rounded and kept at least 1: density 2.625 gives 10.5, which rounds to 11.
        space = Math.max(1, Math.round(4 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets the full space, so neighbouring rows are 2 × space apart.
        outRect.set(space, space, space, space);
    }
}
