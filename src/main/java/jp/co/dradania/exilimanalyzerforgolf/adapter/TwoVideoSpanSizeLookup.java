/*
 * Sets how many grid columns each item takes, so that a leading header item can stretch over
 * several columns. The constructor reads tablet status and orientation once into hasHeader and
 * spanCount. Those values are not read again, so a fresh instance is needed after a configuration
 * change.
 */
package jp.co.dradania.exilimanalyzerforgolf.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;

import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

public class TwoVideoSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private boolean hasHeader;
    private int spanCount;

    public TwoVideoSpanSizeLookup(Context context) {
        super();
        // Only a tablet in landscape has no header. Phones in either orientation and tablets in
        // portrait keep one.
        if (!WWUitls.isTablet(context) ||
                context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            hasHeader = true;
        } else {
            hasHeader = false;
        }
        spanCount = 1;
        // Tablets get 2 in both orientations. Phones get 1 in portrait and 2 otherwise.
        if (WWUitls.isTablet(context)) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 2;
            } else {
                spanCount = 2;
            }
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 1;
            } else {
                spanCount = 2;
            }
        }

    }

    @Override
    public int getSpanSize(int position) {
        switch (position) {
            case 0:
                if (hasHeader) {
                    return spanCount;
                } else {
                    return 1;
                }
            default:
                return 1;
        }
    }
}
