/*
 * Shows a table of swing angle readings for one or two golf results, one result per column, with
 * each column inside its own scroll view. The base class supplies the results, the two-result flag
 * and the root view. initViews links the two scroll views, lays out the columns for the current
 * orientation, fills the header bars and then fills the angle cells. A later updateGolfResult
 * refreshes the headers and cells but leaves the layout alone. A configuration change redoes only
 * the layout, since the cell text does not depend on orientation.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.views.WWSynchronizationScrollView;

public class MTAngleViewFragment extends MTFragment {

    /**
     * Scroll view holding the first result's column. setMtAngleValues looks up its cells inside
     * this view, so it must be assigned before any values are written.
     */
    private WWSynchronizationScrollView scrollView1;
    private WWSynchronizationScrollView scrollView2;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mt_angle;
    }

    @Override
    public void initViews() {
        scrollView1 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_1);
        scrollView2 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_2);
        // The link is registered both ways, with each scroll view naming the other as its
        // synchronization view.
        scrollView1.setSynchronizationView(scrollView2);
        scrollView2.setSynchronizationView(scrollView1);

        // Layout runs before any values are filled. It reads isTwoValue, which the base class has
        // already set in onCreate, to decide whether the second column is shown.
        setMtUiRect(getResources().getConfiguration());

        setMtTimeClubType();
        // The second result is written even in single-result mode, where its column is hidden; a
        // null result simply fills its cells with dashes.
        setMtAngleValues(golfResult1, scrollView1);
        setMtAngleValues(golfResult2, scrollView2);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the layout depends on orientation, so the cell text set earlier is kept as it is.
        setMtUiRect(newConfig);
    }

    @Override
    public void updateGolfResult(GolfResult golfResult1, GolfResult golfResult2) {
        // super must run first, because it stores the new results in the fields that
        // setMtTimeClubType reads; the angle cells below are filled from the parameters directly.
        // The layout is not redone, which is fine because this call does not change isTwoValue.
        super.updateGolfResult(golfResult1, golfResult2);
        setMtTimeClubType();
        setMtAngleValues(golfResult1, scrollView1);
        setMtAngleValues(golfResult2, scrollView2);
    }

    /**
     * Sets column visibility from isTwoValue and arranges the columns for the given orientation.
     * In portrait the content layout stacks vertically: both columns get height 0 and weight 1, so
     * they split the height evenly, and the split line spans the width at the mt_split_view_size
     * thickness. In landscape the axes swap: width 0 with weight 1 shares the width, and the split
     * line becomes a vertical bar of the same thickness. With one result the second column and the
     * line are GONE, so the first column's weight takes the whole space.
     */
    private void setMtUiRect(Configuration configuration) {
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        View contentView1 = rootView.findViewById(R.id.content_layout_1);
        View slitView = rootView.findViewById(R.id.split_line_view);
        View contentView2 = rootView.findViewById(R.id.content_layout_2);
        if (isTwoValue) {
            contentView1.setVisibility(View.VISIBLE);
            slitView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.VISIBLE);
        } else {
            contentView1.setVisibility(View.VISIBLE);
            slitView.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView1.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            layoutParams.weight = 1f;
            contentView1.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) contentView2.getLayoutParams();
            layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams1.height = 0;
            layoutParams1.weight = 1f;
            contentView2.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) slitView.getLayoutParams();
            layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams3.height = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            slitView.setLayoutParams(layoutParams3);
        } else {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView1.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.weight = 1f;
            contentView1.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) contentView2.getLayoutParams();
            layoutParams1.width = 0;
            layoutParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams1.weight = 1f;
            contentView2.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) slitView.getLayoutParams();
            layoutParams3.width = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            layoutParams3.height = LinearLayout.LayoutParams.MATCH_PARENT;
            slitView.setLayoutParams(layoutParams3);
        }
    }

    /**
     * Writes twenty-one cells for one result into the column inside the given view. The parameter
     * shadows the rootView field, so lookups stay within that column and both scroll views can
     * reuse the same IDs. Items 1 to 4 take the forward tilt, rotation and horizontal angles at
     * address, top, front and finish. Each value is rounded half up to a whole number, so 12.5
     * shows as 13 and -12.5 as -13; a null result shows ---.
     */
    private void setMtAngleValues(GolfResult golfResult, View rootView) {
        TextView forwardTextView_1 = (TextView) rootView.findViewById(R.id.tv_forward_item_1);
        forwardTextView_1.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleAddressForwardTilt))
                : "---");

        TextView rotationTextView_1 = (TextView) rootView.findViewById(R.id.tv_rotation_item_1);
        rotationTextView_1.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleAddressRotation))
                : "---");

        TextView horizontalTextView_1 = (TextView) rootView.findViewById(R.id.tv_horizontal_item_1);
        horizontalTextView_1.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleAddressHorizontal))
                : "---");

        TextView forwardTextView_2 = (TextView) rootView.findViewById(R.id.tv_forward_item_2);
        forwardTextView_2.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleTopForwardTilt))
                : "---");

        TextView rotationTextView_2 = (TextView) rootView.findViewById(R.id.tv_rotation_item_2);
        rotationTextView_2.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleTopRotation))
                : "---");

        TextView horizontalTextView_2 = (TextView) rootView.findViewById(R.id.tv_horizontal_item_2);
        horizontalTextView_2.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleTopHorizontal))
                : "---");

        TextView forwardTextView_3 = (TextView) rootView.findViewById(R.id.tv_forward_item_3);
        forwardTextView_3.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleFrontForwardTilt))
                : "---");

        TextView rotationTextView_3 = (TextView) rootView.findViewById(R.id.tv_rotation_item_3);
        rotationTextView_3.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleFrontRotation))
                : "---");

        TextView horizontalTextView_3 = (TextView) rootView.findViewById(R.id.tv_horizontal_item_3);
        horizontalTextView_3.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleFrontHorizontal))
                : "---");

        TextView forwardTextView_4 = (TextView) rootView.findViewById(R.id.tv_forward_item_4);
        forwardTextView_4.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleFinishForwardTilt))
                : "---");

        TextView rotationTextView_4 = (TextView) rootView.findViewById(R.id.tv_rotation_item_4);
        rotationTextView_4.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleFinishRotation))
                : "---");

        TextView horizontalTextView_4 = (TextView) rootView.findViewById(R.id.tv_horizontal_item_4);
        horizontalTextView_4.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleFinishHorizontal))
                : "---");

        // In the change rows, item 1 takes the minimum, item 2 the maximum and item 3 the width of
        // each of the three angles.
        TextView changeForwardTextView_1 = (TextView) rootView.findViewById(R.id.tv_change_forward_item_1);
        changeForwardTextView_1.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeForwardTiltMin))
                : "---");

        TextView changeRotationView_1 = (TextView) rootView.findViewById(R.id.tv_change_rotation_item_1);
        changeRotationView_1.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeRotationMin))
                : "---");

        TextView changeHorizontalView_1 = (TextView) rootView.findViewById(R.id.tv_change_horizontal_item_1);
        changeHorizontalView_1.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeHorizontalMin))
                : "---");

        TextView changeForwardTextView_2 = (TextView) rootView.findViewById(R.id.tv_change_forward_item_2);
        changeForwardTextView_2.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeForwardTiltMax))
                : "---");

        TextView changeRotationView_2 = (TextView) rootView.findViewById(R.id.tv_change_rotation_item_2);
        changeRotationView_2.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeRotationMax))
                : "---");

        TextView changeHorizontalView_2 = (TextView) rootView.findViewById(R.id.tv_change_horizontal_item_2);
        changeHorizontalView_2.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeHorizontalMax))
                : "---");

        TextView changeForwardTextView_3 = (TextView) rootView.findViewById(R.id.tv_change_forward_item_3);
        changeForwardTextView_3.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeForwardTiltWidth))
                : "---");

        TextView changeRotationView_3 = (TextView) rootView.findViewById(R.id.tv_change_rotation_item_3);
        changeRotationView_3.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeRotationWidth))
                : "---");

        TextView changeHorizontalView_3 = (TextView) rootView.findViewById(R.id.tv_change_horizontal_item_3);
        changeHorizontalView_3.setText(golfResult != null
                ? String.format("%d", doubleToIntHalfUp(golfResult.angleChangeHorizontalWidth))
                : "---");
    }
}
