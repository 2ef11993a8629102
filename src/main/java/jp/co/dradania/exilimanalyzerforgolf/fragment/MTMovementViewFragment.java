/*
 * Shows the movement levels of up to two swing results in two scroll views that are linked so they
 * scroll together. initViews links the views, lays them out for the current orientation and fills
 * them. updateGolfResult refills them after the superclass call, and onConfigurationChanged redoes
 * only the layout. The inherited isTwoValue flag decides whether the second panel and the split
 * line are shown. The same item ids are looked up inside each scroll view, so one helper can fill
 * either panel.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.views.WWSynchronizationScrollView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.MtMovementView;

public class MTMovementViewFragment extends MTFragment {

    /** 视图1 */
    private WWSynchronizationScrollView scrollView1;
    /** 视图2 */
    private WWSynchronizationScrollView scrollView2;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mt_movement;
    }

    @Override
    public void initViews() {
        scrollView1 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_1);
        scrollView2 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_2);
        // Each scroll view is given the other as its partner, so the link is registered on both
        // sides.
        scrollView1.setSynchronizationView(scrollView2);
        scrollView2.setSynchronizationView(scrollView1);
        // The layout pass uses the configuration read from resources, since no Configuration is
        // handed in here, and it runs before any values are set.
        setMtUiRect(getResources().getConfiguration());

        setMtTimeClubType();
        // Each result goes to its own scroll view. A null result still fills its panel, with -1
        // for every level.
        setMtMovementValues(golfResult1, scrollView1);
        setMtMovementValues(golfResult2, scrollView2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only visibility, orientation and sizes are redone here. The values already set on the
        // MtMovementView items are left as they are.
        setMtUiRect(newConfig);
    }

    @Override
    public void updateGolfResult(GolfResult golfResult1, GolfResult golfResult2) {
        // The parameters shadow the inherited fields of the same names. The super call runs first,
        // and the panels below are then filled straight from the parameters.
        super.updateGolfResult(golfResult1, golfResult2);

        setMtTimeClubType();
        setMtMovementValues(golfResult1, scrollView1);
        setMtMovementValues(golfResult2, scrollView2);
    }

    /**
     * 转屏的时候重设UI
     * @param newConfig 当前Configuration
     */
    private void setMtUiRect(Configuration newConfig) {
        // Panel 1 is always visible, while panel 2 and the split line are shown only when
        // isTwoValue is set. LinearLayout skips GONE children, so with one result panel 1 takes
        // all the space from its weight.
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        View contentView1 = rootView.findViewById(R.id.content_layout_1);
        View splitView = rootView.findViewById(R.id.split_line_view);
        View contentView2 = rootView.findViewById(R.id.content_layout_2);

        if(isTwoValue) {
            contentView1.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.VISIBLE);
        } else {
            contentView1.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);
        }

        // In portrait the panels stack vertically: height 0 with weight 1 each splits the height
        // equally, and the split line becomes a horizontal bar mt_split_view_size pixels tall.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) contentView1.getLayoutParams();
            params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params1.height = 0;
            params1.weight = 1;
            contentView1.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) contentView2.getLayoutParams();
            params2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params2.height = 0;
            params2.weight = 1;
            contentView2.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) splitView.getLayoutParams();
            params3.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params3.height = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            splitView.setLayoutParams(params3);
        } else {
            // In landscape the same weights split the width instead, using width 0 and full
            // height, and the split line becomes a vertical bar of the same thickness.
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) contentView1.getLayoutParams();
            params1.width = 0;
            params1.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params1.weight = 1;
            contentView1.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) contentView2.getLayoutParams();
            params2.width = 0;
            params2.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params2.weight = 1;
            contentView2.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) splitView.getLayoutParams();
            params3.width = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            params3.height = LinearLayout.LayoutParams.MATCH_PARENT;
            splitView.setLayoutParams(params3);
        }
    }

    /**
     * 设置运动数据
     * @param golfResult 高尔夫结果
     * @param rootView 显示数据的视图
     */
    private void setMtMovementValues(GolfResult golfResult, View rootView) {
        // Here rootView is the parameter, one scroll view, and not the fragment's root. The same
        // item ids therefore resolve inside whichever panel is passed in.
        MtMovementView mtViewLRAddressTop = (MtMovementView) rootView.findViewById(R.id.mt_move_item_left_right_1);
        // The nine items take the lr, ud and fb level fields in groups of three, and a null result
        // sends -1 to every item.
        mtViewLRAddressTop.setMtMovementValue(golfResult != null ? golfResult.lrAddressTopLev : -1);
        MtMovementView mtViewLRTopFront = (MtMovementView) rootView.findViewById(R.id.mt_move_item_left_right_2);
        mtViewLRTopFront.setMtMovementValue(golfResult != null ? golfResult.lrTopFrontLev : -1);
        MtMovementView mtViewLRFrontFinish = (MtMovementView) rootView.findViewById(R.id.mt_move_item_left_right_3);
        mtViewLRFrontFinish.setMtMovementValue(golfResult != null ? golfResult.lrFrontFinishLev : -1);

        MtMovementView mtViewUDAddressTop = (MtMovementView) rootView.findViewById(R.id.mt_move_item_up_dwon_1);
        mtViewUDAddressTop.setMtMovementValue(golfResult != null ? golfResult.udAddressTopLev : -1);
        MtMovementView mtViewUDTopFront = (MtMovementView) rootView.findViewById(R.id.mt_move_item_up_dwon_2);
        mtViewUDTopFront.setMtMovementValue(golfResult != null ? golfResult.udTopFrontLev : -1);
        MtMovementView mtViewUDFrontFinish = (MtMovementView) rootView.findViewById(R.id.mt_move_item_up_dwon_3);
        mtViewUDFrontFinish.setMtMovementValue(golfResult != null ? golfResult.udFrontFinishLev : -1);

        MtMovementView mtViewFBAddressTop = (MtMovementView) rootView.findViewById(R.id.mt_move_item_font_back_1);
        mtViewFBAddressTop.setMtMovementValue(golfResult != null ? golfResult.fbAddressTopLev : -1);
        MtMovementView mtViewFBTopFront = (MtMovementView) rootView.findViewById(R.id.mt_move_item_font_back_2);
        mtViewFBTopFront.setMtMovementValue(golfResult != null ? golfResult.fbTopFrontLev : -1);
        MtMovementView mtViewFBFrontFinish = (MtMovementView) rootView.findViewById(R.id.mt_move_item_font_back_3);
        mtViewFBFrontFinish.setMtMovementValue(golfResult != null ? golfResult.fbFrontFinishLev : -1);

    }

}
