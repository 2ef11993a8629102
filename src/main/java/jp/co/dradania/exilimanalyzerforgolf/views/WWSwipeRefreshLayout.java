/*
 * Extends SwipeRefreshLayout without adding any behaviour, passing both the code-only constructor
 * and the layout-inflation constructor straight to the superclass so the view can be declared in
 * XML.
 */
package jp.co.dradania.exilimanalyzerforgolf.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame around the video grid.
 */
public class WWSwipeRefreshLayout extends SwipeRefreshLayout {

    public WWSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WWSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
