/*
 * Shows two videos in two panes, each under its own drawing overlay, applies every colour, shape
 * and heart-graph command to both overlays, plays and steps both players, and saves both drawings
 * as one graph record. Intent extras give the record ids and file paths; one player fragment per
 * path is added to its container, a background thread opens the files, and then a
 * MultiPlayerController groups the players in no-sync, sync or speed-alignment mode. That
 * controller stays null until every file has opened. The static DefaultValues fields supply the
 * mode flags, sync positions and play times, and are written back on leaving.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWGraphInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.PlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.MultiPlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

/**
 * Each player fragment reports back through the PlayerListener callbacks with its list index, 0 or
 * 1, which chooses the seek bar, time label or split markers to update; the callbacks below handle
 * only those two indices.
 */
public class DrawLineTwoVideoActivity extends BaseActivity implements SimplePlayerFragment.PlayerListener{
    /**
     * Created in onCreate on the main thread, so every Runnable posted to it runs on the UI
     * thread, including those posted from the file-opening thread.
     */
    private Handler mhandler;
    private LinearLayout mLeftLinearLayout;
    private LinearLayout mRightLinearLayout;
    private RelativeLayout mBackRelativeLayout;
    private RelativeLayout mSaveRelativeLayout;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    private ImageView mCompareImageView;
    private WWPlayControllerView videoSeekBar1;
    private WWPlayControllerView videoSeekBar2;
    private TextView timeUsText1;
    private TextView timeUsText2;
    private DrawLineView mDrawLineView1;
    private DrawLineView mDrawLineView2;
    /**
     * Play angles in degrees, copied from each record's playRate; the overlay sizing treats 90 and
     * 270 as quarter turns that swap the picture's width and height.
     */
    private int videoPlayRate1;
    private int videoPlayRate2;
    /**
     * Mirror flags copied from each record's playReversal; the heart graph treats a value of 1 as
     * mirrored, and a saved graph is redrawn mirrored when the current flag differs from the one
     * stored with it.
     */
    private int videoPlayReversal1;
    private int videoPlayReversal2;
    /**
     * Width divided by height of each source video, for example 1920 by 1080 gives about 1.78;
     * used to fit each overlay to its picture.
     */
    private float mVideoWH1;
    private float mVideoWH2;
    /**
     * Id of the two-video record, used both to find the graph saved for this pair and to store a
     * new one.
     */
    private String twoVideoId;
    /**
     * One fragment per playlist path, in playlist order; much of the code reads indices 0 and 1
     * directly, so the list must hold at least two fragments.
     */
    private ArrayList<SimplePlayerFragment> mPlayerSecondFragmentList;
    /**
     * Next player id to hand out; reset to 0 in initView so the ids equal the list indices, which
     * the opening thread relies on to pick each path.
     */
    private int mNextId;
    private ArrayList<String> mVideoPathsArrayList;
    private WWVideoInfo mVideoInfo1;
    private WWVideoInfo mVideoInfo2;
    /**
     * 是否是同步模式
     */
    private boolean isImageViewClick;
    /**
     * Assigned only in initTimeManager, and only when still null, so one controller is reused
     * across every mode change.
     */
    private MultiPlayerController mMultiPlayerController = null;
    /** 标识分三种模式，同步模式，非同步模式，速度同步模式*/
    private static final int SEGMENT_NO_SYNC = 0;
    private static final int SEGMENT_SYNC = 1;
    private static final int SEGMENT_SPEED_ALIGNMENT = 2;
    /**
     * Chosen in onCreate from the saved flags and afterwards changed only through
     * modeSegmentSelected, which also rebuilds the player groups.
     */
    private int mSelectMode = SEGMENT_NO_SYNC;
    /** 是否播放速度同步*/
    private boolean isPointSysnClick;
    /**
     * Buttons of the shared control bar; in speed-alignment mode the play and frame buttons drive
     * only the first player.
     */
    private RelativeLayout toPrveFrameImage;
    private RelativeLayout toNextFrameImage;
    private RelativeLayout startAndPauseImage;
    private RelativeLayout speedTextView;
    private RelativeLayout toPrvePointImage;
    private RelativeLayout toNextPointImage;
    /**
     * Result code passed to setResult whenever the screen closes through the back key, the back
     * button or save.
     */
    public static final int ACTION_TWO_VIDEO_DRAW_LINE = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mhandler = new Handler();
		// Restores the flags from the last visit; when both are set, sync wins because it is
		// tested first.
		isImageViewClick = DefaultValues.isSync;
        isPointSysnClick = DefaultValues.isSpeedSync;
        mSelectMode = SEGMENT_NO_SYNC;
        if (isImageViewClick) {
            mSelectMode = SEGMENT_SYNC;
        }else if(isPointSysnClick) {
            mSelectMode = SEGMENT_SPEED_ALIGNMENT;
        }
        setContentView(R.layout.activity_draw_line_two);
        // Before the first layout pass the container reports a zero size, but the equal weights
        // given to both panes still split the space evenly.
        showVideoPlayUIWithOrientation(getResources().getConfiguration().orientation);
        // The overlays are sized 500 ms later, once the player containers have been measured.
        resetDrawLineViewSize(true);
        // Loading the saved graph at 800 ms places it after the 500 ms resize posted just above,
        // so the overlays already have their fitted size when the drawing arrives.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDrawedGraph();
            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when either video file no longer exists; mVideoInfo1 and mVideoInfo2
        // must already have been loaded by initView.
        if (!WWUitls.isFileExist(mVideoInfo1.video_path)||!WWUitls.isFileExist(mVideoInfo2.video_path)){
            finish();
        }
    }

    /**
     * Redraws the graph stored for this pair, if any, on both overlays. Each stored drawing
     * carries the play angle, size and mirror flag it was drawn with, and rotation is the angle
     * turned since then. For playRate 90 against a saved 0, rotation is 90, 90/90 % 2 is 1, so the
     * saved height is passed as the reference; 180 against 0 gives 0 and uses the saved width; 0
     * against 270 gives -270/90 % 2 = -1, which also picks the height.
     */
    private void setDrawedGraph() {
        String graphId = DBHelper.getInstance(mContext).getTwoVideoWithId(twoVideoId).graphId;
        // TextUtils.isEmpty is true for both null and an empty id, so a pair with no saved graph
        // leaves the overlays untouched.
        if (!TextUtils.isEmpty(graphId)){
            WWGraphInfo graphInfo = DBHelper.getInstance(mContext).getGraphDataWithId(graphId);
            int rotation = mVideoInfo1.playRate-graphInfo.angle1;
            // The last argument is true when the current mirror flag differs from the one saved
            // with the drawing.
            mDrawLineView1.setDrawGraphStringData(graphInfo.graphData1,rotation/90%2==0?graphInfo.graphWidth1:graphInfo.graphHeight1,rotation,graphInfo.graphWidth1,graphInfo.graphHeight1,videoPlayReversal1 != graphInfo.reversal1);
            rotation = mVideoInfo2.playRate-graphInfo.angle2;
            mDrawLineView2.setDrawGraphStringData(graphInfo.graphData2,rotation/90%2==0?graphInfo.graphWidth2:graphInfo.graphHeight2,rotation,graphInfo.graphWidth2,graphInfo.graphHeight2,videoPlayReversal2 !=graphInfo.reversal2);
        }
    }

    /**
     * Re-lays out the panes for the new orientation and refits both overlays 500 ms later, after
     * the new sizes have been measured.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showVideoPlayUIWithOrientation(newConfig.orientation);
        resetDrawLineViewSize(true);
    }
    private void showVideoPlayUIWithOrientation(int _orientation){
        // On a tablet the orientation is read from the current resources and the parameter is not
        // used; on a phone only portrait and landscape change anything, and any other value leaves
        // the layout as it is.
        if (WWUitls.isTablet(mContext)){
            //Tablet
            LinearLayout line1 = (LinearLayout) findViewById(R.id.two_video_play_layout);
            RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.video_1_layout);
            RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.video_2_layout);
            LinearLayout.LayoutParams linearLayoutParams1;
            LinearLayout.LayoutParams linearLayoutParams2;
            // Current measured size of the pane container; each pane gets half of it along the
            // split direction, and the equal weights share whatever is left over.
            int layoutWidth = line1.getWidth();
            int layoutHeight = line1.getHeight();
            int ori = getResources().getConfiguration().orientation;
            // Landscape places the panes side by side and lays the controllers row out
            // horizontally; portrait stacks both vertically.
            if (ori==Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                LinearLayout row_linear = (LinearLayout) findViewById(R.id.controllers);
                row_linear.setOrientation(LinearLayout.HORIZONTAL);
                line1.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutParams1 = (LinearLayout.LayoutParams) relativeLayout1.getLayoutParams();
                linearLayoutParams1.weight = 1.0f;
                linearLayoutParams1.width = layoutWidth / 2;
                linearLayoutParams1.height = LinearLayout.LayoutParams.FILL_PARENT;
                relativeLayout1.setLayoutParams(linearLayoutParams1);
                linearLayoutParams2 = (LinearLayout.LayoutParams) relativeLayout2.getLayoutParams();
                linearLayoutParams2.weight = 1.0f;
                linearLayoutParams2.width = layoutWidth / 2;
                linearLayoutParams2.height = LinearLayout.LayoutParams.FILL_PARENT;
                relativeLayout2.setLayoutParams(linearLayoutParams2);
            } else {
                //竖屏
                LinearLayout row_linear = (LinearLayout) findViewById(R.id.controllers);
                row_linear.setOrientation(LinearLayout.VERTICAL);
                line1.setOrientation(LinearLayout.VERTICAL);
                linearLayoutParams1 = (LinearLayout.LayoutParams) relativeLayout1.getLayoutParams();
                linearLayoutParams1.weight = 1.0f;
                linearLayoutParams1.width = LinearLayout.LayoutParams.FILL_PARENT;
                linearLayoutParams1.height = layoutHeight / 2;
                relativeLayout1.setLayoutParams(linearLayoutParams1);
                linearLayoutParams2 = (LinearLayout.LayoutParams) relativeLayout2.getLayoutParams();
                linearLayoutParams2.weight = 1.0f;
                linearLayoutParams2.width = LinearLayout.LayoutParams.FILL_PARENT;
                linearLayoutParams2.height = layoutHeight / 2;
                relativeLayout2.setLayoutParams(linearLayoutParams2);
            }
        }else {
            //Phone
            LinearLayout line1 = (LinearLayout) findViewById(R.id.two_video_play_layout);
            // Phones reorient the two_video_controller_layout rather than the tablet's controllers
            // row.
            LinearLayout line2 = (LinearLayout) findViewById(R.id.two_video_controller_layout);
            RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.video_1_layout);
            RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.video_2_layout);
            LinearLayout.LayoutParams linearLayoutParams1;
            LinearLayout.LayoutParams linearLayoutParams2;
            int layoutWidth = line1.getWidth();
            int layoutHeight = line1.getHeight();
            if (_orientation==Configuration.ORIENTATION_PORTRAIT){
                line1.setOrientation(LinearLayout.VERTICAL);
                line2.setOrientation(LinearLayout.VERTICAL);
                linearLayoutParams1 = (LinearLayout.LayoutParams)relativeLayout1.getLayoutParams();
                linearLayoutParams1.weight = 1.0f;
                linearLayoutParams1.width = LinearLayout.LayoutParams.FILL_PARENT;
                linearLayoutParams1.height = layoutHeight/2;
                relativeLayout1.setLayoutParams(linearLayoutParams1);
                linearLayoutParams2 = (LinearLayout.LayoutParams)relativeLayout2.getLayoutParams();
                linearLayoutParams2.weight = 1.0f;
                linearLayoutParams2.width = LinearLayout.LayoutParams.FILL_PARENT;
                linearLayoutParams2.height = layoutHeight/2;
                relativeLayout2.setLayoutParams(linearLayoutParams2);
            }else if (_orientation==Configuration.ORIENTATION_LANDSCAPE){
                line1.setOrientation(LinearLayout.HORIZONTAL);
                line2.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutParams1 = (LinearLayout.LayoutParams)relativeLayout1.getLayoutParams();
                linearLayoutParams1.weight = 1.0f;
                linearLayoutParams1.width = layoutWidth/2;
                linearLayoutParams1.height = LinearLayout.LayoutParams.FILL_PARENT;
                relativeLayout1.setLayoutParams(linearLayoutParams1);
                linearLayoutParams2 = (LinearLayout.LayoutParams)relativeLayout2.getLayoutParams();
                linearLayoutParams2.weight = 1.0f;
                linearLayoutParams2.width = layoutWidth/2;
                linearLayoutParams2.height = LinearLayout.LayoutParams.FILL_PARENT;
                relativeLayout2.setLayoutParams(linearLayoutParams2);
            }
        }
    }


    /** 重新设置画线视图的大小*/
    private void resetDrawLineViewSize(boolean isDelayed) {
        // With isDelayed true the method only reposts itself with false after 500 ms and returns,
        // so the sizing reads containers that have finished layout. Each overlay is then fitted
        // inside its player container at its video's aspect ratio, so drawn coordinates line up
        // with the picture.
        if (isDelayed) {
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetDrawLineViewSize(false);
                }
            }, 500);
            return;
        }
        RelativeLayout.LayoutParams drawLayoutParams1 = (RelativeLayout.LayoutParams) mDrawLineView1.getLayoutParams();
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.MultiPlayerContainer1);
        int windowWidth1 = linearLayout1.getWidth();
        int windowHeight1 = linearLayout1.getHeight();
        // At 90 or 270 degrees the picture is turned, so its shown height over width equals
        // mVideoWH1. A 1920 by 1080 video, ratio 1.78, in a 1000 by 800 container compares against
        // 800/1000 = 0.8; 1.78 is larger, so the overlay is 800/1.78 = 449 wide and 800 high.
        if (videoPlayRate1 == 90 || videoPlayRate1 == 270) {
            if (mVideoWH1 > ((float)windowHeight1 / windowWidth1)) {
                drawLayoutParams1.width = (int)(windowHeight1 / mVideoWH1);
                drawLayoutParams1.height = windowHeight1;
            } else {
                drawLayoutParams1.width = windowWidth1;
                drawLayoutParams1.height = (int)(windowWidth1 * mVideoWH1);
            }
        } else {
            // Unturned, the same video in a 1000 by 800 container compares 1.78 with 1000/800 =
            // 1.25, so the overlay is 1000 wide and 1000/1.78 = 561 high; a video narrower than
            // the container fills the height instead.
            if (mVideoWH1 > ((float)windowWidth1 / windowHeight1)) {
                drawLayoutParams1.width = windowWidth1;
                drawLayoutParams1.height = (int)(windowWidth1 / mVideoWH1);
            } else {
                drawLayoutParams1.width = (int)(windowHeight1 * mVideoWH1);
                drawLayoutParams1.height = windowHeight1;
            }
        }
        mDrawLineView1.setLayoutParams(drawLayoutParams1);
        // The new width is also handed to the view directly, because layout params only take
        // effect at the next layout pass.
        mDrawLineView1.onSizeChanged(drawLayoutParams1.width);

        // The second overlay is fitted the same way inside MultiPlayerContainer2, using its own
        // angle and ratio.
        RelativeLayout.LayoutParams drawLayoutParams2 = (RelativeLayout.LayoutParams) mDrawLineView2.getLayoutParams();
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.MultiPlayerContainer2);
        int windowWidth2 = linearLayout2.getWidth();
        int windowHeight2 = linearLayout2.getHeight();
        if (videoPlayRate2 == 90 || videoPlayRate2 == 270) {
            if (mVideoWH2 > ((float)windowHeight2 / windowWidth2)) {
                drawLayoutParams2.width = (int)(windowHeight2 / mVideoWH2);
                drawLayoutParams2.height = windowHeight2;
            } else {
                drawLayoutParams2.width = windowWidth2;
                drawLayoutParams2.height = (int)(windowWidth2 * mVideoWH2);
            }
        } else {
            if (mVideoWH2 > ((float)windowWidth2 / windowHeight2)) {
                drawLayoutParams2.width = windowWidth2;
                drawLayoutParams2.height = (int)(windowWidth2 / mVideoWH2);
            } else {
                drawLayoutParams2.width = (int)(windowHeight2 * mVideoWH2);
                drawLayoutParams2.height = windowHeight2;
            }
        }
        mDrawLineView2.setLayoutParams(drawLayoutParams2);
        mDrawLineView2.onSizeChanged(drawLayoutParams2.width);
    }

    @Override
    protected void initView() {
        // Ids restart at 0 so the two fragments made below receive ids 0 and 1.
        mNextId = 0;
        findViewById(R.id.controllers).setBackgroundColor(Color.parseColor("#262424"));
        //设置draw layout属性
        findViewById(R.id.draw_line_layout1).setClickable(true);
        // Both drawing layouts are made clickable so they consume the touches on them rather than
        // passing them to the views beneath.
        findViewById(R.id.draw_line_layout2).setClickable(true);
        twoVideoId = getIntent().getStringExtra("two_video_id");
        //获取video info
        String videoId1 = getIntent().getStringExtra("video_id1");
        String videoId2 = getIntent().getStringExtra("video_id2");
        // 获得视频对象
        mVideoInfo1 = DBHelper.getInstance(mContext).getVideoById(videoId1);
        // setTestSwingDatas is called on each record right after it is loaded, before any of its
        // fields are read.
        mVideoInfo1.setTestSwingDatas();
        mVideoInfo2 = DBHelper.getInstance(mContext).getVideoById(videoId2);
        mVideoInfo2.setTestSwingDatas();
        videoPlayRate1 = mVideoInfo1.playRate;
        videoPlayRate2 = mVideoInfo2.playRate;
        videoPlayReversal1 = mVideoInfo1.playReversal;
        videoPlayReversal2 = mVideoInfo2.playReversal;
        // The cast to float keeps the fraction; integer division would turn 1920/1080 into 1.
        mVideoWH1 = mVideoInfo1.video_width / (float)(mVideoInfo1.video_height);
        mVideoWH2 = mVideoInfo2.video_width / (float)(mVideoInfo2.video_height);
        //获取画线画板
        mDrawLineView1 = (DrawLineView) findViewById(R.id.video_1_layout).findViewById(R.id.draw_line_view);
        mDrawLineView1.setDrawAble(true);
        mDrawLineView2 = (DrawLineView) findViewById(R.id.video_2_layout)
                .findViewById(R.id.draw_line_view);
        mDrawLineView2.setDrawAble(true);
        mBackRelativeLayout = (RelativeLayout)findViewById(R.id.backRelativeLayout);
        mSaveRelativeLayout = (RelativeLayout)findViewById(R.id.saveRelativeLayout);
        mLeftImageView = (ImageView) findViewById(R.id.leftImageView);
        mRightImageView = (ImageView) findViewById(R.id.rightImageView);

        mLeftLinearLayout = (LinearLayout) findViewById(R.id.leftLinearLayout);
        mRightLinearLayout = (LinearLayout) findViewById(R.id.rightLinearLayout);

        mCompareImageView = (ImageView) findViewById(R.id.editImageView);
        // 开始暂停
        startAndPauseImage = (RelativeLayout) findViewById(R.id.controller_startAndPause_ImageView);
        // The tag is 0 while both players are stopped and 1 while either plays;
        // onPlayStatusChanged keeps it current and the play button reads it.
        startAndPauseImage.setTag(0);
        // 上一个标记点
        toPrvePointImage = (RelativeLayout) findViewById(R.id.controller_to_start_ImageView);
        // 下一个标记点
        toNextPointImage = (RelativeLayout) findViewById(R.id.controller_to_end_ImageView);
        // 速度
        speedTextView = (RelativeLayout) findViewById(R.id.controller_rate_ImageView);
        // 上一帧
        toPrveFrameImage = (RelativeLayout) findViewById(R.id.controller_last_image);
        // 下一帧
        toNextFrameImage = (RelativeLayout) findViewById(R.id.controller_next_image);
        // 时间
        timeUsText1 = (TextView) findViewById(R.id.timeTextView0);
        timeUsText1.setTextColor(Color.WHITE);
        timeUsText2 = (TextView) findViewById(R.id.timeTextView);
        timeUsText2.setTextColor(Color.WHITE);
        // 进度条
        videoSeekBar1 = (WWPlayControllerView) findViewById(R.id.seekBar00);
        videoSeekBar2 = (WWPlayControllerView) findViewById(R.id.seekBar10);

        // 参数
        mVideoPathsArrayList = getIntent().getExtras().getStringArrayList("key_playlist");
        // 生成PlayerFragment
        makePlayerFragmentList();
        // 加载到容器中
        initMultiPlayerView();
        // 初始化播放器
        initPlayerFragments();
    }

    /****
     * 设置同步模式的seekBar
     *  @param sync_left_1
     * @param sync_left_2*/
    private void setSyncSeekBarController(int sync_left_1,int sync_left_2){
        // The two-progress mode of both seek bars and the red compare icon are on only in sync
        // mode, while the speed-sync flag goes only to the second bar; the sync_left positions are
        // handed through unchanged.
        videoSeekBar1.setTwoProgressAbale(mSelectMode==SEGMENT_SYNC,sync_left_1);
        videoSeekBar2.setTwoProgressAbale(mSelectMode==SEGMENT_SYNC,sync_left_2);
        mCompareImageView.setImageResource(mSelectMode==SEGMENT_SYNC?R.drawable.ic_ichi_red:R.drawable.ic_ichi_gr);
        videoSeekBar2.setIsSpeedSync(mSelectMode==SEGMENT_SPEED_ALIGNMENT);
    }
    /**
     * Passes -1 for both positions; initTimeManager later calls the two-argument form with the
     * saved positions.
     */
    private void setSyncSeekBarController(){
        setSyncSeekBarController(-1,-1);
    }

    /**
     * 设置模式
     * @param seg_mode
     */
    private void modeSegmentSelected(int seg_mode) {
        // Finishes the controller's current group before building the new one on the same
        // instance, so the controller must already exist; the toggle button checks for null and
        // initTimeManager calls this only after creating it. Sync puts both players in one group,
        // no sync gives each its own group, and speed alignment takes the helper's grouping; the
        // seek bars are refreshed for the new mode afterwards.
        releaseTimeManager();
        mSelectMode = seg_mode;
        switch (mSelectMode) {
            case SEGMENT_SYNC:
                // SYNC
                mMultiPlayerController.createSyncGroup(getSyncPlayerInfoList());
                isImageViewClick = true;
                isPointSysnClick = false;
                // The tips dialog appears on entering sync mode for as long as the preference says
                // it has not been shown.
                if (!SharedPreferencesUtil.twoVideosCommonDialgShowed(mContext)) {
                    showTipsDialog();
                }
                mPlayerSecondFragmentList.get(1).setInterceptTouch(false);
                videoSeekBar2.setInterceptTouch(false);
                break;
            case SEGMENT_NO_SYNC:
                mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
                isImageViewClick = false;
                isPointSysnClick = false;
                mPlayerSecondFragmentList.get(1).setInterceptTouch(false);
                videoSeekBar2.setInterceptTouch(false);
                break;
            case SEGMENT_SPEED_ALIGNMENT:
                mMultiPlayerController.createSyncGroup(getSpeedSyncPlayerInfoList());
                isImageViewClick = false;
                isPointSysnClick = true;
                // Only in speed alignment are the second fragment and its seek bar set to
                // intercept touch; this goes with the play and frame buttons, which in that mode
                // drive only the first player.
                mPlayerSecondFragmentList.get(1).setInterceptTouch(true);
                videoSeekBar2.setInterceptTouch(true);
                break;
            default:
                break;
        }
        // 设置两个滑动条的控制
        setSyncSeekBarController();
    }

    @Override
    protected void initListener() {
        // Each view registered here is dispatched by its id in onClick below.
        addListener(mBackRelativeLayout);
        addListener(mSaveRelativeLayout);
        addListener(mLeftImageView);
        addListener(mRightImageView);
        addListener(findViewById(R.id.delete_now_drawline));
        addListener(findViewById(R.id.clear_all_drawline));
        addListener(findViewById(R.id.draw_color_1));
        addListener(findViewById(R.id.draw_color_2));
        addListener(findViewById(R.id.draw_color_3));
        addListener(findViewById(R.id.draw_color_4));
        addListener(findViewById(R.id.draw_color_5));
        addListener(findViewById(R.id.draw_style_1));
        addListener(findViewById(R.id.draw_style_2));
        addListener(findViewById(R.id.draw_style_3));
        addListener(findViewById(R.id.draw_style_4));
        addListener(findViewById(R.id.draw_style_5));
        addListener(mCompareImageView);
        addListener(toPrvePointImage);
        addListener(toPrveFrameImage);
        addListener(startAndPauseImage);
        addListener(toNextFrameImage);
        addListener(toNextPointImage);
        addListener(speedTextView);

        // Each seek bar forwards its touch start, progress changes and touch end only to its own
        // fragment, index 0 for the first bar and 1 for the second.
        videoSeekBar1.setOnSeekBarChangeListener(new WWPlayControllerView.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(WWPlayControllerView aSeekBar) {
                mPlayerSecondFragmentList.get(0).onSeekBarStartTouch(aSeekBar);

            }

            @Override
            public void onProgressChanged(WWPlayControllerView aSeekBar, int aProgress, boolean aFromUser) {
                mPlayerSecondFragmentList.get(0).onSeekBarProgressChanged(aSeekBar, aProgress, aFromUser);

            }

            @Override
            public void onStopTrackingTouch(WWPlayControllerView aSeekBar) {
                mPlayerSecondFragmentList.get(0).onSeekBarStopTouch(aSeekBar);

            }
        });
        videoSeekBar2.setOnSeekBarChangeListener(new WWPlayControllerView.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(WWPlayControllerView aSeekBar) {
                mPlayerSecondFragmentList.get(1).onSeekBarStartTouch(aSeekBar);
            }

            @Override
            public void onProgressChanged(WWPlayControllerView aSeekBar, int aProgress, boolean aFromUser) {
                mPlayerSecondFragmentList.get(1).onSeekBarProgressChanged(aSeekBar, aProgress, aFromUser);
            }

            @Override
            public void onStopTrackingTouch(WWPlayControllerView aSeekBar) {
                mPlayerSecondFragmentList.get(1).onSeekBarStopTouch(aSeekBar);
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // 显示画线提示
        showDrawLineToast();
    }

    /**
     * 显示画线提示
     */
    private void showDrawLineToast() {
        // A four-step drawing guide is shown only while the preference says it has not been shown;
        // this method reads the flag but does not set it.
        boolean isShowed = SharedPreferencesUtil.checkVideoDrawLineToastFlag(mContext);
        if (!isShowed) {
            findViewById(R.id.todo_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.todo_view_1).setVisibility(View.VISIBLE);
            findViewById(R.id.todo_view_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.todo_view_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.todo_view_4).setVisibility(View.INVISIBLE);

            final TextView todoTitleTextView = (TextView)findViewById(R.id.toast_dialg_title_text);
            final TextView todoMsgTextView = (TextView)findViewById(R.id.toast_dialg_msg_text);
            todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_1_title));
            todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_1_msg));

            // Each OK tap moves to the next step, found from which step view is visible: 1 to 2, 2
            // to 3, 3 to 4, and from 4 the whole guide is hidden.
            findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (findViewById(R.id.todo_view_1).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.todo_view_1).setVisibility(View.INVISIBLE);
                        findViewById(R.id.todo_view_2).setVisibility(View.VISIBLE);
                        todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_2_title));
                        todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_2_msg));
                    } else if (findViewById(R.id.todo_view_2).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.todo_view_2).setVisibility(View.INVISIBLE);
                        findViewById(R.id.todo_view_3).setVisibility(View.VISIBLE);
                        todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_3_title));
                        todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_3_msg));
                    } else if (findViewById(R.id.todo_view_3).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.todo_view_3).setVisibility(View.INVISIBLE);
                        findViewById(R.id.todo_view_4).setVisibility(View.VISIBLE);
                        todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_4_title));
                        todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_4_msg));
                    } else if (findViewById(R.id.todo_view_4).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.todo_layout).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 保存视频播放时需要保存的参数
     */
    private void saveTwoVideoPlayStatues(boolean isEdit){
        // The static values written here are what onCreate and initTimeManager read on the next
        // visit, so the mode, sync positions and play times carry over; the current times are read
        // from both fragments, so the fragment list must already exist.
        DefaultValues.isSync = isImageViewClick;
        DefaultValues.isSpeedSync = isPointSysnClick;
        DefaultValues.sync_left_1 = videoSeekBar1.getSyncLeft();
        DefaultValues.sync_left_2 = videoSeekBar2.getSyncLeft();
        DefaultValues.playing_t_1 = mPlayerSecondFragmentList.get(0).getPresentationTimeUs();
        DefaultValues.playing_t_2 = mPlayerSecondFragmentList.get(1).getPresentationTimeUs();
        // The result tells the caller whether a graph was saved and which mode is active; it has
        // to be set before finish for the caller to receive it.
        Intent intent = new Intent();
        intent.putExtra("edited", isEdit);
        intent.putExtra("select_mode", mSelectMode);
        setResult(ACTION_TWO_VIDEO_DRAW_LINE, intent);
    }

    /**
     * 点击返回按钮保存视频在当前的播放状态和传递返回一些播放参数
     * @param keyCode 相关的keyCode
     * @param event 事件
     * @return 父类的处理结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stores the state as unedited, then passes the key on to the parent class.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            saveTwoVideoPlayStatues(false);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The on-screen back button stores the same unedited state as the back key and then
            // finishes the screen itself.
            case R.id.backRelativeLayout:
                //返回
                saveTwoVideoPlayStatues(false);
                finish();
                break;
            case R.id.saveRelativeLayout:
                // Saves both drawings with their sizes and the current play angles and mirror
                // flags; setDrawedGraph later compares these stored values with the then-current
                // ones to turn and mirror the drawings.
                String graphData1 = mDrawLineView1.getDrawdGraphDataString();
                String graphData2 = mDrawLineView2.getDrawdGraphDataString();
                DBHelper.getInstance(mContext).insertTwoVideoGraph(twoVideoId, graphData1, graphData2, mDrawLineView1.getGraphWidth(), mDrawLineView2.getGraphWidth(), mDrawLineView1.getGraphHeight(), mDrawLineView2.getGraphHeight(),videoPlayRate1,videoPlayRate2,videoPlayReversal1, videoPlayReversal2);
                saveTwoVideoPlayStatues(true);
                finish();
                break;
            case R.id.leftImageView:
                // Toggles the colour palette open or hidden; the style palette further down works
                // the same way.
                if (mLeftLinearLayout.getVisibility() == View.VISIBLE) {
                    mLeftLinearLayout.setVisibility(View.INVISIBLE);
                } else {
                    mLeftLinearLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Colour and style choices go to both overlays so the two drawings always match, and
            // the palette button's icon shows the choice.
            case R.id.draw_color_1:
                //画线颜色1
                mDrawLineView1.setDrawColor(DefaultValues.GRAPH_COLOR_1);
                mDrawLineView2.setDrawColor(DefaultValues.GRAPH_COLOR_1);
                mLeftImageView.setImageResource(R.drawable.btn_e_on);
                break;
            case R.id.draw_color_2:
                //画线颜色2
                mDrawLineView1.setDrawColor(DefaultValues.GRAPH_COLOR_2);
                mDrawLineView2.setDrawColor(DefaultValues.GRAPH_COLOR_2);
                mLeftImageView.setImageResource(R.drawable.btn_b_on);
                break;
            case R.id.draw_color_3:
                //画线颜色3
                mDrawLineView1.setDrawColor(DefaultValues.GRAPH_COLOR_3);
                mDrawLineView2.setDrawColor(DefaultValues.GRAPH_COLOR_3);
                mLeftImageView.setImageResource(R.drawable.btn_d_on);
                break;
            case R.id.draw_color_4:
                //画线颜色4
                mDrawLineView1.setDrawColor(DefaultValues.GRAPH_COLOR_4);
                mDrawLineView2.setDrawColor(DefaultValues.GRAPH_COLOR_4);
                mLeftImageView.setImageResource(R.drawable.btn_c_on);
                break;
            case R.id.draw_color_5:
                //画线颜色5
                mDrawLineView1.setDrawColor(DefaultValues.GRAPH_COLOR_5);
                mDrawLineView2.setDrawColor(DefaultValues.GRAPH_COLOR_5);
                mLeftImageView.setImageResource(R.drawable.btn_a_on);
                break;
            case R.id.rightImageView:
                if (mRightLinearLayout.getVisibility() == View.VISIBLE) {
                    mRightLinearLayout.setVisibility(View.INVISIBLE);
                } else {
                    mRightLinearLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.draw_style_1:
                //直线画线
                mDrawLineView1.setDrawMode(DrawLineView.DrawStatus.draw_line);
                mDrawLineView2.setDrawMode(DrawLineView.DrawStatus.draw_line);
                mRightImageView.setImageResource(R.drawable.btn_4_on);
                break;
            case R.id.draw_style_2:
                //圈子画线
                mDrawLineView1.setDrawMode(DrawLineView.DrawStatus.draw_circle);
                mDrawLineView2.setDrawMode(DrawLineView.DrawStatus.draw_circle);
                mRightImageView.setImageResource(R.drawable.btn_2_on);
                break;
            case R.id.draw_style_3:
                //曲线画线
                mDrawLineView1.setDrawMode(DrawLineView.DrawStatus.draw_curve);
                mDrawLineView2.setDrawMode(DrawLineView.DrawStatus.draw_curve);
                mRightImageView.setImageResource(R.drawable.btn_3_on);
                break;
            case R.id.draw_style_4:
                //三角形画线
                mDrawLineView1.setDrawMode(DrawLineView.DrawStatus.draw_triangle);
                mDrawLineView2.setDrawMode(DrawLineView.DrawStatus.draw_triangle);
                mRightImageView.setImageResource(R.drawable.btn_1_on);
                break;
            case R.id.draw_style_5:
                // 心形图
                // 4X机型按视频的旋转角度修正播放角度
                int rotation1 = videoPlayRate1;
                if (WWUitls.deviceRoomIs4X()) {
                    if (mVideoInfo1.video_rotation == 90) {
                        rotation1 = rotation1 - 270;
                    }
                    if (mVideoInfo1.video_rotation == 180) {
                        rotation1 = rotation1 - 180;
                    }
                    if (mVideoInfo1.video_rotation == 270) {
                        rotation1 = rotation1 - 90;
                    }
                }
                // Mirroring is passed as true only when the record's flag equals 1.
                mDrawLineView1.drawHeartGraph(mVideoInfo1.video_rotation, rotation1, videoPlayReversal1 == 1, mVideoInfo1.scene_image, mVideoInfo1.subject_area);
                // 4X机型按视频的旋转角度修正播放角度
                int rotation2 = videoPlayRate2;
                // The second video gets the same correction from its own rotation and play angle.
                if (WWUitls.deviceRoomIs4X()) {
                    if (mVideoInfo2.video_rotation == 90) {
                        rotation2 = rotation2 - 270;
                    }
                    if (mVideoInfo2.video_rotation == 180) {
                        rotation2 = rotation2 - 180;
                    }
                    if (mVideoInfo2.video_rotation == 270) {
                        rotation2 = rotation2 - 90;
                    }
                }
                mDrawLineView2.drawHeartGraph(mVideoInfo2.video_rotation, rotation2, videoPlayReversal2 == 1, mVideoInfo2.scene_image, mVideoInfo2.subject_area);
                break;
            case R.id.editImageView:
                // 切换同步与非同步模式 (a tap before both files have opened changes nothing)
                if (mMultiPlayerController == null) {
                    break;
                }
                // Toggles between sync and no sync; from speed alignment a tap always moves to
                // sync.
                int mode = (mSelectMode == SEGMENT_SYNC ? SEGMENT_NO_SYNC: SEGMENT_SYNC);
                modeSegmentSelected(mode);
                // 通知同步状态变化
                Intent syncIntent=new Intent("sync_changed");
                // The broadcast under the action "sync_changed" carries the new sync flag, sent
                // after the mode has been applied.
                syncIntent.putExtra("isSync",isImageViewClick);
                sendBroadcast(syncIntent);
                break;
            // Both overlays drop their current line together so the drawings stay paired.
            case R.id.delete_now_drawline:
                //取消画线
                mDrawLineView1.deleteNowDrawLine();
                mDrawLineView2.deleteNowDrawLine();
                break;
            case R.id.clear_all_drawline:
                //清空所有的画线
                mDrawLineView1.clearAllDrawLines();
                mDrawLineView2.clearAllDrawLines();
                break;
            // Step 1 means the previous marker and 2 the next one.
            case R.id.controller_to_start_ImageView:
                //上一个点
                toPervOrNextPointFrame(1);
                break;
            case R.id.controller_last_image:
                // 上一帧
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                    mPlayerSecondFragmentList.get(0).toPrecOrNextFrame(1);
                } else {
                    mPlayerSecondFragmentList.get(0).toPrecOrNextFrame(1);
                    mPlayerSecondFragmentList.get(1).toPrecOrNextFrame(1);
                }
                break;
            // A tag of 1 means at least one player is playing, so false is passed to the players;
            // otherwise true is passed.
            case R.id.controller_startAndPause_ImageView:
                // 播放暂停
                int tag = (int)v.getTag();
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                    mPlayerSecondFragmentList.get(0).playOrPause(tag != 1);
                } else {
                    mPlayerSecondFragmentList.get(0).playOrPause(tag != 1);
                    mPlayerSecondFragmentList.get(1).playOrPause(tag != 1);
                }
                break;
            case R.id.controller_next_image:
                // 下一帧
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                    mPlayerSecondFragmentList.get(0).toPrecOrNextFrame(2);
                } else {
                    mPlayerSecondFragmentList.get(0).toPrecOrNextFrame(2);
                    mPlayerSecondFragmentList.get(1).toPrecOrNextFrame(2);
                }
                break;
            case R.id.controller_to_end_ImageView:
                toPervOrNextPointFrame(2);
                //下一个点
                break;
            // Both players move to their next rate, and the label shows only the first player's
            // rate followed by "x".
            case R.id.controller_rate_ImageView:
                // 切换播放速度
                mPlayerSecondFragmentList.get(0).setPlayerRate();
                mPlayerSecondFragmentList.get(1).setPlayerRate();
                TextView speedTex = (TextView) (speedTextView.getChildAt(0));
                speedTex.setText(mPlayerSecondFragmentList.get(0).getPlayerRate() + "x");

                break;
        }
    }
//MARK:打点跳针
    private void toPervOrNextPointFrame(int step) {
        // Both players pause before any jump. When both videos are split and the mode is speed
        // alignment, only the first player jumps. Otherwise each player jumps on its own, and
        // unsplit ones go to their start or end. Before both files have opened nothing moves.
        if (mMultiPlayerController == null) {
            return;
        }
        // Both players pause even when only one of them will jump.
        mPlayerSecondFragmentList.get(0).pausePlayVido();
        mPlayerSecondFragmentList.get(1).pausePlayVido();
        if (mVideoInfo1.isSpilited == 1 && mVideoInfo2.isSpilited == 1) {
            if (mSelectMode==SEGMENT_SPEED_ALIGNMENT) {
                 toPervOrNextPointFrame(0, step);
            }else {
                toPervOrNextPointFrame(0, step);
                toPervOrNextPointFrame(1, step);
            }
        } else {
            toPervOrNextPointFrame(0, step);
            toPervOrNextPointFrame(1, step);
        }
    }

    /**
     * n selects the player and its record. A split video jumps to the nearest swing marker before
     * or after the current time through the controller's TimeManager, addressed by player id; an
     * unsplit video goes to its start for step 1 and to its end otherwise.
     */
    private void toPervOrNextPointFrame(int n, int step) {
        WWVideoInfo videoInfo = n == 0 ? mVideoInfo1 : mVideoInfo2;
        if (videoInfo.isSpilited == 1) {
            TimeManager timeManager = mMultiPlayerController.getTimeManager();
            int playerId = mPlayerSecondFragmentList.get(n).getPlayerId();
            long currentPtsUs = mPlayerSecondFragmentList.get(n).getPresentationTimeUs();
            // Five markers in the order address, top, down, impact, follow; both searches below
            // take this list as ascending.
            long[] values = new long[5];
            values[0] = videoInfo.swingDataSetFile.getAddressOffsetTimeUs();
            values[1] = videoInfo.swingDataSetFile.getTopOffsetTimeUs();
            values[2] = videoInfo.swingDataSetFile.getDownOffsetTimeUs();
            values[3] = videoInfo.swingDataSetFile.getImpactOffsetTimeUs();
            values[4] = videoInfo.swingDataSetFile.getFollowOffsetTimeUs();

            // 当前时间与某个标记点相差在5ms以内时视为就在该标记点上
            for (long value : values) {
                // Snapping lets a player resting near a marker move past it. With a marker at
                // 1,000,000 µs and the current time 1,003,000 µs inside the tolerance, the time
                // becomes 1,000,000, so step 1 goes to the marker before it instead of back to
                // 1,000,000.
                if (Math.abs(currentPtsUs - value) <= DefaultValues.VIDEO_SPLIITE_ERROR_CORRECTING) {
                    currentPtsUs = value;
                }
            }
            long toPtsUs = 0;
            // Scans from the last marker to the first and takes the first one strictly earlier; if
            // none is earlier the target stays 0, the start of the video.
            if (step == 1) {
                for (int i = values.length - 1; i > -1; i--) {
                    if (values[i] < currentPtsUs) {
                        toPtsUs = values[i];
                        break;
                    }
                }
            } else {
                // If no marker lies after the current time, the target is the total length.
                toPtsUs = videoInfo.totalTimeUs;
                // Scans forward and takes the first marker strictly later than the current time.
                for (long value : values) {
                    if (value > currentPtsUs) {
                        toPtsUs = value;
                        break;
                    }
                }
            }
            // The jump goes through the shared TimeManager by player id rather than through the
            // fragment itself.
            timeManager.setCurrentPtsUsFromPlayer(playerId, toPtsUs);
        } else {
            if (step == 1) {
                mPlayerSecondFragmentList.get(n).toVideoStart();
            } else {
                mPlayerSecondFragmentList.get(n).toVideoEnd();
            }
        }
    }

    @Override
    public void onPlayStatusChanged(int index, boolean status) {
        // Reads both players' statuses instead of the callback's arguments, so the button reflects
        // the pair: status 0 on both shows the play icon and stores tag 0, and anything else shows
        // the stop icon and stores tag 1.
        int playStatus1 = mPlayerSecondFragmentList.get(0).getmPlayStatus();
        int playStatus2 = mPlayerSecondFragmentList.get(1).getmPlayStatus();
        if(playStatus1 == 0 && playStatus2 == 0) {
            startAndPauseImage.setTag(0);
        }else {
            startAndPauseImage.setTag(1);
        }

        ImageView imageView = (ImageView) startAndPauseImage.getChildAt(0);
        imageView.setImageResource(playStatus1 == 0 && playStatus2 == 0 ? R.drawable.ic_play_gr : R.drawable.ic_stop_gr);
    }

    @Override
    public void onPlayProgressChanged(int index, long progress) {
        // Index 0 drives the first bar and 1 the second; the long value is narrowed to int for the
        // bar, which keeps it exact only up to Integer.MAX_VALUE.
        if (index==0){
            videoSeekBar1.setProgress((int)progress);
        }
        if (index==1){
            videoSeekBar2.setProgress((int)progress);
        }
    }

    @Override
    public void onSetTotalProgress(int index, long progress) {
        // Sets the bar's maximum from the reported length and, for a split video, its five split
        // times. The times are copied into a final array for the Runnable, and posting to the main
        // handler runs setSplitedValues on the UI thread after setMax, whichever thread reported
        // the length.
        if (index == 0) {
            videoSeekBar1.setMax((int) progress);
            if (mVideoInfo1.isSpilited==1) {
                final long[] values = new long[5];
                values[0] = mVideoInfo1.splitTimeUs1;
                values[1] = mVideoInfo1.splitTimeUs2;
                values[2] = mVideoInfo1.splitTimeUs3;
                values[3] = mVideoInfo1.splitTimeUs4;
                values[4] = mVideoInfo1.splitTimeUs5;
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSeekBar1.setSplitedValues(values);
                    }
                });
            }
        }
        // The second bar is set the same way from the second record's split times.
        if (index == 1) {
            videoSeekBar2.setMax((int) progress);
            if (mVideoInfo2.isSpilited==1) {
                final long[] values = new long[5];
                values[0] = mVideoInfo2.splitTimeUs1;
                values[1] = mVideoInfo2.splitTimeUs2;
                values[2] = mVideoInfo2.splitTimeUs3;
                values[3] = mVideoInfo2.splitTimeUs4;
                values[4] = mVideoInfo2.splitTimeUs5;
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSeekBar2.setSplitedValues(values);
                    }
                });
            }
        }
    }
    @Override
    public void onPlayTimeUsChanged(int index, String progress) {
        // Each formatted time string goes to its own label, chosen by index.
        if (index==0){
            timeUsText1.setText(progress);
        }
        if (index==1){
            timeUsText2.setText(progress);
        }
    }

    /**
     * 说明弹出窗
     */
    private void showTipsDialog() {
        // The dialog view is inflated with no parent and scaled by ScreenUtil before use; its OK
        // button only dismisses it and does not set the preference flag checked in
        // modeSegmentSelected.
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_collection_add, null);
        ScreenUtil.initScale(dialogView);
        final Dialog mTipsDialog = new Dialog(mContext, R.style.dialog);
        mTipsDialog.setContentView(dialogView);

        TextView titleTextView = (TextView) dialogView.findViewById(R.id.toast_dialg_title_text);
        titleTextView.setText(getResources().getString(R.string.two_video_common_title));
        TextView msgTextView = (TextView) dialogView.findViewById(R.id.toast_dialg_msg_text);
        msgTextView.setText(getResources().getString(R.string.two_video_common_msg));

        mTipsDialog.show();
        dialogView.findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTipsDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Finishes the controller if the files ever opened; when they did not, the reference is
        // still null and nothing happens.
        releaseTimeManager();
    }

    // 播放器管理
    private void makePlayerFragmentList() {
        // Builds one PlayerFragment per path, registered with its index so the callbacks reach the
        // right bar and label. The first fragment gets the first video's angle and mirror flag and
        // every later one the second's; all get the sync flag read in onCreate.
        mPlayerSecondFragmentList = new ArrayList<SimplePlayerFragment>();

        for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
            SimplePlayerFragment playerFragment2;
            playerFragment2 = new PlayerFragment();
            playerFragment2.setPlayerListener(i, this);
            Bundle bundle = new Bundle();
            // 播放器id
            int pid = generatePlayerId();
            bundle.putInt("key_PlayerId", pid);
            // 是否同步
            bundle.putBoolean("isSync", isImageViewClick);
            if (i == 0) {
                bundle.putInt("video_angle", videoPlayRate1);
                bundle.putInt("video_reversal", videoPlayReversal1);
            } else {
                bundle.putInt("video_angle", videoPlayRate2);
                bundle.putInt("video_reversal", videoPlayReversal2);
            }
            playerFragment2.setArguments(bundle);
            mPlayerSecondFragmentList.add(playerFragment2);
        }

        // 第二个播放器共用第一个播放器的触摸控制监听
        mPlayerSecondFragmentList.get(1).setWWTouchControllerListener(
                mPlayerSecondFragmentList.get(0).getWWTouchControllerListener());
    }

    /**
     * Returns the current counter and then increments it, so the first call gives 0 and the second
     * 1.
     */
    private int generatePlayerId() {
        int ret = mNextId;
        ++mNextId;
        return ret;
    }

    // 加载到容器
    private void initMultiPlayerView() {

        // The fragments go into MultiPlayerContainer1 and MultiPlayerContainer2, the same
        // containers resetDrawLineViewSize measures, under the tags "player0" and "player1".
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 开始事务
        FragmentTransaction traction = fragmentManager.beginTransaction();
        // 判断是否已经存在
        String firstTag = "player" + Integer.toString(0);
        String secondTag = "player" + Integer.toString(1);
        // A fragment is added only when none is already registered under its tag; one that the
        // system restored when it recreated the screen is replaced by this screen's own player.
        if (fragmentManager.findFragmentByTag(firstTag) == null) {
            traction.add(R.id.MultiPlayerContainer1, mPlayerSecondFragmentList.get(0), firstTag);
        } else {
            traction.replace(R.id.MultiPlayerContainer1, mPlayerSecondFragmentList.get(0), firstTag);
        }
        if (fragmentManager.findFragmentByTag(secondTag) == null) {
            traction.add(R.id.MultiPlayerContainer2, mPlayerSecondFragmentList.get(1), secondTag);
        } else {
            traction.replace(R.id.MultiPlayerContainer2, mPlayerSecondFragmentList.get(1), secondTag);
        }
        // 提交事务
        traction.commit();
    }

    // 在后台线程中依次打开视频文件
    private void initPlayerFragments() {
        // Opens the files one after another on a new thread so opening does not block the UI
        // thread. Status 0 moves to the next file, -1 retries the same file after 5 ms, and any
        // other value or an interrupt ends the thread; only when every file opens does
        // initTimeManager run, and otherwise the controller stays null.
        Thread openthread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mVideoPathsArrayList.size(); ) {
                    SimplePlayerFragment fragmentSecond = mPlayerSecondFragmentList.get(i);
                    // The path is picked by player id, which equals the list index.
                    String openPath = mVideoPathsArrayList.get(fragmentSecond.getPlayerId());
                    int status = fragmentSecond.openFile(openPath);
                    if (status == 0) {
                        i++;
                    } else if (status == -1) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // 初始化视频播放
                initTimeManager();
            }
        });
        openthread.start();
    }

    private void initTimeManager() {
        // Runs on the opening thread: the controller is built there if absent, and all group and
        // fragment work is posted to the main handler.
        if (mMultiPlayerController == null) {
            mMultiPlayerController = new MultiPlayerController(mContext);
        }
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                // Starts with one group per player, restores the saved play times and gives every
                // fragment the shared TimeManager and instruction controller.
                mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
                // 设置播放时间
                mPlayerSecondFragmentList.get(0).setPlayingTimes(DefaultValues.playing_t_1);
                mPlayerSecondFragmentList.get(1).setPlayingTimes(DefaultValues.playing_t_2);
                // 设置TimeManager
                for (int i = 0; i < mPlayerSecondFragmentList.size(); i++) {
                    SimplePlayerFragment playerFragment = mPlayerSecondFragmentList.get(i);
                    playerFragment.setTimeManager(mMultiPlayerController.getTimeManager());
                    playerFragment.setInstructionSyncController(mMultiPlayerController
                            .getInstructionSyncController());
                }
            }
        });
        // 预加载视频文件之后再设置两个视频播放条的状态
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 开启选择的模式
                modeSegmentSelected(mSelectMode);
                setSyncSeekBarController(DefaultValues.sync_left_1, DefaultValues.sync_left_2);
            }
        }, 500);
    }

    private void releaseTimeManager() {
        // Finishes the controller's current state but keeps the reference, so modeSegmentSelected
        // can build a new group on the same instance.
        if (mMultiPlayerController != null) {
            mMultiPlayerController.finish();
        }
    }

    /**
     * 播放非同步视频组，分别用各自的视频播放时长
     */
    private ArrayList<ArrayList<Object>> getNonSyncPlayerInfoList() {
        // One inner list per player whose VideoInfo is available, each holding a PlayerInfo with
        // player id, current time and duration; with both players open the result is [[p0], [p1]],
        // and a player without VideoInfo is left out entirely.
        ArrayList<ArrayList<Object>> ret = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < mPlayerSecondFragmentList.size(); i++) {
            ArrayList<Object> infoList = new ArrayList<Object>();
            // Fragment
            SimplePlayerFragment playerFragment = mPlayerSecondFragmentList.get(i);
            VideoInfo videoInfo = playerFragment.getVideoInfo();
            if (videoInfo != null) {
                PlayerInfo playerInfo = new PlayerInfo(playerFragment.getPlayerId(), playerFragment.getPresentationTimeUs(), videoInfo.getDurationUs());
                infoList.add(playerInfo);
                ret.add(infoList);
            }
        }
        return ret;
    }

    /**
     * 播放同步视频组，所有播放器放在同一组中
     */
    private ArrayList<ArrayList<Object>> getSyncPlayerInfoList() {
        // All available players share one inner list, for example [[p0, p1]]; the outer list
        // always holds exactly one entry, which is empty if no player has VideoInfo yet.
        ArrayList<ArrayList<Object>> ret = new ArrayList<ArrayList<Object>>();
        ArrayList<Object> infoList = new ArrayList<Object>();

        for (int i = 0; i < mPlayerSecondFragmentList.size(); i++) {
            SimplePlayerFragment playerFragment = mPlayerSecondFragmentList.get(i);
            VideoInfo videoInfo = playerFragment.getVideoInfo();
            if (videoInfo != null) {
                PlayerInfo playerInfo = new PlayerInfo(playerFragment.getPlayerId(), playerFragment.getPresentationTimeUs(),
                        videoInfo.getDurationUs());
                infoList.add(playerInfo);
            }
        }
        ret.add(infoList);
        return ret;
    }

    /**
     * 速度同步视频组
     */
    private ArrayList<ArrayList<Object>> getSpeedSyncPlayerInfoList() {
        // The grouping is left to the helper, which receives the fragment list and both video
        // records.
        return WWUitls.getSpeedSyncPlayerInfoList(mPlayerSecondFragmentList, mVideoInfo1, mVideoInfo2);
    }
}
