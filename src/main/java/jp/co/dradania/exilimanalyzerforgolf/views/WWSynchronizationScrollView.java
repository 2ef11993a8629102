/*
 * Mirrors every scroll of this view onto one linked partner by overriding onScrollChanged; with no
 * partner set it behaves as a plain ScrollView.
 */
package jp.co.dradania.exilimanalyzerforgolf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that keeps a partner view at the same scroll position, so the two result
 * panes of a comparison show the same rows. The two are linked both ways; the position check stops
 * them from echoing each other.
 */
public class WWSynchronizationScrollView extends ScrollView {

    private WWSynchronizationScrollView synchronizationView;

    public WWSynchronizationScrollView(Context context) {
        super(context);
    }

    public WWSynchronizationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This links one direction only, so both panes stay in step only when each view is given the
     * other; passing null unlinks.
     */
    public void setSynchronizationView(WWSynchronizationScrollView view) {
        synchronizationView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // For example, A scrolls to y=100 and B follows, which calls back into A; A already reads
        // 100, so the chain stops there.
        if (synchronizationView != null
                && (synchronizationView.getScrollX() != l || synchronizationView.getScrollY() != t)) {
            synchronizationView.scrollTo(l, t);
        }
    }
}
