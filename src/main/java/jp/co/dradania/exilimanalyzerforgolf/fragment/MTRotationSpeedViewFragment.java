/*
 * Shows rotation-speed data for up to two swing results: a graph per result fed through its own
 * RotationSpeedChartAdaptor, speed, time and distance text, and two star ratings per result.
 * initViews links the two scroll views, sizes the layout, attaches the adaptors and fills
 * everything. updateGolfResult refills the data, text and stars, and onConfigurationChanged redoes
 * the layout and the text. setMtUiRect stores text sizes and a top padding in fields that
 * setMtRotationSpeedText reads, so the layout step must run before the text step.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.util.APPUtils;
import jp.co.dradania.exilimanalyzerforgolf.views.WWSynchronizationScrollView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.GraphView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.RotationSpeedChartAdaptor;

public class MTRotationSpeedViewFragment extends MTFragment {

    /** 视图1 */
    private WWSynchronizationScrollView scrollView1;
    /** 视图2 */
    private WWSynchronizationScrollView scrollView2;

    /** 视图1 中的GraphView */
    private GraphView graphView1;
    /** 视图2 中的GraphView */
    private GraphView graphView2;
    
    /** 视图1 中的GraphView的适配器 */
    private RotationSpeedChartAdaptor graphAdaptor1;
    /** 视图2 中的GraphView的适配器 */
    private RotationSpeedChartAdaptor graphAdaptor2;

	/**
	 * 文字尺寸1
	 */
	private int smallSize;

	/**
	 * 文字尺寸2
	 */
	private int largeSize;

    /**
     * 上边的空白
     */
    private int topPading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mt_rotation_speed;
    }

    @Override
    public void initViews() {
        scrollView1 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_1);
        scrollView2 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_2);
        scrollView1.setSynchronizationView(scrollView2);
        // The link is registered in both directions, as in the movement fragment, so either panel
        // drives the other.
        scrollView2.setSynchronizationView(scrollView1);

        // Both graphs are looked up before setMtUiRect, which resizes them.
        graphView1 = (GraphView) rootView.findViewById(R.id.graph_view);
        graphView2 = (GraphView) rootView.findViewById(R.id.graph_view_2);
        setMtUiRect(getResources().getConfiguration());

        // The adaptors are created only after the layout pass. setMtRotationSpeed dereferences
        // them, so updateGolfResult relies on initViews having run first.
        graphAdaptor1 = new RotationSpeedChartAdaptor();
        graphView1.setGraphAdaptor(graphAdaptor1);
        graphAdaptor2 = new RotationSpeedChartAdaptor();
        graphView2.setGraphAdaptor(graphAdaptor2);

        setMtTimeClubType();
        setMtRotationSpeed();
        setMtRotationStarImg();
        // Text comes last so that smallSize, largeSize and topPading already hold values from
        // setMtUiRect.
        setMtRotationSpeedText();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout comes before text because the text sizes and padding depend on the new
        // orientation. The graph data and the stars are left as they were set.
        setMtUiRect(newConfig);
        setMtRotationSpeedText();
    }

    @Override
    public void updateGolfResult(GolfResult golfResult1, GolfResult golfResult2) {
        // The helpers below read the inherited golfResult1 and golfResult2 fields, not these
        // parameters. They keep the text sizes and padding from the last setMtUiRect call.
        super.updateGolfResult(golfResult1, golfResult2);

        setMtTimeClubType();
        setMtRotationSpeed();
        setMtRotationStarImg();
        setMtRotationSpeedText();
    }

    /**
     * 转屏的时候重设UI
     * @param newConfig 当前Configuration
     */
    private void setMtUiRect(Configuration newConfig) {
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        View contentView1 = rootView.findViewById(R.id.content_layout_1);
        View splitView = rootView.findViewById(R.id.split_line_view);
        View contentView2 = rootView.findViewById(R.id.content_layout_2);

        // Panel 1 is always shown; panel 2 and the split line appear only when isTwoValue is set.
        if(isTwoValue) {
            contentView1.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.VISIBLE);
        } else {
            contentView1.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);
        }

		// graphViewScale is the width-to-height ratio of each graph, since the height is computed
		// as width / scale. The graphs are therefore flatter with two results (2.0009) than with
		// one (1.2857).
		float graphViewScale;
        if(isTwoValue) {
        	graphViewScale = 2.0009f;
        } else {
			graphViewScale = 1.2857f;
        }

		// density converts dp to pixels; for example, a 360 dp wide screen at density 3.0 gives
		// 1080 px.
		float density = getResources().getDisplayMetrics().density;
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Portrait uses the _litter sizes and padding only when two results share the screen,
			// while landscape always uses them.
			if(isTwoValue) {
				smallSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_small_litter);
				largeSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_large_litter);
                topPading = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_padding_top_litter);
			} else {
				smallSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_small);
				largeSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_large);
                topPading = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_padding_top);
			}

			// In portrait each graph spans the full screen width. With 1080 px and one result the
			// height is (int)(1080 / 1.2857) = 840, and with two results it is (int)(1080 /
			// 2.0009) = 539.
			int graphViewWidth = (int)(newConfig.screenWidthDp * density);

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

            // params4 is graphView1's own params object, edited in place with the computed width
            // and height.
            LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) graphView1.getLayoutParams();
            params4.width = graphViewWidth;
            params4.height = (int)(graphViewWidth / graphViewScale);
            graphView1.setLayoutParams(params4);

            // graphView2 receives the very same LayoutParams object as graphView1. Both graphs
            // therefore get the same size, and any later edit to that object's fields applies to
            // both.
            graphView2.setLayoutParams(params4);
            
        } else {
			smallSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_small_litter);
			largeSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_large_litter);
            topPading = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_padding_top_litter);

            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

			// The cast applies before the division, so the halving is integer division. For
			// example, 640 dp at density 3.0 gives 1920 / 2 = 960 px, and one result then yields a
			// height of (int)(960 / 1.2857) = 746.
			int graphViewWidth = (int)(newConfig.screenWidthDp * density) / 2;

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

            // The same shared-params step as in portrait follows, using the halved width so the
            // two graphs fit side by side.
            LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) graphView1.getLayoutParams();
            params4.width = graphViewWidth;
            params4.height = (int)(graphViewWidth / graphViewScale);
            graphView1.setLayoutParams(params4);

            graphView2.setLayoutParams(params4);
        }
    }

    /**
     * 设置旋转速度
     */
    private void setMtRotationSpeed() {

        // Each graph is fed only from its own result, and a missing result passes null to its
        // adaptor instead of an array.
        graphAdaptor1.setYDataArray(golfResult1 != null ? golfResult1.rotationSpeedData : null);

        graphAdaptor2.setYDataArray(golfResult2 != null ? golfResult2.rotationSpeedData : null);
    }

    /**
     * 设置旋转速度的文字
     */
    private void setMtRotationSpeedText() {

    	// item 1
        TextView mtSpeedTextView = (TextView) rootView.findViewById(R.id.tv_mt_speed);
        // Each row takes its top padding from setMtUiRect. The label is passed with smallSize and
        // the value with largeSize, and "---" replaces the value when the result is null.
        mtSpeedTextView.setPadding(0, topPading, 0, 0);
        mtSpeedTextView.setText(APPUtils.mosaicTwoStringWithSize(getResources().getString(R.string.mt_pager_1_text_speed), smallSize,
                golfResult1 != null ? String.valueOf(doubleToIntHalfUp(golfResult1.rotationSpeed)) : "---", largeSize));

        TextView mtTimeTextView = (TextView) rootView.findViewById(R.id.tv_mt_time);
        mtTimeTextView.setPadding(0, topPading, 0, 0);
        // rotationTime is divided by 1000.0, so 1234 gives 1.234. That value goes through
        // doubleLiveTwoPoint and is shown with exactly two decimals by "%.2f" in the default
        // locale.
        mtTimeTextView.setText(APPUtils.mosaicTwoStringWithSize(getResources().getString(R.string.mt_pager_1_text_time), smallSize,
                golfResult1 != null ? String.format("%.2f", doubleLiveTwoPoint(golfResult1.rotationTime / 1000.0)) : "---", largeSize));

        TextView mtDistanceTextView = (TextView) rootView.findViewById(R.id.tv_mt_distance);
        mtDistanceTextView.setPadding(0, topPading, 0, 0);
        // potentialDistance is divided by 0.9144f before doubleToIntHalfUp. For
        // example, 100 gives about 109.36.
        mtDistanceTextView.setText(APPUtils.mosaicTwoStringWithSize(getResources().getString(R.string.mt_pager_1_text_distance), smallSize,
                golfResult1 != null ? String.valueOf(doubleToIntHalfUp(golfResult1.potentialDistance / 0.9144f)) : "---", largeSize));

        // item 2
        TextView mtSpeedTextView_2 = (TextView) rootView.findViewById(R.id.tv_mt_speed_2);
        // The second panel repeats the first with golfResult2 and the _2 view ids, using the same
        // labels, sizes and padding.
        mtSpeedTextView_2.setPadding(0, topPading, 0, 0);
        mtSpeedTextView_2.setText(APPUtils.mosaicTwoStringWithSize(getResources().getString(R.string.mt_pager_1_text_speed), smallSize,
                golfResult2 != null ? String.valueOf(doubleToIntHalfUp(golfResult2.rotationSpeed)) : "---", largeSize));

        TextView mtTimeTextView_2 = (TextView) rootView.findViewById(R.id.tv_mt_time_2);
        mtTimeTextView_2.setPadding(0, topPading, 0, 0);
        mtTimeTextView_2.setText(APPUtils.mosaicTwoStringWithSize(getResources().getString(R.string.mt_pager_1_text_time), smallSize,
                golfResult2 != null ? String.format("%.2f", doubleLiveTwoPoint(golfResult2.rotationTime / 1000.0)) : "---", largeSize));

        TextView mtDistanceTextView_2 = (TextView) rootView.findViewById(R.id.tv_mt_distance_2);
        mtDistanceTextView_2.setPadding(0, topPading, 0, 0);
        mtDistanceTextView_2.setText(APPUtils.mosaicTwoStringWithSize(getResources().getString(R.string.mt_pager_1_text_distance), smallSize,
                golfResult2 != null ? String.valueOf(doubleToIntHalfUp(golfResult2.potentialDistance / 0.9144f)) : "---", largeSize));
    }

    /**
     * 设置旋转速度图下边的星星
     */
    private void setMtRotationStarImg() {

        // item 1
        ImageView item1StarImg1 = (ImageView) rootView.findViewById(R.id.start_img_1_1);
        ImageView item1StarImg2 = (ImageView) rootView.findViewById(R.id.start_img_1_2);
        // With a null result, the star images are cleared, as the texts show placeholders.
        if(golfResult1 != null) {
            // Thresholds are checked from the top down and the first one met wins. 20 or more
            // gives img_stars_5, at least 15 gives 4, at least 10 gives 3, at least 5 gives 2, and
            // at least 0 gives 1. Any negative score shows img_stars_0, and a scoreSpeed of 12
            // picks img_stars_3.
            if(golfResult1.scoreSpeed >= 20) {
                item1StarImg1.setImageResource(R.drawable.img_stars_5);
            } else if(golfResult1.scoreSpeed >= 15) {
                item1StarImg1.setImageResource(R.drawable.img_stars_4);
            } else if(golfResult1.scoreSpeed >= 10) {
                item1StarImg1.setImageResource(R.drawable.img_stars_3);
            } else if(golfResult1.scoreSpeed >= 5) {
                item1StarImg1.setImageResource(R.drawable.img_stars_2);
            } else if(golfResult1.scoreSpeed >= 0) {
                item1StarImg1.setImageResource(R.drawable.img_stars_1);
            } else {
                item1StarImg1.setImageResource(R.drawable.img_stars_0);
            }

            // scoreTime uses the same thresholds for the second image of the pair, independently
            // of scoreSpeed.
            if(golfResult1.scoreTime >= 20) {
                item1StarImg2.setImageResource(R.drawable.img_stars_5);
            } else if(golfResult1.scoreTime >= 15) {
                item1StarImg2.setImageResource(R.drawable.img_stars_4);
            } else if(golfResult1.scoreTime >= 10) {
                item1StarImg2.setImageResource(R.drawable.img_stars_3);
            } else if(golfResult1.scoreTime >= 5) {
                item1StarImg2.setImageResource(R.drawable.img_stars_2);
            } else if(golfResult1.scoreTime >= 0) {
                item1StarImg2.setImageResource(R.drawable.img_stars_1);
            } else {
                item1StarImg2.setImageResource(R.drawable.img_stars_0);
            }
        } else {
            item1StarImg1.setImageDrawable(null);
            item1StarImg2.setImageDrawable(null);
        }

        // item 2
        ImageView item2StarImg1 = (ImageView) rootView.findViewById(R.id.start_img_2_1);
        ImageView item2StarImg2 = (ImageView) rootView.findViewById(R.id.start_img_2_2);
        // The second result is rated the same way into the start_img_2_x images, and cleared when
        // golfResult2 is null.
        if(golfResult2 != null) {
            if(golfResult2.scoreSpeed >= 20) {
                item2StarImg1.setImageResource(R.drawable.img_stars_5);
            } else if(golfResult2.scoreSpeed >= 15) {
                item2StarImg1.setImageResource(R.drawable.img_stars_4);
            } else if(golfResult2.scoreSpeed >= 10) {
                item2StarImg1.setImageResource(R.drawable.img_stars_3);
            } else if(golfResult2.scoreSpeed >= 5) {
                item2StarImg1.setImageResource(R.drawable.img_stars_2);
            } else if(golfResult2.scoreSpeed >= 0) {
                item2StarImg1.setImageResource(R.drawable.img_stars_1);
            } else {
                item2StarImg1.setImageResource(R.drawable.img_stars_0);
            }

            if(golfResult2.scoreTime >= 20) {
                item2StarImg2.setImageResource(R.drawable.img_stars_5);
            } else if(golfResult2.scoreTime >= 15) {
                item2StarImg2.setImageResource(R.drawable.img_stars_4);
            } else if(golfResult2.scoreTime >= 10) {
                item2StarImg2.setImageResource(R.drawable.img_stars_3);
            } else if(golfResult2.scoreTime >= 5) {
                item2StarImg2.setImageResource(R.drawable.img_stars_2);
            } else if(golfResult2.scoreTime >= 0) {
                item2StarImg2.setImageResource(R.drawable.img_stars_1);
            } else {
                item2StarImg2.setImageResource(R.drawable.img_stars_0);
            }
        } else {
            item2StarImg1.setImageDrawable(null);
            item2StarImg2.setImageDrawable(null);
        }
    }

}
