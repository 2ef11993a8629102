/*
 * Shows a score chart and a potential distance for one or two golf results, one per column, with
 * each column inside its own scroll view. initViews links the two scroll views and sizes the
 * columns, graphs and text for the current orientation. It then gives each graph its own chart
 * adaptor and fills the headers, chart data and distance text. setMtUiRect also computes the text
 * sizes and top padding that setMtEvaluationText uses, so it must run first, and a configuration
 * change redoes both. updateGolfResult refreshes the headers, charts and text but not the layout.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.util.APPUtils;
import jp.co.dradania.exilimanalyzerforgolf.views.WWSynchronizationScrollView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.EvaluationChartAdaptor;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.GraphView;

public class MTEvaluationViewFragment extends MTFragment {

    private WWSynchronizationScrollView scrollView1;
    private WWSynchronizationScrollView scrollView2;
    /**
     * One adaptor per graph: the first holds golfResult1's scores and the second holds
     * golfResult2's.
     */
    private EvaluationChartAdaptor graphAdaptor, graphAdaptor2;
    /**
     * Text view looked up once and handed to both adaptors, so both share a single instance.
     */
    private TextView drawTextCache;
    private GraphView graphView, graphView2;
    /**
     * Pixel sizes for the distance label text, its number and the label's top padding. setMtUiRect
     * sets them by orientation and result count, and setMtEvaluationText reads them.
     */
    private int smallSize, largeSize, topPading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mt_evaluation;
    }

    @Override
    public void initViews() {
        drawTextCache = (TextView) rootView.findViewById(R.id.draw_cache_text);
        scrollView1 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_1);
        scrollView2 = (WWSynchronizationScrollView) rootView.findViewById(R.id.scrollView_2);
        scrollView1.setSynchronizationView(scrollView2);
        scrollView2.setSynchronizationView(scrollView1);
        graphView = (GraphView) rootView.findViewById(R.id.graph_view);
        graphView2 = (GraphView) rootView.findViewById(R.id.graph_view_2);
        setMtUiRect(getResources().getConfiguration());
        // The adaptors are created after the layout pass and before setMtEvaluation, which calls
        // setDataArray on both and would throw on a null adaptor.
        graphAdaptor = new EvaluationChartAdaptor();
        graphView.setGraphAdaptor(graphAdaptor);
        graphAdaptor.setDrawCacheTextView(drawTextCache);

        graphAdaptor2 = new EvaluationChartAdaptor();
        graphView2.setGraphAdaptor(graphAdaptor2);
        graphAdaptor2.setDrawCacheTextView(drawTextCache);

        setMtTimeClubType();
        setMtEvaluation();
        setMtEvaluationText();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setMtUiRect(newConfig);
        // The text sizes and padding were just recomputed for the new orientation, so the distance
        // text is rebuilt to apply them; the chart data is left as it is.
        setMtEvaluationText();
    }

    @Override
    public void updateGolfResult(GolfResult golfResult1, GolfResult golfResult2) {
        // super stores the new results first, because every refresh below reads the fields rather
        // than the parameters.
        super.updateGolfResult(golfResult1, golfResult2);
        setMtTimeClubType();
        setMtEvaluation();
        setMtEvaluationText();
    }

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
        // width / height ratio of the graph view
        float standardGraphScale = 1.1475f;
        float density = getResources().getDisplayMetrics().density;
        // Portrait uses the smaller text dimens when two results are stacked and the regular ones
        // for a single result. The graph spans the full screen width in pixels: for example, 360
        // dp at density 3.0 gives 1080 px wide and 1080 / 1.1475 ≈ 941 px tall.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTwoValue) {
                smallSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_small_litter);
                largeSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_large_litter);
                topPading = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_padding_top_litter);
            } else {
                smallSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_small);
                largeSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_large);
                topPading = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_padding_top);
            }
            int mGraphWidth = (int) (configuration.screenWidthDp * density);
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

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) slitView.getLayoutParams();
            layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.height = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            slitView.setLayoutParams(layoutParams2);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) graphView.getLayoutParams();
            layoutParams3.width = mGraphWidth;
            layoutParams3.height = (int) (layoutParams3.width / standardGraphScale);

            // Both graphs receive the same LayoutParams instance, so they always share one size;
            // editing it for one graph also changes the other.
            graphView.setLayoutParams(layoutParams3);
            graphView2.setLayoutParams(layoutParams3);

        } else {
            // Landscape always uses the smaller text dimens, because the columns sit side by side.
            smallSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_small_litter);
            largeSize = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_size_large_litter);
            topPading = getResources().getDimensionPixelOffset(R.dimen.mt_graph_text_padding_top_litter);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The cast applies before the integer halving, so each graph gets half the screen
            // width: 640 dp at density 3.0 gives 1920 / 2 = 960 px wide and about 836 px tall.
            int mGraphWidth = (int) (configuration.screenWidthDp * density) / 2;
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

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) slitView.getLayoutParams();
            layoutParams2.width = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;
            slitView.setLayoutParams(layoutParams2);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) graphView.getLayoutParams();
            layoutParams3.width = mGraphWidth;
            layoutParams3.height = (int) (layoutParams3.width / standardGraphScale);

            graphView.setLayoutParams(layoutParams3);
            graphView2.setLayoutParams(layoutParams3);
        }
    }

    /**
     * Packs each result's six scores in a fixed order for its chart: speed, time, rhythm, top
     * angle, longitudinal rotation angle, then total. The adaptor receives them in exactly this
     * order, and a null result passes null in place of the array.
     */
    private void setMtEvaluation() {
        int[] data = golfResult1 != null
                ? new int[]{golfResult1.scoreSpeed, golfResult1.scoreTime, golfResult1.scoreRhythm, golfResult1.scoreTopAngle, golfResult1.scoreLongitudinalRotationAngle, golfResult1.scoreTotal}
                : null;
        graphAdaptor.setDataArray(data);

        int[] data2 = golfResult2 != null
                ? new int[]{golfResult2.scoreSpeed, golfResult2.scoreTime, golfResult2.scoreRhythm, golfResult2.scoreTopAngle, golfResult2.scoreLongitudinalRotationAngle, golfResult2.scoreTotal}
                : null;
        graphAdaptor2.setDataArray(data2);
    }

    /**
     * Builds each column's distance label from the label string at smallSize and the number at
     * largeSize, with the top padding chosen in setMtUiRect. For 200 m, 200 / 0.9144 ≈ 218.7,
     * which rounds half up to 219; a null result shows ---.
     */
    private void setMtEvaluationText() {
        TextView mosaicDistanceTv = (TextView) rootView.findViewById(R.id.tv_mt_distance);
        mosaicDistanceTv.setPadding(0, topPading, 0, 0);

        // distance is converted from meters to yards
        mosaicDistanceTv.setText(APPUtils.mosaicTwoStringWithSize
                (
                        getResources().getString(R.string.mt_pager_1_text_distance),
                        smallSize,
                        (golfResult1 != null ? String.valueOf(doubleToIntHalfUp(golfResult1.potentialDistance / 0.9144f)) : "---"),
                        largeSize
                ));

        TextView mosaicDistanceTv2 = (TextView) rootView.findViewById(R.id.tv_mt_distance_2);
        mosaicDistanceTv2.setPadding(0, topPading, 0, 0);
        mosaicDistanceTv2.setText(APPUtils.mosaicTwoStringWithSize
                (
                        getResources().getString(R.string.mt_pager_1_text_distance),
                        smallSize,
                        (golfResult2 != null ? String.valueOf(doubleToIntHalfUp(golfResult2.potentialDistance / 0.9144f)) : "---"),
                        largeSize
                ));
    }
}
