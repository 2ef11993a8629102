/*
 * Lets the user pick exactly two saved videos to compare, then stores the pair in the database and
 * opens the two-video player, or an info screen if a file path is empty. The starting selection
 * comes from positions saved in the Bundle if there are any, and otherwise from the video_id1 and
 * video_id2 extras. When video_play is true, the screen edits an existing pair named by
 * two_video_id: it writes the change to the database and returns result 1003, and if the pair is
 * unchanged it simply closes. A split button switches the grid between an only-Mt view with wide
 * cells and a denser view of every video, and that choice is kept in shared preferences.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.adapter.GolfVideoGridViewAdapter;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SimpleVideoAdapterListener;
import jp.co.dradania.exilimanalyzerforgolf.adapter.SquareItemDecoration;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/**
 * 类描述：选择对比数据的两个体数据
 */
public class ChooseTwoVideoActivity extends BaseActivity {
    private RelativeLayout mBackRelativeLayout;
    private RelativeLayout mNextRelativeLayout;
    private RecyclerView mGridView;

    private GridLayoutManager layoutManager;
    private List<WWVideoInfo> mArrayList;
    private GolfVideoGridViewAdapter videoAdapter;
    /**
     * Positions of the selected items saved before recreation; null on a first start.
     */
    private ArrayList<Integer> savedStates;

    /**
     * True when opened to change the pair of an existing comparison rather than to create a new
     * one.
     */
    private boolean isPlay;
    /**
     * Id of the comparison row: it comes from the intent when isPlay is true, or from
     * insertTwoVideosInfo when a new pair is created.
     */
    private String twoVideoId; // 视频的id
    /**
     * Collects the two chosen videos in list order; created in initData with today's date as
     * addDate.
     */
    private TwoVideoInfo twoVideoInfo;
    /**
     * True for the only-Mt grid; loaded from preferences and flipped by the split button.
     */
    private boolean isOnlyMt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedStates = savedInstanceState.getIntegerArrayList("selectedIndexs");
        }
        setContentView(R.layout.activity_chose_video);
    }

    @Override
    protected void initView() {
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mNextRelativeLayout = (RelativeLayout) findViewById(R.id.nextRelativeLayout);
        mGridView = (RecyclerView) findViewById(R.id.gridview);
        // The preference is read before setSplitViewVisible so that the button image matches the
        // saved mode.
        isOnlyMt = SharedPreferencesUtil.getVideoSplitVisible(mContext);
        // At this point videoAdapter and layoutManager are still null, so only the button image is
        // updated; initData applies the column count through its own constructor argument.
        setSplitViewVisible();
    }

    @Override
    protected void initListener() {
        addListener(mBackRelativeLayout);
        addListener(mNextRelativeLayout);
        addListener(findViewById(R.id.action_btn_split));
    }

    @Override
    protected void initData() {
        String videoId1 = getIntent().getStringExtra("video_id1");
        String videoId2 = getIntent().getStringExtra("video_id2");
        isPlay = getIntent().getBooleanExtra("video_play", false);
        twoVideoId = getIntent().getStringExtra("two_video_id");

        mArrayList = DBHelper.getInstance(mContext).getVideos();
        if (mArrayList != null) {
            if (null != savedStates) {
                for (Integer i : savedStates) {
                    // Saved positions take priority over the intent ids, so selections the user
                    // changed survive a rotation. A position that no longer fits the list is
                    // ignored.
                    if (-1 < i && i < mArrayList.size()) {
                        mArrayList.get(i).selected = true;
                    }
                }
            } else if (!TextUtils.isEmpty(videoId1) && !TextUtils.isEmpty(videoId2)) {
                for (WWVideoInfo videoInfo : mArrayList) {
                    if (videoId1.equals(videoInfo.video_id) || videoId2.equals(videoInfo.video_id)) {
                        videoInfo.selected = true;
                    }
                }
            }
        }

        videoAdapter = new GolfVideoGridViewAdapter(mContext, mArrayList, GolfVideoGridViewAdapter.MODEL_CHOICE_TWO_VIDEOS, new SimpleVideoAdapterListener() {
            public void onChoiceVideoChanged() {
                if (videoAdapter.getSelectedCount() < 2) {
                    ((TextView) findViewById(R.id.nextTextView)).setTextColor(Color.parseColor("#949494"));
                } else {
                    ((TextView) findViewById(R.id.nextTextView)).setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

        // Column count: in only-Mt mode, tablets get 2 and phones get 1 in portrait or 2 in
        // landscape; otherwise tablets get 5 in portrait or 8 in landscape, and phones get 3 or 5.
        layoutManager = new GridLayoutManager(this, isOnlyMt ? (WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 2) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2)) : (WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 8) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5)));
        mGridView.addItemDecoration(new SquareItemDecoration(this));
        mGridView.setLayoutManager(layoutManager);
        mGridView.setAdapter(videoAdapter);

        twoVideoInfo = new TwoVideoInfo();
        twoVideoInfo.addDate = WWVideoUtils.getTodayString();

        // Sets the label colour for the pre-marked or restored selection; for example, an edited
        // pair from the intent shows white at once.
        if (videoAdapter.getSelectedCount() < 2) {
            ((TextView) findViewById(R.id.nextTextView)).setTextColor(Color.parseColor("#949494"));
        } else {
            ((TextView) findViewById(R.id.nextTextView)).setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty or null list stores nothing, so on recreation the intent ids are applied again.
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


    private void setSplitViewVisible() {
        // Skipped until initData has created both objects; after that it re-applies the span count
        // for the current mode and passes the mode to the adapter.
        if (null != videoAdapter && null != layoutManager) {
            if (isOnlyMt) {
                layoutManager.setSpanCount(WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 2) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2));
            } else {
                layoutManager.setSpanCount(WWUitls.isTablet(this) ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 5 : 8) : (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5));
            }
            videoAdapter.showOnlyMt(isOnlyMt, true);

        }
        setSplitBtnImages();
    }

    private void setSplitBtnImages() {
        // Expects the split button layout to hold its ImageView as its first child; red marks
        // only-Mt mode and white marks all videos.
        ImageView splitBtn = (ImageView) ((RelativeLayout) findViewById(R.id.action_btn_split)).getChildAt(0);
        splitBtn.setImageResource(isOnlyMt ? R.drawable.ic_tracker_red : R.drawable.ic_tracker_white);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                finish();
                break;
            case R.id.nextRelativeLayout:
                // 继续播放对比视频
                if (videoAdapter.getSelectedCount() == 2) {
                    // 准备要播放的数据
                    for (WWVideoInfo videoInfo : mArrayList) {
                        if (videoInfo.selected) {
                            // The first selected item in list order becomes video 1 and the second
                            // becomes video 2, and the loop stops once both are filled.
                            if (TextUtils.isEmpty(twoVideoInfo.videoID1)) {
                                twoVideoInfo.videoID1 = videoInfo.video_id;
                                twoVideoInfo.videoInfo1 = videoInfo;
                            } else if (TextUtils.isEmpty(twoVideoInfo.videoID2)) {
                                twoVideoInfo.videoID2 = videoInfo.video_id;
                                twoVideoInfo.videoInfo2 = videoInfo;
                                break;

                            }
                        }
                    }
                    String videoid1New = twoVideoInfo.videoID1;
                    String videoid2New = twoVideoInfo.videoID2;
                    boolean isNew = false;
                    // For an edited pair, the new ids are compared with the ones it was opened
                    // with, in order; selecting the same two videos leaves isNew false, so the
                    // screen just finishes with no result and no database write.
                    if (isPlay) {
                        // 判断视频是否改变
                        String videoId1 = getIntent().getStringExtra("video_id1");
                        String videoId2 = getIntent().getStringExtra("video_id2");
                        if (!videoId1.equals(videoid1New) || !videoId2.equals(videoid2New)) {
                            isNew = true;
                            // 通知上层视图进行更新， 更新对比数据
                            Intent data = new Intent();
                            data.putExtra("choose_changed", true);
                            setResult(1003, data);
                            // 更新数据库中的视频数据
                            DBHelper.getInstance(mContext).updateTwoVideosInfo(twoVideoId, videoid1New, videoid2New, WWVideoUtils.getTodayString());
                        }
                    } else {
                        // A new pair is always inserted; an empty returned id stops the navigation
                        // below, but the screen still finishes.
                        isNew = true;
                        twoVideoId = DBHelper.getInstance(mContext).insertTwoVideosInfo(twoVideoInfo);
                    }
                    if (isNew && !TextUtils.isEmpty(twoVideoId)) {
                        // Both stored paths must be non-empty to play; if either is empty, the
                        // pair's ids are sent to MtAllInfoViewActivity instead.
                        if (!TextUtils.isEmpty(twoVideoInfo.videoInfo1.video_path) && !TextUtils.isEmpty(twoVideoInfo.videoInfo2.video_path)) {
                            // 显示播放界面
                            Intent intent = new Intent(this, PlayTwoVideoActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<String> playList = new ArrayList<>();
                            playList.add(twoVideoInfo.videoInfo1.video_path);
                            playList.add(twoVideoInfo.videoInfo2.video_path);
                            bundle.putStringArrayList("key_playlist", playList);
                            intent.putExtras(bundle);
                            intent.putExtra("two_video_id", twoVideoId);
                            intent.putExtra("video_id1", videoid1New);
                            intent.putExtra("video_id2", videoid2New);
                            startActivity(intent);
                        } else {

                            // 文件已经删除，跳转到信息页面
                            Intent intent = new Intent(this, MtAllInfoViewActivity.class);
                            intent.putExtra("key_value_1", videoid1New);
                            intent.putExtra("key_value_2", videoid2New);
                            intent.putExtra("itemIs_TwoValue", true);
                            startActivity(intent);
                        }
                    }
                    // Finishes whenever two videos were selected, whether or not another screen
                    // was started.
                    finish();
                }
                break;
            case R.id.action_btn_split:
                // Toggles the mode, saves it, and re-lays out the grid at once; the current
                // selection is kept.
                isOnlyMt = !isOnlyMt;
                SharedPreferencesUtil.saveVideoSplitVisible(mContext, isOnlyMt);
                setSplitViewVisible();
                break;
            default:
                break;
        }
    }
}
