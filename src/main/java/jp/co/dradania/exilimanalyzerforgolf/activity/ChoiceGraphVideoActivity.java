/*
 * Shows saved videos in a grid, lets the user mark some, and passes their ids on to
 * MtRotationSpeedChangeActivity. The videos come from DBHelper.getVideos into mArrayList, which is
 * handed to the adapter, and each item's selected flag is the selection that onClick later reads
 * back. onSaveInstanceState stores the positions of the selected items, onCreate reads them into
 * savedStates, and initData re-marks those items after a recreation such as a rotation. The Edit
 * label is grey while fewer than two videos are selected and white from two on.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.adapter.GolfVideoGridViewAdapter;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SimpleVideoAdapterListener;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SquareItemDecoration;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

/**
 * 选择视频用于画图
 * 
 */
public class ChoiceGraphVideoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private GolfVideoGridViewAdapter videoAdapter;
    private GridLayoutManager gridLayoutManager;
    private DBHelper dbHelper;
    private List<WWVideoInfo> mArrayList;
    /**
     * Positions in mArrayList of the items selected before recreation; null on a first start or
     * when nothing was saved.
     */
    private ArrayList<Integer> savedStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedStates has to be set before initData runs, or the restore loop there finds nothing
        // to re-mark.
        if (savedInstanceState != null) {
            savedStates = savedInstanceState.getIntegerArrayList("selectedIndexs");
        }
        setContentView(R.layout.activity_video_choice);
    }

    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.Video_RecyclerView);
    }

    @Override
    protected void initListener() {
        addListener(findViewById(R.id.backRelativeLayout));
        addListener(findViewById(R.id.EditRelativeLayout));
    }

    @Override
    protected void initData() {
        dbHelper = DBHelper.getInstance(this);
        mArrayList = dbHelper.getVideos();
        if (mArrayList != null) {
            if (null != savedStates) {
                for (Integer i : savedStates) {
                    // Drops positions that no longer fit the list; for example, with three videos
                    // left, a saved index 4 is ignored. The indices mark the same videos only if
                    // getVideos returns them in the same order as before.
                    if (-1 < i && i < mArrayList.size()) {
                        mArrayList.get(i).selected = true;
                    }
                }
            }
        }

        videoAdapter = new GolfVideoGridViewAdapter(mContext, mArrayList, GolfVideoGridViewAdapter.MODEL_CHOICE_GRAPH_VIDEOS, new SimpleVideoAdapterListener() {
            public void onChoiceVideoChanged() {
                if (videoAdapter.getSelectedCount() < 2) {
                    ((TextView) findViewById(R.id.editTextView)).setTextColor(Color.parseColor("#949494"));
                } else {
                    ((TextView) findViewById(R.id.editTextView)).setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
        videoAdapter.showOnlyMt(true);

        // Tablets get 2 columns in either orientation, phones get 1 in portrait and 2 in
        // landscape; these are the same counts ChooseTwoVideoActivity uses when its only-Mt mode
        // is on.
        gridLayoutManager = new GridLayoutManager(this, WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 2) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2));
        recyclerView.addItemDecoration(new SquareItemDecoration(this));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(videoAdapter);

        // Sets the label colour for the selection restored above, so two restored items show white
        // straight away.
        if (videoAdapter.getSelectedCount() < 2) {
            ((TextView) findViewById(R.id.editTextView)).setTextColor(Color.parseColor("#949494"));
        } else {
            ((TextView) findViewById(R.id.editTextView)).setTextColor(Color.parseColor("#ffffff"));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With a null or empty list nothing is stored, so savedStates stays null on the next
        // create.
        if (null != mArrayList && mArrayList.size() > 0) {
            ArrayList<Integer> indedxs = new ArrayList<>();
            for (int i = 0; i < mArrayList.size(); i++) {
                if (mArrayList.get(i).selected) {
                    indedxs.add(i);
                }
            }
            outState.putIntegerArrayList("selectedIndexs", indedxs);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                finish();
                break;
            case R.id.EditRelativeLayout:
                ArrayList<String> selectedList = new ArrayList<>();
                for (WWVideoInfo videoInfo : mArrayList) {
                    if (videoInfo.selected) {
                        selectedList.add(videoInfo.video_id);
                    }
                }
                // Goes on with one or more selected videos even though the label stays grey below
                // two; with none selected, the click does nothing and the screen stays open.
                if (selectedList.size() != 0) {
                    Intent intent = new Intent(this, MtRotationSpeedChangeActivity.class);
                    intent.putStringArrayListExtra("key_selected_list", selectedList);
                    startActivity(intent);
                    // Finishing here means Back from the next screen skips this chooser.
                    finish();
                }
                break;
        }
    }
}
