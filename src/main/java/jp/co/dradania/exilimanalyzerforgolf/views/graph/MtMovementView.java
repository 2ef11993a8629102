/*
 * A horizontal row built from the view_mt_movement_score layout that shows one selected position
 * out of five. setMtMovementValue paints each of the five items with color_03 and then, for values
 * 0 to 4, repaints the matching item with color_05. Any other value leaves every item in the base
 * colour.
 */
package jp.co.dradania.exilimanalyzerforgolf.views.graph;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.dradania.exilimanalyzerforgolf.R;

public class MtMovementView extends LinearLayout {

    public MtMovementView(Context context) {
        this(context, null);
    }

    public MtMovementView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtMovementView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflates the layout's children directly into this LinearLayout, so the five items can be
        // found with findViewById on this view.
        inflate(context, R.layout.view_mt_movement_score, this);
    }

    public void setMtMovementValue(int value) {
        // The items are looked up again on each call rather than cached. This relies on the layout
        // holding all five ids, or findViewById returns null and the next call fails.
        View viewItem1 = findViewById(R.id.view_item_1);
        viewItem1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_03));
        View viewItem2 = findViewById(R.id.view_item_2);
        viewItem2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_03));
        View viewItem3 = findViewById(R.id.view_item_3);
        viewItem3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_03));
        View viewItem4 = findViewById(R.id.view_item_4);
        viewItem4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_03));
        View viewItem5 = findViewById(R.id.view_item_5);
        viewItem5.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_03));
        // Value 0 selects the first item and 4 the fifth. Because every item was just reset,
        // exactly one item or none is highlighted.
        switch (value) {
            case 0:
                viewItem1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_05));
                break;
            case 1:
                viewItem2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_05));
                break;
            case 2:
                viewItem3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_05));
                break;
            case 3:
                viewItem4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_05));
                break;
            case 4:
                viewItem5.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_05));
                break;
            default:
                break;
        }
    }
}
