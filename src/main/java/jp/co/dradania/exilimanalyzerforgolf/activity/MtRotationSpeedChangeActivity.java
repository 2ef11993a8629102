/*
 * Plots two charts from stored results: rotationSpeed on one and rotationTime on the other, with
 * one point for each result returned for the ids in the intent. onCreate sets the layout and
 * arranges the two graph panels for the current orientation. initData queries the results, builds
 * the two value arrays and gives each one to its own chart adapter and GraphView.
 * onConfigurationChanged arranges the panels again, stacking them in portrait and placing them
 * side by side in landscape, with a divider line between them.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.GraphView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.RotationSpeedChangeChartAdapter;

/**
 * 显示旋转速度和旋转时间的变化图表
 */
public class MtRotationSpeedChangeActivity extends BaseActivity {
    /**
     * Intent extra key for the ArrayList<String> of selected ids passed to queryMtGraphResults.
     */
    public static final String KEY_VALUE_SELECTED_LIST = "key_selected_list";

    private GraphView speedGraphView;
    private GraphView timeGraphView;
    private RotationSpeedChangeChartAdapter speedAdapter;
    private RotationSpeedChangeChartAdapter timeAdapter;

    private ArrayList<String> selectedIds;
    private List<GolfResult> golfResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotation_speed_change);

        // Runs after setContentView because it looks up the layout's views, and it uses the
        // current configuration so the first layout matches the orientation at start.
        changeGraphViewRectWithConfiguration(getResources().getConfiguration());
    }

    @Override
    protected void initView() {
        speedGraphView = (GraphView) findViewById(R.id.speed_graph_view);
        timeGraphView = (GraphView) findViewById(R.id.time_graph_view);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.backRelativeLayout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        selectedIds = getIntent().getStringArrayListExtra(KEY_VALUE_SELECTED_LIST);
        golfResults = DBHelper.getInstance(this).queryMtGraphResults(selectedIds);

        // Array length follows the size of the returned list, not the number of ids requested.
        double[] speeds = new double[golfResults.size()];
        double[] times = new double[golfResults.size()];

        for (int i = 0, size = golfResults.size(); i < size; i++) {
            GolfResult golfResult = golfResults.get(i);
            // A null entry plots as 0 and keeps later points at their index. For example, results
            // [r with speed 5, null] give speeds {5, 0}.
            speeds[i] = golfResult != null ? golfResult.rotationSpeed : 0;
            times[i] = golfResult != null ? golfResult.rotationTime : 0;
        }

        speedAdapter = new RotationSpeedChangeChartAdapter(RotationSpeedChangeChartAdapter.GRAPH_TYPE_SPEED);
        speedAdapter.setyDataArray(speeds);
        speedGraphView.setGraphAdaptor(speedAdapter);

        timeAdapter = new RotationSpeedChangeChartAdapter(RotationSpeedChangeChartAdapter.GRAPH_TYPE_TIME);
        timeAdapter.setyDataArray(times);
        timeGraphView.setGraphAdaptor(timeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called when the activity handles the configuration change itself instead of being
        // recreated, so the panel layout has to be updated here.
        changeGraphViewRectWithConfiguration(newConfig);
    }

    /**
     * Both panels get weight 1 and a size of 0 along the layout's axis, so they share the space
     * left after the divider equally. The divider is mt_split_view_size thick along that axis and
     * fills the other one.
     */
    private void changeGraphViewRectWithConfiguration(Configuration configuration) {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        LinearLayout speedGraphLayout = (LinearLayout) findViewById(R.id.speed_graph_view_layout);
        LinearLayout timeGraphLayout = (LinearLayout) findViewById(R.id.time_graph_view_layout);
        View splitLine = findViewById(R.id.split_line_view);

        // In portrait the panels stack, so height is the weighted dimension and the divider is a
        // horizontal line.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) speedGraphLayout.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            speedGraphLayout.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) timeGraphLayout.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            timeGraphLayout.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) splitLine.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            splitLine.setLayoutParams(layoutParams);


        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) speedGraphLayout.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.width = 0;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            speedGraphLayout.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) timeGraphLayout.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.width = 0;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            timeGraphLayout.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) splitLine.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.mt_split_view_size);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            splitLine.setLayoutParams(layoutParams);
        }
    }


}
