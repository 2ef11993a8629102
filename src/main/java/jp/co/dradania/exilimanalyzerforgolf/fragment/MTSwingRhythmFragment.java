/*
 * Shows two golf swing results side by side as swing-rhythm panels, one per synchronized scroll
 * view. initViews links the two scroll views to each other, lays out the panes for the current
 * orientation, then fills each pane from golfResult1 and golfResult2. updateGolfResult repeats the
 * fill with new results, and onConfigurationChanged repeats only the layout.
 * setMtSwingRhythmValues writes three phase rows, each with a time text, a progress bar and a
 * percentage, plus a total time row, and writes zero placeholders when a result is null.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.util.APPUtils;
import jp.co.dradania.exilimanalyzerforgolf.views.WWSynchronizationScrollView;

/**
 * 2画面タイムスイングリズムクラス.
 */
public class MTSwingRhythmFragment extends MTFragment {
    /**
     * Scroll view holding the first result's panel; it is also the lookup root passed to
     * setMtSwingRhythmValues for golfResult1.
     */
    private WWSynchronizationScrollView scrollView1;
    private WWSynchronizationScrollView scrollView2;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mt_swing_rhythm;
    }

    @Override
    public void initViews() {
        scrollView1 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_1);
        scrollView2 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_2);
        // Each view gets the other as its synchronization partner, and the link is set in both
        // directions rather than just one.
        scrollView1.setSynchronizationView(scrollView2);
        scrollView2.setSynchronizationView(scrollView1);
        // Layout runs before the values are filled, using the orientation the fragment has right
        // now.
        setMtUiRect(getResources().getConfiguration());
        setMtTimeClubType();
        setMtSwingRhythmValues(golfResult1, scrollView1);
        setMtSwingRhythmValues(golfResult2, scrollView2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the layout is redone on rotation; the displayed values stay as they were.
        setMtUiRect(newConfig);
    }


    @Override
    public void updateGolfResult(GolfResult golfResult1, GolfResult golfResult2) {
        // The superclass call runs first, before the club type and panes are refreshed; the panes
        // are filled from the arguments rather than from the inherited fields.
        super.updateGolfResult(golfResult1, golfResult2);
        setMtTimeClubType();
        setMtSwingRhythmValues(golfResult1, scrollView1);
        setMtSwingRhythmValues(golfResult2, scrollView2);
    }


    /**
     * isTwoValue decides whether the second pane and the split line are shown at all; the layout
     * params are then set for both panes regardless of visibility.
     */
    private void setMtUiRect(Configuration configuration){
        LinearLayout contentLayout = (LinearLayout)rootView.findViewById(R.id.content_layout);
        View contentView1 = rootView.findViewById(R.id.content_layout_1);
        View splitView = rootView.findViewById(R.id.split_line_view);
        View contentView2 = rootView.findViewById(R.id.content_layout_2);
        if (isTwoValue){
            contentView1.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.VISIBLE);
        }else{
            contentView1.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);
        }
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
            //縦の場合の処理
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams mParams1 = (LinearLayout.LayoutParams)contentView1.getLayoutParams();
            mParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Height 0 with weight 1 on both panes splits the vertical space evenly; with the
            // second pane GONE, the first takes all of it.
            mParams1.height = 0;
            mParams1.weight = 1;
            contentView1.setLayoutParams(mParams1);

            LinearLayout.LayoutParams mParams2 = (LinearLayout.LayoutParams)contentView2.getLayoutParams();
            mParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mParams2.height = 0;
            mParams2.weight = 1;
            contentView2.setLayoutParams(mParams2);

            LinearLayout.LayoutParams mParams3 = (LinearLayout.LayoutParams)splitView.getLayoutParams();
            mParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Split line thickness comes from the mt_split_view_size dimension, converted to whole
            // pixels.
            mParams3.height = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            splitView.setLayoutParams(mParams3);
        }else{
            //横の場合の処理
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams mParams1 = (LinearLayout.LayoutParams)contentView1.getLayoutParams();
            // Mirror of the portrait case: width 0 with weight 1 shares the horizontal space
            // equally between the visible panes.
            mParams1.width = 0;
            mParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mParams1.weight = 1;
            contentView1.setLayoutParams(mParams1);
            LinearLayout.LayoutParams mParams2 = (LinearLayout.LayoutParams)contentView2.getLayoutParams();
            mParams2.width = 0;
            mParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mParams2.weight = 1;
            contentView2.setLayoutParams(mParams2);

            LinearLayout.LayoutParams mParams3 = (LinearLayout.LayoutParams)splitView.getLayoutParams();
            mParams3.width = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            mParams3.height = LinearLayout.LayoutParams.MATCH_PARENT;
            splitView.setLayoutParams(mParams3);
        }

    }

    /**
     * The rootView parameter hides the inherited field of the same name, so every findViewById
     * here searches only the given scroll view; both panes must contain the same view ids.
     */
    private void setMtSwingRhythmValues(GolfResult golfResult,View rootView){
        int timeAddressTop =0;
        TextView tvTimeAddressTop = (TextView)rootView.findViewById(R.id.mt_move_speed_item_1);
        ProgressBar pbAddressTop = (ProgressBar) rootView.findViewById(R.id.mt_move_speed_item_2);
        TextView tvRatioAddressTop = (TextView)rootView.findViewById(R.id.mt_move_speed_item_3);
        if(golfResult!=null){
            // The cast truncates toward zero, so 1234.9 becomes 1234, which the next line divides
            // by 1000f to 1.234 before doubleLiveTwoPoint and the two-decimal format.
            timeAddressTop = (int)golfResult.swingTimeAddressTop;
        }
        // With no result, the fixed zero text is shown instead of a formatted value.
        tvTimeAddressTop.setText(APPUtils.mosaicLastCharWithSmall(golfResult!=null?(String.format("%.2f%s", doubleLiveTwoPoint(timeAddressTop / 1000f),"\u79d2")):"0.00\u79d2"));

        int progressAddressTop = 0;
        if(golfResult!=null) {
            progressAddressTop = (int) golfResult.swingRhythmAddressTop;
        }

        // The animated setProgress(int, boolean) overload exists only from API 24 (N); older
        // devices get the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pbAddressTop.setProgress(progressAddressTop,true);
        } else {
            pbAddressTop.setProgress(progressAddressTop);
        }
        // The percentage text uses the same truncated integer as the bar, so 37.8 shows as 37%;
        // for a null result it still prints 0%.
        tvRatioAddressTop.setText(APPUtils.mosaicLastCharWithSmall(String.format("%d%s", progressAddressTop,"%")));

        int timeTopFront = 0;
        TextView tvTimeTopFront = (TextView)rootView.findViewById(R.id.mt_move_rotation_item_1);
        ProgressBar pbTopFront = (ProgressBar) rootView.findViewById(R.id.mt_move_rotation_item_2);
        TextView tvRatioTopFront = (TextView)rootView.findViewById(R.id.mt_move_rotation_item_3);
        if(golfResult!=null){
            timeTopFront = (int)golfResult.swingTimeTopFront;
        }
        tvTimeTopFront.setText(APPUtils.mosaicLastCharWithSmall(golfResult != null ? (String.format("%.2f%s", doubleLiveTwoPoint(timeTopFront / 1000f), "\u79d2")) : "0.00\u79d2"));

        int progressTopFront = 0;
        if(golfResult!=null) {
            progressTopFront = (int) golfResult.swingRhythmTopFront;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pbTopFront.setProgress(progressTopFront,true);
        } else {
            pbTopFront.setProgress(progressTopFront);
        }
        tvRatioTopFront.setText(APPUtils.mosaicLastCharWithSmall(String.format("%d%s", progressTopFront,"%")));

        int timeFrontFinish = 0;
        TextView tvTimeFrontFinish = (TextView)rootView.findViewById(R.id.mt_move_swing_item_1);
        ProgressBar pbFrontFinish = (ProgressBar) rootView.findViewById(R.id.mt_move_swing_item_2);
        TextView tvRatioFrontFinish = (TextView)rootView.findViewById(R.id.mt_move_swing_item_3);
        if(golfResult!=null){
            timeFrontFinish = (int)golfResult.swingTimeFrontFinish;
        }
        tvTimeFrontFinish.setText(APPUtils.mosaicLastCharWithSmall(golfResult != null ? (String.format("%.2f%s", doubleLiveTwoPoint(timeFrontFinish / 1000f), "\u79d2")) : "0.00\u79d2"));

        int progressFrontFinish = 0;
        if(golfResult!=null) {
            progressFrontFinish = (int) golfResult.swingRhythmFrontFinish;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pbFrontFinish.setProgress(progressFrontFinish,true);
        } else {
            pbFrontFinish.setProgress(progressFrontFinish);
        }
        tvRatioFrontFinish.setText(APPUtils.mosaicLastCharWithSmall(String.format("%d%s", progressFrontFinish,"%")));

        int timeSwingTotal = 0;
        TextView tvTimeTotal = (TextView)rootView.findViewById(R.id.mt_move_rhythm_item_1);
        if(golfResult!=null){
            // The total row has no bar or ratio; its value is read from swingRhythmTotal and shown
            // with the same divide-by-1000 formatting as the phase times.
            timeSwingTotal = (int)golfResult.swingRhythmTotal;
        }
        tvTimeTotal.setText(APPUtils.mosaicLastCharWithSmall(golfResult != null ? (String.format("%.2f%s", doubleLiveTwoPoint(timeSwingTotal / 1000f), "\u79d2")) : "0.00\u79d2"));

    }
}
