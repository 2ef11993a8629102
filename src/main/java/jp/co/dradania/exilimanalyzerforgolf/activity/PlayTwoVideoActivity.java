/*
 * Plays two videos side by side, each in its own player fragment, with a line overlay, an optional
 * 3D box posed from BVH motion frames and a rotation-speed graph for each video that has split
 * points. initView loads both video records, builds the two players and opens their files on a
 * background thread. When both open, a MultiPlayerController is created and the players join its
 * time manager in separate groups. From then on each player's progress callback moves its seek
 * bar, poses its box and moves its graph timeline. The user can switch between independent play,
 * one shared timeline and split-point speed alignment, and each switch rebuilds the groups; the
 * mode, handle positions and play times pass through DefaultValues when the edit or overlay screen
 * opens and come back when it returns.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

import jp.dradania.box3dtool.Box3DTool;
import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.adapter.GuideViewPagerAdapter;
import jp.co.dradania.exilimanalyzerforgolf.bvh.BvhDecoder;
import jp.co.dradania.exilimanalyzerforgolf.bvh.BvhFrame;
import jp.co.dradania.exilimanalyzerforgolf.bvh.MotionData;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWGraphInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.BvhPlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.PlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.MultiPlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.Angle3DUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.GraphView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.MtSpeedTextView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.RotationSpeedChartAdaptor;

/**
 * Implements the player listener so that both fragments report play status, progress, duration and
 * time text, each tagged with its index 0 or 1.
 */
public class PlayTwoVideoActivity extends BaseActivity implements SimplePlayerFragment.PlayerListener {

    private DrawLineView mDrawLineView1, mDrawLineView2;
    private RelativeLayout mBackRelativeLayout, mEditRelativeLayout, mSelectRelativeLayout;
    private ImageView mCompareImageView, playImageView1, playImageView2;
    private TextView timeUsText1, timeUsText2;
    private WWPlayControllerView videoSeekBar1, videoSeekBar2;
    /**
     * Stays null until initTimeManager runs after both files have opened; the mode and point-jump
     * methods return early while it is null.
     */
    private MultiPlayerController mMultiPlayerController = null;
    /**
     * Taken from the controller when it is created; bvhTimeUsCheck reads each player's current
     * time through it and uses 0 while it is still null.
     */
    private TimeManager mTimeManager;
    private Handler mhandler;
    private RelativeLayout startAndPauseImage, toPrvePointImage, toNextPointImage, toPrveFrameImage, toNextFrameImage, speedTextView;
    private AlertDialog mOperateDialog;
    private String twoVideoid;
    private PlayTwoVideoReciver playTwoVideoReciver;
    private WWVideoInfo videoInfo1, videoInfo2;
    /**
     * isImageViewClick is true only in SYNC mode and isPointSysnClick only in SPEED_ALIGNMENT.
     * Both choose the operate dialog's icon and text, and both are copied into DefaultValues
     * before another screen opens.
     */
    private boolean isImageViewClick, isPointSysnClick;
    /**
     * Video width divided by video height, set in initView; resetDrawLineViewSize fits the overlay
     * with it.
     */
    private float mVideoWH1, mVideoWH2;
    private View graphViewLayout1, graphViewLayout2;
    /**
     * Copied from each record's playRate. The values 90 and 270 make resetDrawLineViewSize treat
     * the frame as turned, and each value is passed to its player as video_angle.
     */
    private int videoPlayRate1, videoPlayRate2;
    /**
     * Copied from playReversal. A value of 1 negates parts of the 3D pose and swaps the box's left
     * and right views; each value is also passed to its player.
     */
    private int videoPlayReversal1, videoPlayReversal2;
    /**
     * The three play modes: one group per player, both players in one group, or the grouping
     * WWUitls builds from the split points.
     */
    private static final int SEGMENT_NO_SYNC = 0;
    private static final int SEGMENT_SYNC = 1;
    private static final int SEGMENT_SPEED_ALIGNMENT = 2;
    private int mSelectMode = SEGMENT_NO_SYNC;
    private Angle3DUtil angle3DUtil;
    /**
     * Spinner shown while rotation-speed data loads. It is created and cleared only in runnables
     * posted to mhandler.
     */
    private Dialog loadingDialog;

    private MtSpeedTextView rotationSpeedTextView1, rotationSpeedTextView2;
    private GraphView graphView1, graphView2;
    private RotationSpeedChartAdaptor chartAdaptor1, chartAdaptor2;

    private RelativeLayout box3DLayout1, box3DLayout2;
    /**
     * Created only for split videos that have a non-empty BVH path. The tag starts at 0, and
     * OnBoxInitFinished sets it to 1.
     */
    private Box3DTool mBox3dTool1, mBox3dTool2;
    /**
     * Opened on the player thread after that player's file opens; null when there is no BVH path
     * or the open fails.
     */
    private BvhDecoder mBvhDecoder1, mBvhDecoder2;
    /**
     * boxType 0 hides the box and the graph. Once the box is ready, 0 and 1 select the white box,
     * 2 the black box, 3 the color box, and any other value keeps white.
     */
    private int boxType1, boxType2;
    /**
     * Set by checkBox3dIsReady once the box is visible and has finished initialising;
     * showVideoRotateInfos poses nothing until then.
     */
    private boolean isBox3dToolInited1, isBox3dToolInited2;
    // Set by the two worker threads of initCMTData; each must see the other's flag.
    private volatile boolean cmtInited1, cmtInited2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultValues.clearTwoVideoPlayingStatus();

        // Registered here and unregistered in onDestroy, so sync_changed broadcasts reach this
        // screen for its whole life.
        playTwoVideoReciver = new PlayTwoVideoReciver();
        playTwoVideoReciver.regist();
        mhandler = new Handler();
        angle3DUtil = new Angle3DUtil();
        setContentView(R.layout.activity_play_two_video);
        // Views have no measured size yet at this point, so resetDrawLineViewSize(true) waits 500
        // ms before fitting the overlays.
        showVideoPlayUIWithOrientation(getResources().getConfiguration().orientation);
        resetDrawLineViewSize(true);
        // The 800 ms wait lets the 500 ms resize run first. The saved lines, the motion data and
        // each box's visibility are then applied to views that already have their size.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDrawedGraph();
                initCMTData();
                if (videoInfo1.isSpilited == 1) {
                    // On split videos the graph area follows boxType: hidden for 0, shown for any
                    // other value.
                    findViewById(R.id.video_1_layout).findViewById(R.id.mt_graph_layout).setVisibility(boxType1 == 0 ? View.GONE : View.VISIBLE);
                }
                if (videoInfo2.isSpilited == 1) {
                    findViewById(R.id.video_2_layout).findViewById(R.id.mt_graph_layout).setVisibility(boxType2 == 0 ? View.GONE : View.VISIBLE);
                }

                if (videoInfo1.isSpilited == 1 && mBox3dTool1 != null) {
                    // Box visibility is applied now and once more 10 ms later, the same pattern
                    // resetDrawLineViewSize uses after it resizes the box layout.
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBox3dTool1.setBoxVisibility(boxType1 != 0);
                        }
                    }, 10);
                    mBox3dTool1.setBoxVisibility(boxType1 != 0);
                    mBox3dTool1.setVisibility(View.VISIBLE);
                    // This check and the one inside OnBoxInitFinished each look again 200 ms
                    // later. Whichever runs after the box is both visible and initialised is the
                    // one that sets isBox3dToolInited1.
                    checkBox3dIsReady(0);
                }
                if (videoInfo2.isSpilited == 1 && mBox3dTool2 != null) {
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBox3dTool2.setBoxVisibility(boxType2 != 0);
                        }
                    }, 10);
                    mBox3dTool2.setBoxVisibility(boxType2 != 0);
                    mBox3dTool2.setVisibility(View.VISIBLE);
                    checkBox3dIsReady(1);
                }

            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records of the only-MT source type have no video file, so only other sources are
        // checked. A missing file on either side closes the screen.
        if (videoInfo1.getSourceType() != WWVideoInfo.SOURCE_TYPE_ONLY_MT &&
                !WWUitls.isFileExist(videoInfo1.video_path)) {
            finish();
        } else if (videoInfo2.getSourceType() != WWVideoInfo.SOURCE_TYPE_ONLY_MT &&
                !WWUitls.isFileExist(videoInfo2.video_path)) {
            finish();
        }
    }

    /**
     * Loads the lines saved for this pair when the pair has a graph id. Each side goes to its
     * DrawLineView together with the angle between the current play rotation and the rotation at
     * the time of drawing.
     */
    private void setDrawedGraph() {
        String graphId = DBHelper.getInstance(mContext).getTwoVideoWithId(twoVideoid).graphId;
        if (!TextUtils.isEmpty(graphId)) {
            WWGraphInfo wwGraphInfo = DBHelper.getInstance(mContext).getGraphDataWithId(graphId);
            // Example: playRate 90 with saved angle1 0 gives 90, and 90/90 = 1 is odd, so
            // graphHeight1 is used. 180 with 0 gives 2, which is even, so graphWidth1 is used. 0
            // with 90 gives -90, and -1 % 2 = -1, so the height is used again.
            int RotationAngle1 = videoInfo1.playRate - wwGraphInfo.angle1;
            // The second argument is the saved width when the angle difference is a multiple of
            // 180 and the saved height otherwise. The last flag is true when the mirroring now
            // differs from the mirroring at drawing time.
            mDrawLineView1.setDrawGraphStringData(
                    wwGraphInfo.graphData1,
                    (RotationAngle1 / 90) % 2 == 0 ? wwGraphInfo.graphWidth1 : wwGraphInfo.graphHeight1,
                    RotationAngle1,
                    wwGraphInfo.graphWidth1,
                    wwGraphInfo.graphHeight1,
                    videoPlayReversal1 != wwGraphInfo.reversal1
            );

            // Same rules for the second video and its own saved angle, size and mirroring.
            int RotationAngle2 = videoInfo2.playRate - wwGraphInfo.angle2;
            mDrawLineView2.setDrawGraphStringData(
                    wwGraphInfo.graphData2,
                    (RotationAngle2 / 90) % 2 == 0 ? wwGraphInfo.graphWidth2 : wwGraphInfo.graphHeight2,
                    RotationAngle2,
                    wwGraphInfo.graphWidth2,
                    wwGraphInfo.graphHeight2,
                    videoPlayReversal2 != wwGraphInfo.reversal2
            );
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation is applied at once, and the overlays are refitted 500 ms later,
        // after the new layout pass.
        showVideoPlayUIWithOrientation(newConfig.orientation);
        resetDrawLineViewSize(true);
    }

    /**
     * Stacks the two video areas vertically in portrait and places them side by side in landscape,
     * each with weight 1 and half of the play area. On tablets the orientation comes from the
     * current configuration and the controllers row turns with it. On phones the argument decides,
     * the controller layout turns, and any other orientation value changes nothing.
     */
    private void showVideoPlayUIWithOrientation(int _orientation) {
        if (WWUitls.isTablet(mContext)) {
            LinearLayout videoPlayLayout = (LinearLayout) findViewById(R.id.two_video_play_layout);
            RelativeLayout video1Layout = (RelativeLayout) findViewById(R.id.video_1_layout);
            RelativeLayout video2Layout = (RelativeLayout) findViewById(R.id.video_2_layout);
            // These sizes can be 0 before the first layout; with equal weights the two areas still
            // come out the same size.
            int w = videoPlayLayout.getWidth();
            int h = videoPlayLayout.getHeight();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((LinearLayout) findViewById(R.id.controllers)).setOrientation(LinearLayout.HORIZONTAL);
                videoPlayLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams video1Params = (LinearLayout.LayoutParams) video1Layout.getLayoutParams();
                video1Params.weight = 1;
                video1Params.width = w / 2;
                video1Params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                video1Layout.setLayoutParams(video1Params);
                LinearLayout.LayoutParams video2Params = (LinearLayout.LayoutParams) video2Layout.getLayoutParams();
                video2Params.weight = 1;
                video2Params.width = w / 2;
                video2Params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                video2Layout.setLayoutParams(video2Params);
            } else {
                ((LinearLayout) findViewById(R.id.controllers)).setOrientation(LinearLayout.VERTICAL);
                videoPlayLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams video1Params = (LinearLayout.LayoutParams) video1Layout.getLayoutParams();
                video1Params.weight = 1;
                video1Params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                video1Params.height = h / 2;
                video1Layout.setLayoutParams(video1Params);
                LinearLayout.LayoutParams video2Params = (LinearLayout.LayoutParams) video2Layout.getLayoutParams();
                video2Params.weight = 1;
                video2Params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                video2Params.height = h / 2;
                video2Layout.setLayoutParams(video2Params);
            }
        } else {
            LinearLayout videoPlayLayout = (LinearLayout) findViewById(R.id.two_video_play_layout);
            LinearLayout controllerLayout = (LinearLayout) findViewById(R.id.two_video_controller_layout);
            RelativeLayout video1Layout = (RelativeLayout) findViewById(R.id.video_1_layout);
            RelativeLayout video2Layout = (RelativeLayout) findViewById(R.id.video_2_layout);
            int w = videoPlayLayout.getWidth();
            int h = videoPlayLayout.getHeight();
            if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoPlayLayout.setOrientation(LinearLayout.VERTICAL);
                controllerLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams video1Params = (LinearLayout.LayoutParams) video1Layout.getLayoutParams();
                video1Params.weight = 1;
                video1Params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                video1Params.height = h / 2;
                video1Layout.setLayoutParams(video1Params);
                LinearLayout.LayoutParams video2Params = (LinearLayout.LayoutParams) video2Layout.getLayoutParams();
                video2Params.weight = 1;
                video2Params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                video2Params.height = h / 2;
                video2Layout.setLayoutParams(video2Params);
            } else if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoPlayLayout.setOrientation(LinearLayout.HORIZONTAL);
                controllerLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams video1Params = (LinearLayout.LayoutParams) video1Layout.getLayoutParams();
                video1Params.weight = 1;
                video1Params.width = w / 2;
                video1Params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                video1Layout.setLayoutParams(video1Params);
                LinearLayout.LayoutParams video2Params = (LinearLayout.LayoutParams) video2Layout.getLayoutParams();
                video2Params.weight = 1;
                video2Params.width = w / 2;
                video2Params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                video2Layout.setLayoutParams(video2Params);

            }
        }
    }

    /**
     * With delay true, the method only reschedules itself 500 ms later with false, so the
     * containers have their laid-out size. Each DrawLineView is then fitted inside its player
     * container at the video's aspect ratio. The 3D box layout becomes a square a third of that
     * width, and the graph layout is sized from the same width.
     */
    private void resetDrawLineViewSize(boolean delay) {
        if (delay) {
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetDrawLineViewSize(false);
                }
            }, 500);
        } else {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mDrawLineView1.getLayoutParams();
            LinearLayout layout1 = (LinearLayout) findViewById(R.id.MultiPlayerContainer1);
            int w = layout1.getWidth();
            int h = layout1.getHeight();
            // At 90 or 270 the frame is shown turned, so the shown aspect is height over width,
            // and mVideoWH1 is compared with h/w. Example: a 1920x1080 video (1.778) in a 1080x800
            // container gives 1.778 > 800/1080 = 0.741, so the view is (int)(800/1.778) = 450 wide
            // and 800 high.
            if (videoPlayRate1 == 90 || videoPlayRate1 == 270) {
                if (mVideoWH1 > (float) h / w) {
                    layoutParams1.width = (int) (h / mVideoWH1);
                    layoutParams1.height = h;
                } else {
                    layoutParams1.width = w;
                    layoutParams1.height = (int) (w * mVideoWH1);
                }
            } else {
                // Unturned, a video wider than the container fills the width, and a narrower one
                // fills the height. Example: the same video and container give 1.778 > 1080/800 =
                // 1.35, so the view is 1080 wide and (int)(1080/1.778) = 607 high.
                if (mVideoWH1 > (float) w / h) {
                    layoutParams1.width = w;
                    layoutParams1.height = (int) (w / mVideoWH1);
                } else {
                    layoutParams1.width = (int) (h * mVideoWH1);
                    layoutParams1.height = h;
                }
            }
            mDrawLineView1.setLayoutParams(layoutParams1);

            // The view gets its new width directly, alongside the layout change.
            mDrawLineView1.onSizeChanged(layoutParams1.width);

            // box3DLayout1 is set only when a box was created. Example: an overlay width of 1080
            // gives a 360 by 360 box layout.
            if (box3DLayout1 != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box3DLayout1.getLayoutParams();
                params.width = layoutParams1.width / 3;
                params.height = params.width;
                box3DLayout1.setLayoutParams(params);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBox3dTool1.setBoxVisibility(boxType1 != 0);
                    }
                }, 10);
                mBox3dTool1.setBoxVisibility(boxType1 != 0);
            }

            RelativeLayout.LayoutParams graphViewParams1 = (RelativeLayout.LayoutParams) graphViewLayout1.getLayoutParams();
            // Example: an overlay width of 1080 gives 1080/2.4 = 450 wide and (int)(450 *
            // 0.7726027397) = 347 high.
            graphViewParams1.width = (int) (layoutParams1.width / 2.4);
            graphViewParams1.height = (int) (graphViewParams1.width * 0.7726027397);
            graphViewLayout1.setLayoutParams(graphViewParams1);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mDrawLineView2.getLayoutParams();
            LinearLayout layout2 = (LinearLayout) findViewById(R.id.MultiPlayerContainer2);
            w = layout2.getWidth();
            h = layout2.getHeight();
            // Same fitting for the second container and video, with w and h reused for the second
            // container.
            if (videoPlayRate2 == 90 || videoPlayRate2 == 270) {
                if (mVideoWH2 > (float) h / w) {
                    layoutParams2.width = (int) (h / mVideoWH2);
                    layoutParams2.height = h;
                } else {
                    layoutParams2.width = w;
                    layoutParams2.height = (int) (w * mVideoWH2);
                }
            } else {
                if (mVideoWH2 > (float) w / h) {
                    layoutParams2.width = w;
                    layoutParams2.height = (int) (w / mVideoWH2);
                } else {
                    layoutParams2.width = (int) (h * mVideoWH2);
                    layoutParams2.height = h;
                }
            }
            mDrawLineView2.setLayoutParams(layoutParams2);

            mDrawLineView2.onSizeChanged(layoutParams2.width);

            if (box3DLayout2 != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box3DLayout2.getLayoutParams();
                params.width = layoutParams2.width / 3;
                params.height = params.width;
                box3DLayout2.setLayoutParams(params);
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBox3dTool2.setBoxVisibility(boxType2 != 0);
                    }
                }, 10);
                mBox3dTool2.setBoxVisibility(boxType2 != 0);
            }

            RelativeLayout.LayoutParams graphViewParams2 = (RelativeLayout.LayoutParams) graphViewLayout2.getLayoutParams();
            graphViewParams2.width = (int) (layoutParams2.width / 2.4);
            graphViewParams2.height = (int) (graphViewParams2.width * 0.7726027397);
            graphViewLayout2.setLayoutParams(graphViewParams2);
        }
    }

    /**
     * The spinner cannot be cancelled, so it stays up until both sides of initCMTData have
     * finished. It is built in a runnable posted to mhandler. A dismiss requested right afterwards
     * is posted to the same queue, so it still runs after the show.
     */
    private void showMtObtainDialog() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar bar = new ProgressBar(PlayTwoVideoActivity.this);
                loadingDialog = new Dialog(mContext, R.style.dialog_style);
                loadingDialog.setCancelable(false);
                loadingDialog.setContentView(bar);
                Window dialogWindow = loadingDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ScreenUtil.getScalePxValue(160);// 宽度
                dialogWindow.setAttributes(lp);
                loadingDialog.show();
            }
        });
    }

    /**
     * Can be requested from worker threads, and posting moves the work to the main thread. Because
     * the field is cleared, a second request, such as when both threads call finishCMTInit, does
     * nothing.
     */
    private void dismissMtObtainDialog() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    private Dialog mGuideDialog;
    private android.support.v4.view.ViewPager mViewPager;
    private GuideViewPagerAdapter mViewPagerAdapter;
    private LinearLayout mDotsLinearLayout;
    private ImageView[] dotImageViews;
    /**
     * Next player id handed out by generatePlayerId. It is reset to 0 in initView, so the two
     * players get ids 0 and 1.
     */
    private int mNextId;
    private PageChangeListenerImpl mPageChangeListenerImpl;

    /**
     * One path per player from the launching intent; an empty path selects a BvhPlayerFragment.
     */
    private ArrayList<String> mVideoPathsArrayList;
    private Dialog mTipsDialog;

    /**
     * Reads both video records named in the intent and keeps their rotation, mirroring and aspect
     * ratio. It creates 3D boxes for split videos that have a BVH path, finds the views and
     * attaches the chart adaptors, then builds the players, attaches them and starts opening them.
     */
    @Override
    protected void initView() {
        mContext = PlayTwoVideoActivity.this;
        mNextId = 0;
        DBHelper dbHelper = DBHelper.getInstance(mContext);
        twoVideoid = this.getIntent().getStringExtra("two_video_id");
        videoInfo1 = dbHelper.getVideoById(this.getIntent().getStringExtra("video_id1"));
        videoInfo1.setTestSwingDatas();
        videoInfo2 = dbHelper.getVideoById(this.getIntent().getStringExtra("video_id2"));
        videoInfo2.setTestSwingDatas();

        videoPlayRate1 = videoInfo1.playRate;
        videoPlayRate2 = videoInfo2.playRate;

        videoPlayReversal1 = videoInfo1.playReversal;
        videoPlayReversal2 = videoInfo2.playReversal;

        // Width over height: a 1920x1080 video gives 1.778.
        mVideoWH1 = (float) videoInfo1.video_width / (float) videoInfo1.video_height;
        mVideoWH2 = (float) videoInfo2.video_width / (float) videoInfo2.video_height;

        mDrawLineView1 = (DrawLineView) findViewById(R.id.video_1_layout).findViewById(R.id.draw_line_view);
        mDrawLineView2 = (DrawLineView) findViewById(R.id.video_2_layout).findViewById(R.id.draw_line_view);
        if (videoInfo1.isSpilited == 1 && !TextUtils.isEmpty(videoInfo1.bvhPath)) {
            boxType1 = videoInfo1.boxType;
            box3DLayout1 = (RelativeLayout) findViewById(R.id.video_1_layout).findViewById(R.id.box3d_layout);
            mBox3dTool1 = new Box3DTool(mContext);
            // Tag 0 marks the box as not yet initialised; OnBoxInitFinished sets 1 and
            // checkBox3dIsReady looks for that value.
            mBox3dTool1.setTag(0);
            // Hidden until the delayed step in onCreate makes it visible.
            mBox3dTool1.setVisibility(View.GONE);
            box3DLayout1.addView(mBox3dTool1, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
            // The overlay gets the subject area only for videos that have a box.
            mDrawLineView1.setSubject_area(videoInfo1.subject_area);
        }
        if (videoInfo2.isSpilited == 1 && !TextUtils.isEmpty(videoInfo2.bvhPath)) {
            boxType2 = videoInfo2.boxType;
            box3DLayout2 = (RelativeLayout) findViewById(R.id.video_2_layout).findViewById(R.id.box3d_layout);
            mBox3dTool2 = new Box3DTool(mContext);
            mBox3dTool2.setTag(0);
            mBox3dTool2.setVisibility(View.GONE);
            box3DLayout2.addView(mBox3dTool2, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
            mDrawLineView2.setSubject_area(videoInfo2.subject_area);
        }

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);

        mEditRelativeLayout = (RelativeLayout) findViewById(R.id.editRelativeLayout);

        mSelectRelativeLayout = (RelativeLayout) findViewById(R.id.selectRelativeLayout);

        mCompareImageView = (ImageView) findViewById(R.id.compareImageView);

        playImageView1 = (ImageView) findViewById(R.id.playImageView0);
        playImageView2 = (ImageView) findViewById(R.id.playImageView1);

        startAndPauseImage = (RelativeLayout) findViewById(R.id.controller_startAndPause_ImageView);
        // Tag 0 means both players are stopped. onPlayStatusChanged keeps the tag current, and
        // onClick reads it to choose between play and pause.
        startAndPauseImage.setTag(0);
        toPrvePointImage = (RelativeLayout) findViewById(R.id.controller_to_start_ImageView);
        toNextPointImage = (RelativeLayout) findViewById(R.id.controller_to_end_ImageView);
        speedTextView = (RelativeLayout) findViewById(R.id.controller_rate_ImageView);
        toPrveFrameImage = (RelativeLayout) findViewById(R.id.controller_last_image);
        toNextFrameImage = (RelativeLayout) findViewById(R.id.controller_next_image);

        timeUsText1 = (TextView) findViewById(R.id.timeTextView0);
        timeUsText2 = (TextView) findViewById(R.id.timeTextView);

        videoSeekBar1 = (WWPlayControllerView) findViewById(R.id.seekBar00);
        videoSeekBar2 = (WWPlayControllerView) findViewById(R.id.seekBar10);

        graphViewLayout1 = findViewById(R.id.video_1_layout).findViewById(R.id.mt_graph_layout);
        rotationSpeedTextView1 = (MtSpeedTextView) findView(R.id.video_1_layout).findViewById(R.id.rotationSpeedView);
        graphView1 = (GraphView) findViewById(R.id.video_1_layout).findViewById(R.id.graph_view);
        graphViewLayout2 = findViewById(R.id.video_2_layout).findViewById(R.id.mt_graph_layout);
        rotationSpeedTextView2 = (MtSpeedTextView) findView(R.id.video_2_layout).findViewById(R.id.rotationSpeedView);
        graphView2 = (GraphView) findViewById(R.id.video_2_layout).findViewById(R.id.graph_view);

        chartAdaptor1 = new RotationSpeedChartAdaptor(true);
        graphView1.setGraphAdaptor(chartAdaptor1);
        chartAdaptor2 = new RotationSpeedChartAdaptor(true);
        graphView2.setGraphAdaptor(chartAdaptor2);

        // The playlist needs at least two entries, because makePlayerFragmentList links player 1
        // to player 0.
        mVideoPathsArrayList = this.getIntent().getExtras().getStringArrayList("key_playlist");
        // Order matters: the fragments must exist before they are attached and before the open
        // thread reads them.
        makePlayerFragmentList();
        initMultiPlayerView();
        initPlayerFragments();
    }

    /**
     * Routes clicks through the base class for the header, the two large play buttons and the five
     * controller buttons. It binds each seek bar to its player index and sets up each 3D box's
     * init callback.
     */
    @Override
    protected void initListener() {
        addListener(mBackRelativeLayout);
        addListener(mCompareImageView);
        addListener(mEditRelativeLayout);
        addListener(mSelectRelativeLayout);
        addListener(playImageView1);
        addListener(playImageView2);
        addListener(toPrvePointImage);
        addListener(toPrveFrameImage);
        addListener(startAndPauseImage);
        addListener(toNextFrameImage);
        addListener(toNextPointImage);
        addListener(speedTextView);
        // Each listener carries its index, so seek events reach the matching fragment.
        videoSeekBar1.setOnSeekBarChangeListener(new SeekBarChangeListener(0));
        videoSeekBar2.setOnSeekBarChangeListener(new SeekBarChangeListener(1));
        if (mBox3dTool1 != null) {
            // Runs once the box has initialised. It marks the box ready with tag 1, applies the
            // style chosen by boxType1 to the box and to the overlay's angle color, checks
            // readiness again and sets the camera direction.
            mBox3dTool1.SetOnBox3DToolListener(new Box3DTool.OnBox3DToolListener() {
                @Override
                public void OnBoxInitFinished() {
                    if (videoInfo1.isSpilited == 1 && mBox3dTool1 != null) {
                        mBox3dTool1.setTag(1);
                        Box3DTool.BoxType boxType = Box3DTool.BoxType.WHITEBOX;
                        // 0 and 1 both map to white. 0 still hides the box, because visibility
                        // follows boxType != 0 elsewhere.
                        switch (boxType1) {
                            case 0:
                                boxType = Box3DTool.BoxType.WHITEBOX;
                                break;
                            case 1:
                                boxType = Box3DTool.BoxType.WHITEBOX;
                                break;
                            case 2:
                                boxType = Box3DTool.BoxType.BLACKBOX;
                                break;
                            case 3:
                                boxType = Box3DTool.BoxType.COLORBOX;
                                break;
                        }
                        mBox3dTool1.ChangeBoxType(boxType);
                        mDrawLineView1.changeVideoAngle3DColor(boxType);
                        checkBox3dIsReady(0);
                        setBoxViewType(mBox3dTool1, videoInfo1);
                    }
                }

                @Override
                public void OnBoxImageFinished() {

                }
            });
        }
        if (mBox3dTool2 != null) {
            mBox3dTool2.SetOnBox3DToolListener(new Box3DTool.OnBox3DToolListener() {
                @Override
                public void OnBoxInitFinished() {
                    if (videoInfo2.isSpilited == 1 && mBox3dTool2 != null) {
                        mBox3dTool2.setTag(1);
                        Box3DTool.BoxType boxType = Box3DTool.BoxType.WHITEBOX;
                        switch (boxType2) {
                            case 0:
                                boxType = Box3DTool.BoxType.WHITEBOX;
                                break;
                            case 1:
                                boxType = Box3DTool.BoxType.WHITEBOX;
                                break;
                            case 2:
                                boxType = Box3DTool.BoxType.BLACKBOX;
                                break;
                            case 3:
                                boxType = Box3DTool.BoxType.COLORBOX;
                                break;
                        }
                        mBox3dTool2.ChangeBoxType(boxType);
                        mDrawLineView2.changeVideoAngle3DColor(boxType);
                        checkBox3dIsReady(1);
                        setBoxViewType(mBox3dTool2, videoInfo2);
                    }
                }

                @Override
                public void OnBoxImageFinished() {

                }
            });
        }
    }

    /**
     * Sets the ready flag 200 ms later, and only if the box then exists, is visible and carries
     * tag 1. Otherwise nothing changes, and a later call must set the flag. An index of 0 means
     * the first video; any other value means the second.
     */
    private void checkBox3dIsReady(final int index) {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index == 0) {
                    if (mBox3dTool1 != null && mBox3dTool1.getVisibility() == View.VISIBLE
                            && ((int) mBox3dTool1.getTag()) == 1) {
                        isBox3dToolInited1 = true;
                    }
                } else {
                    if (mBox3dTool2 != null && mBox3dTool2.getVisibility() == View.VISIBLE
                            && ((int) mBox3dTool2.getTag()) == 1) {
                        isBox3dToolInited2 = true;
                    }
                }
            }
        }, 200);
    }

    /**
     * isBefore gives the front view. Otherwise subject area VALUE_2 gives the left view and
     * VALUE_3 the right view, swapped when playReversal is 1. Any other subject area leaves the
     * view type as it was.
     */
    private void setBoxViewType(Box3DTool box3DTool, WWVideoInfo videoInfo) {
        if (videoInfo.isBefore) {
            box3DTool.SetViewType(Box3DTool.ViewType.FRONTDIR);
        } else {
            if (videoInfo.playReversal == 1) {
                if (videoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_2) {
                    box3DTool.SetViewType(Box3DTool.ViewType.RIGHTDIR);
                }
                if (videoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_3) {
                    box3DTool.SetViewType(Box3DTool.ViewType.LEFTDIR);
                }
            } else {
                if (videoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_2) {
                    box3DTool.SetViewType(Box3DTool.ViewType.LEFTDIR);
                }
                if (videoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_3) {
                    box3DTool.SetViewType(Box3DTool.ViewType.RIGHTDIR);
                }
            }
        }
    }

    /**
     * Loads each split video's rotation-speed data. It is read from the database when a result is
     * stored there; otherwise it is computed on a new thread and then stored. Each side sets its
     * done flag when finished, with or without a result, and finishCMTInit hides the spinner once
     * both flags are set.
     */
    private void initCMTData() {
        showMtObtainDialog();
        if (videoInfo1.isSpilited == 1) {
            GolfResult golfResult = DBHelper.getInstance(this).queryMtGraphResult(videoInfo1.video_id);
            if (golfResult != null) {
                // The stored-result path runs on the main thread, so it updates the views
                // directly.
                rotationSpeedTextView1.updateRotationSpeed(0);
                chartAdaptor1.setYDataArray(golfResult.rotationSpeedData);
                cmtInited1 = true;
                finishCMTInit();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        // Computed off the main thread. The view update is posted back, because
                        // Android views must be changed on the main thread.
                        final GolfResult golfResult = WWVideoUtils.initBvhFileByGolfResult(mContext, videoInfo1);
                        if (golfResult != null) {
                            // Stored so that the next visit takes the stored-result path.
                            DBHelper.getInstance(mContext).insertMtGraph(Arrays.asList(golfResult));
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateMtGraphView(0, golfResult);
                                }
                            });
                        }
                        // Set even when no result came back, so the spinner still closes.
                        cmtInited1 = true;
                        finishCMTInit();
                    }
                }.start();
            }
        } else {
            // A video without split points has no graph and counts as done at once.
            cmtInited1 = true;
            finishCMTInit();
        }
        if (videoInfo2.isSpilited == 1) {
            // Same steps for the second video, with its own thread and flag.
            GolfResult golfResult = DBHelper.getInstance(this).queryMtGraphResult(videoInfo2.video_id);
            if (golfResult != null) {
                rotationSpeedTextView2.updateRotationSpeed(0);
                chartAdaptor2.setYDataArray(golfResult.rotationSpeedData);
                cmtInited2 = true;
                finishCMTInit();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        final GolfResult golfResult = WWVideoUtils.initBvhFileByGolfResult(mContext, videoInfo2);
                        if (golfResult != null) {
                            DBHelper.getInstance(mContext).insertMtGraph(Arrays.asList(golfResult));
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateMtGraphView(1, golfResult);
                                }
                            });
                        }
                        cmtInited2 = true;
                        finishCMTInit();
                    }
                }.start();
            }
        } else {
            cmtInited2 = true;
            finishCMTInit();
        }
    }

    /**
     * Can run once per side and from either thread. The flags are volatile, so whichever side
     * finishes second sees both set.
     */
    private void finishCMTInit() {
        if (cmtInited1 && cmtInited2) {
            dismissMtObtainDialog();
        }
    }

    /**
     * Resets the speed readout to 0 and loads the curve. An index other than 0 or 1 is ignored.
     */
    private void updateMtGraphView(int index, GolfResult golfResult) {
        if (index == 0) {
            rotationSpeedTextView1.updateRotationSpeed(0);
            chartAdaptor1.setYDataArray(golfResult.rotationSpeedData);
        } else if (index == 1) {
            rotationSpeedTextView2.updateRotationSpeed(0);
            chartAdaptor2.setYDataArray(golfResult.rotationSpeedData);
        }
    }

    /**
     * Maps a play position in microseconds onto the graph. The timeline gets milliseconds since
     * the first split time, which is negative before that split. The readout passes a 5 ms step
     * count, or shows 0 up to and at the split. Example: progress 1,250,000 with splitTimeUs1
     * 1,000,000 gives timeline 250 and step 50.
     */
    private void updateMtGraphTimeline(int index, long progress) {
        if (index == 0) {
            if (videoInfo1.isSpilited == 1) {
                chartAdaptor1.setTimelineUs((int) ((progress - videoInfo1.splitTimeUs1) / 1000));
                rotationSpeedTextView1.updateRotationSpeed(progress > videoInfo1.splitTimeUs1 ? chartAdaptor1.getYDataWithTime((int) ((progress - videoInfo1.splitTimeUs1) / 5000)) : 0);
            }
        }
        if (index == 1) {
            if (videoInfo2.isSpilited == 1) {
                chartAdaptor2.setTimelineUs((int) ((progress - videoInfo2.splitTimeUs1) / 1000));
                rotationSpeedTextView2.updateRotationSpeed(progress > videoInfo2.splitTimeUs1 ? chartAdaptor2.getYDataWithTime((int) ((progress - videoInfo2.splitTimeUs1) / 5000)) : 0);
            }
        }
    }

    @Override
    protected void initData() {

        // The swipe guide appears only while the stored preference says it has not been shown.
        if (!SharedPreferencesUtil.singleVideoPagerDialgShowed(mContext)) {
            showGuideDialog();
        }
    }

    /**
     * Builds a sheet at the bottom, as wide as the screen. Its sync icon and point text reflect
     * the current mode. The point item appears only when both videos have split points, and the
     * motion graph item when at least one does.
     */
    private void showOperateDialog() {
        View dialogView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dialog_two_video_play, null);
        ScreenUtil.initScale(dialogView);
        mOperateDialog = new AlertDialog.Builder(mContext, R.style.dialog).create();
        mOperateDialog.show();
        mOperateDialog.setCanceledOnTouchOutside(true);
        Window window = mOperateDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = mOperateDialog.getWindow().getAttributes();
        lp.width = ScreenUtil.getScreenWidth(mContext);
        mOperateDialog.getWindow().setAttributes(lp);
        mOperateDialog.setContentView(dialogView);

        ImageView sysnSetImg = (ImageView) dialogView.findViewById(R.id.syns_set_img);
        sysnSetImg.setImageResource(isImageViewClick ? R.drawable.ic_ichi_red : R.drawable.ic_ichi_gr);

        TextView pointSysText = (TextView) dialogView.findViewById(R.id.point_edit_text);
        pointSysText.setText(isPointSysnClick ? this.getResources().getString(R.string.two_video_dialog_item_4_msg) :
                this.getResources().getString(R.string.two_video_dialog_item_1_msg));

        if (videoInfo1.isSpilited == 1 && videoInfo2.isSpilited == 1) {
            dialogView.findViewById(R.id.point_eidt_LinearLayout).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.point_eidt_LinearLayout).setVisibility(View.GONE);
        }

        if (videoInfo1.isSpilited != 1 && videoInfo2.isSpilited != 1) {
            dialogView.findViewById(R.id.mt_graph_view_LinearLayout).setVisibility(View.GONE);
        } else {
            dialogView.findViewById(R.id.mt_graph_view_LinearLayout).setVisibility(View.VISIBLE);
        }

        // Clicks on the four items go to onClick, which closes this dialog before acting.
        initOperateDialogItems(dialogView);
    }

    private void initOperateDialogItems(View dialogView) {
        addListener(dialogView.findViewById(R.id.mt_graph_view_LinearLayout));
        addListener(dialogView.findViewById(R.id.point_eidt_LinearLayout));
        addListener(dialogView.findViewById(R.id.syns_set_LinearLayout));
        addListener(dialogView.findViewById(R.id.move_change_LinearLayout));
    }

    /**
     * The guide cannot be closed by tapping outside it, and its pager adapter receives the dialog
     * itself.
     */
    private void showGuideDialog() {
        View dialogView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dialog_video_guide, null);
        ScreenUtil.initScale(dialogView);
        mGuideDialog = new Dialog(mContext, R.style.dialog);
        mGuideDialog.setContentView(dialogView);
        mGuideDialog.setCanceledOnTouchOutside(false);
        mGuideDialog.show();
        initViewPager(dialogView);
    }

    private void initViewPager(View dialogView) {
        mViewPager = (ViewPager) dialogView.findViewById(R.id.guide_viewpager);
        mDotsLinearLayout = (LinearLayout) dialogView.findViewById(R.id.dotsLinearLayout);
        mViewPagerAdapter = new GuideViewPagerAdapter(mContext, mGuideDialog);
        mPageChangeListenerImpl = new PageChangeListenerImpl();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListenerImpl);
        initDots();
    }

    /**
     * Adds one dot per guide page, each 24 scaled px square. The first dot is white and the rest
     * are black; every dot after the first gets 16 scaled px of left padding.
     */
    private void initDots() {
        dotImageViews = new ImageView[mViewPagerAdapter.getCount()];
        for (int i = 0; i < dotImageViews.length; i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            ImageView dotImageView = new ImageView(mContext);
            dotImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ScreenUtil.getScalePxValue(24), ScreenUtil.getScalePxValue(24)));
            if (i == 0) {
                dotImageView.setBackgroundResource(R.drawable.guide_dot_white);
            } else {
                linearLayout.setPadding(ScreenUtil.getScalePxValue(16), 0, 0, 0);
                dotImageView.setBackgroundResource(R.drawable.guide_dot_black);
            }
            dotImageViews[i] = dotImageView;
            linearLayout.addView(dotImageView);
            mDotsLinearLayout.addView(linearLayout);
        }
    }

    //控制視頻開始結束功能
    private void setSyncSeekBarController(int sync_left0, int sync_left1) {
        // Both bars get the two-handle mode only in SYNC, and -1 is passed when no stored handle
        // position is restored. Only the second bar receives the speed-sync flag.
        videoSeekBar1.setTwoProgressAbale(mSelectMode == SEGMENT_SYNC, sync_left0);
        videoSeekBar2.setTwoProgressAbale(mSelectMode == SEGMENT_SYNC, sync_left1);
        videoSeekBar2.setIsSpeedSync(mSelectMode == SEGMENT_SPEED_ALIGNMENT);
    }

    //設置同步
    private void setSyncSeekBarController() {
        // Used when switching modes, where no stored handle positions apply.
        setSyncSeekBarController(-1, -1);
    }

    //設置同步
    private void modeSegmentSelected(int mSelectMode) {
        // The current time manager is released before groups are built for the new mode. NO_SYNC
        // puts each player in its own group, SYNC puts both in one, and SPEED_ALIGNMENT uses the
        // grouping from WWUitls. isImageViewClick and isPointSysnClick mirror the mode for the
        // operate dialog and for the state handed to other screens. Before both files have
        // opened (or when one fails to open) there is no controller and nothing changes.
        if (mMultiPlayerController == null) {
            return;
        }
        releaseTimeManager();
        this.mSelectMode = mSelectMode;
        switch (this.mSelectMode) {
            case SEGMENT_NO_SYNC:
                mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
                isImageViewClick = false;
                isPointSysnClick = false;
                // Player 1 and its seek bar accept touches in this mode and in SYNC; speed
                // alignment intercepts them.
                mPlayerFragmentList.get(1).setInterceptTouch(false);
                videoSeekBar2.setInterceptTouch(false);
                break;
            case SEGMENT_SYNC:
                mMultiPlayerController.createSyncGroup(getSyncPlayerInfoList());
                isImageViewClick = true;
                isPointSysnClick = false;
                // The tip appears only until the stored preference records it as seen.
                if (!SharedPreferencesUtil.twoVideosCommonDialgShowed(mContext)) {
                    showTipsDialog();
                }
                mPlayerFragmentList.get(1).setInterceptTouch(false);
                videoSeekBar2.setInterceptTouch(false);
                break;
            case SEGMENT_SPEED_ALIGNMENT:
                mMultiPlayerController.createSyncGroup(getSpeedSyncPlayerInfoList());
                isImageViewClick = false;
                isPointSysnClick = true;
                mPlayerFragmentList.get(1).setInterceptTouch(true);
                videoSeekBar2.setInterceptTouch(true);
                // Sends an analytics event through the application's default tracker each time
                // this mode is entered.
                Tracker tracker = ((WWCasioApplication) getApplication()).getDefaultTacker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("画面表示")
                        .setAction("(通常)ポイントを合わせる")
                        .setValue(1)
                        .build());
                break;
        }
        // Runs after mSelectMode is stored, because the bars are configured from it.
        setSyncSeekBarController();
    }

    /**
     * A type_status of 1 jumps back, and any other value jumps forward. Both players are paused
     * first. When both videos are split and speed alignment is on, only the first player is moved;
     * in every other case each player moves on its own.
     */
    private void toPervOrNextPointFrame(int type_status) {
        // Nothing moves before both files have opened (or when one fails to open).
        if (mMultiPlayerController == null) {
            return;
        }
        mPlayerFragmentList.get(0).pausePlayVido();
        mPlayerFragmentList.get(1).pausePlayVido();
        if (videoInfo1.isSpilited == 1 && videoInfo2.isSpilited == 1) {
            if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                toPervOrNextPointFrame(0, type_status);
            } else {
                toPervOrNextPointFrame(0, type_status);
                toPervOrNextPointFrame(1, type_status);
            }
        } else {
            toPervOrNextPointFrame(0, type_status);
            toPervOrNextPointFrame(1, type_status);
        }
    }

    /**
     * For a split video, seeks through the time manager to the neighbouring point among its five
     * swing points. An unsplit video goes to its start or its end instead.
     */
    private void toPervOrNextPointFrame(int videoIndex, int type_status) {
        WWVideoInfo videoInfo = videoIndex == 0 ? videoInfo1 : videoInfo2;
        if (videoInfo.isSpilited == 1) {
            TimeManager timeManager = this.mMultiPlayerController.getTimeManager();
            int playerId = mPlayerFragmentList.get(videoIndex).getPlayerId();
            long nowTimeUs = mPlayerFragmentList.get(videoIndex).getPresentationTimeUs();
            long[] pointTimes = new long[]{
                    videoInfo.swingDataSetFile.getAddressOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getTopOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getDownOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getImpactOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getFollowOffsetTimeUs()
            };
            // A time within the correcting tolerance of a point is treated as that point, so
            // stepping from a frame just past a point goes to the point before it rather than back
            // onto the same one. When several points fall within range, the last match wins.
            for (long pointTime : pointTimes) {
                if (Math.abs(nowTimeUs - pointTime) <= DefaultValues.VIDEO_SPLIITE_ERROR_CORRECTING) {
                    nowTimeUs = pointTime;
                }
            }
            // Back: the last entry earlier than the time, scanning from the end, or 0 when there
            // is none. Example: with points at 1, 2, 3, 4 and 5 s and a time of 3.5 s that matches
            // no point, the result is 3 s.
            if (type_status == 1) {
                long seekToTimeUs = 0L;
                for (int i = pointTimes.length - 1; i > -1; i--) {
                    if (pointTimes[i] < nowTimeUs) {
                        seekToTimeUs = pointTimes[i];
                        break;
                    }
                }
                timeManager.setCurrentPtsUsFromPlayer(playerId, seekToTimeUs);
            } else {
                // Forward: the first entry later than the time, or the video's total time when
                // there is none. With the same points and time, the result is 4 s.
                long seekToTimeUs = videoInfo.totalTimeUs;
                for (int i = 0; i < pointTimes.length; i++) {
                    if (pointTimes[i] > nowTimeUs) {
                        seekToTimeUs = pointTimes[i];
                        break;
                    }
                }
                timeManager.setCurrentPtsUsFromPlayer(playerId, seekToTimeUs);
            }
        } else {
            if (type_status == 1) {
                mPlayerFragmentList.get(videoIndex).toVideoStart();
            } else {
                mPlayerFragmentList.get(videoIndex).toVideoEnd();
            }
        }
    }

    /**
     * Keeps the guide dots in step with the pager.
     */
    private class PageChangeListenerImpl implements android.support.v4.view.ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected dot is set white and every other dot black.
            for (int i = 0; i < dotImageViews.length; i++) {
                dotImageViews[position].setBackgroundResource(R.drawable.guide_dot_white);
                if (position != i) {
                    dotImageViews[i].setBackgroundResource(R.drawable.guide_dot_black);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Passes seek bar touches to the fragment at its index. User drags also update the 3D pose and
     * the graph right away; progress set from code gets those updates through
     * onPlayProgressChanged.
     */
    private class SeekBarChangeListener implements WWPlayControllerView.OnSeekBarChangeListener {

        private int mVideoIndex;

        public SeekBarChangeListener(int videoIndex) {
            mVideoIndex = videoIndex;
        }

        @Override
        public void onStartTrackingTouch(WWPlayControllerView seekBar) {
            mPlayerFragmentList.get(mVideoIndex).onSeekBarStartTouch(seekBar);
        }

        @Override
        public void onProgressChanged(WWPlayControllerView seekBar, int progress, boolean fromUser) {
            mPlayerFragmentList.get(mVideoIndex).onSeekBarProgressChanged(seekBar, progress, fromUser);
            if (fromUser) {
                showVideoRotateInfos(mVideoIndex);
                updateMtGraphTimeline(mVideoIndex, progress);
            }
        }

        @Override
        public void onStopTrackingTouch(WWPlayControllerView seekBar) {
            mPlayerFragmentList.get(mVideoIndex).onSeekBarStopTouch(seekBar);
        }
    }

    /**
     * Poses the 3D box from the BVH root motion at the player's current time. Nothing happens
     * until the box is ready, a decoder exists and boxType is not 0. When the video has no box or
     * is not split, the overlay's 3D angle is cleared instead.
     */
    private void showVideoRotateInfos(int videoIndex) {
        if (videoIndex == 0) {
            if (mBox3dTool1 != null && videoInfo1.isSpilited == 1) {
                if (isBox3dToolInited1 && mBvhDecoder1 != null && boxType1 != 0) {
                    BvhFrame frame = mBvhDecoder1.getBvhFrame(bvhTimeUsCheck(videoIndex));
                    if (frame != null) {
                        MotionData motionData = frame.getRootMotion();
                        // Rotations are treated as degrees and turned into radians for the box;
                        // positions pass through unchanged.
                        float rotX = (float) Math.toRadians(motionData.getRotationX());
                        float rotY = (float) Math.toRadians(motionData.getRotationY());
                        float rotZ = (float) Math.toRadians(motionData.getRotationZ());

                        float posX = (float) motionData.getPositionX();
                        float posY = (float) motionData.getPositionY();
                        float posZ = (float) motionData.getPositionZ();

                        // For mirrored playback the Y and Z rotations are negated, and for
                        // isBefore the X position is negated too. The != 0 test keeps a zero as +0
                        // rather than -0.
                        if (videoInfo1.playReversal == 1) {
                            if (videoInfo1.isBefore) {
                                rotY = rotY != 0 ? -rotY : rotY;
                                rotZ = rotZ != 0 ? -rotZ : rotZ;
                                posX = posX != 0 ? -posX : posX;
                            } else {
                                rotY = rotY != 0 ? -rotY : rotY;
                                rotZ = rotZ != 0 ? -rotZ : rotZ;
                            }
                        }

                        mBox3dTool1.EulerRotationWithTranslation(rotX, rotY, rotZ, posX, posY, posZ);

                        // The overlay's angle is built from the unmirrored degrees.
                        mDrawLineView1.setVidoeAgnle3D(angle3DUtil.transToRodrigues(motionData.getRotationX(), motionData.getRotationY(), motionData.getRotationZ()));
                    }
                }
            } else {
                mDrawLineView1.clearVideoAngle3D();
            }
        } else {
            // Same steps for the second video, its decoder and its box.
            if (mBox3dTool2 != null && videoInfo2.isSpilited == 1) {
                if (isBox3dToolInited2 && mBvhDecoder2 != null && boxType2 != 0) {
                    BvhFrame frame = mBvhDecoder2.getBvhFrame(bvhTimeUsCheck(videoIndex));
                    if (frame != null) {
                        MotionData motionData = frame.getRootMotion();
                        float rotX = (float) Math.toRadians(motionData.getRotationX());
                        float rotY = (float) Math.toRadians(motionData.getRotationY());
                        float rotZ = (float) Math.toRadians(motionData.getRotationZ());

                        float posX = (float) motionData.getPositionX();
                        float posY = (float) motionData.getPositionY();
                        float posZ = (float) motionData.getPositionZ();

                        if (videoInfo2.playReversal == 1) {
                            if (videoInfo2.isBefore) {
                                rotY = rotY != 0 ? -rotY : rotY;
                                rotZ = rotZ != 0 ? -rotZ : rotZ;
                                posX = posX != 0 ? -posX : posX;
                            } else {
                                rotY = rotY != 0 ? -rotY : rotY;
                                rotZ = rotZ != 0 ? -rotZ : rotZ;
                            }
                        }

                        mBox3dTool2.EulerRotationWithTranslation(rotX, rotY, rotZ, posX, posY, posZ);

                        mDrawLineView2.setVidoeAgnle3D(angle3DUtil.transToRodrigues(motionData.getRotationX(), motionData.getRotationY(), motionData.getRotationZ()));
                    }
                }
            } else {
                mDrawLineView2.clearVideoAngle3D();
            }
        }
    }

    /**
     * Maps a player time to a BVH frame time from each video's two offsets and the BVH length. The
     * length is frame count times frame time, taken as seconds and scaled to microseconds: 300
     * frames of 0.01 s give 3,000,000. Without a decoder the length passed is 0.
     */
    private long bvhTimeUsCheck(int index, long nowTimeUs) {
        long presentationTimeUs = nowTimeUs;
        long videoOffsetTimeUs = index == 0 ? videoInfo1.videoOffsetTimeUs : videoInfo2.videoOffsetTimeUs;
        long bvhFinalTimeUs = 0;
        long bvhOffsetTimeUs = index == 0 ? videoInfo1.bvhOffsetTimeUs : videoInfo2.bvhOffsetTimeUs;

        if (index == 0) {
            if (mBvhDecoder1 != null) {
                bvhFinalTimeUs = (long) (mBvhDecoder1.getFrameCount() * mBvhDecoder1.getFrameTime() * 1000f * 1000f);
            }
        } else {
            if (mBvhDecoder2 != null) {
                bvhFinalTimeUs = (long) (mBvhDecoder2.getFrameCount() * mBvhDecoder2.getFrameTime() * 1000f * 1000f);
            }
        }
        return WWVideoUtils.calculateBvhFrameTimeUs(presentationTimeUs, videoOffsetTimeUs, bvhFinalTimeUs, bvhOffsetTimeUs);
    }

    /**
     * Reads the player's time from the time manager, or uses 0 before the manager exists.
     */
    private long bvhTimeUsCheck(int index) {
        long nowTimeUs = 0;
        if (mTimeManager != null) {
            nowTimeUs = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerFragmentList.get(index).getPlayerId());
        }
        return bvhTimeUsCheck(index, nowTimeUs);
    }

    /**
     * Handles the header, the dialog items and the controller row. Views without a case here fall
     * to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                finish();
                break;
            case R.id.okTextView:
                if (mTipsDialog != null && mTipsDialog.isShowing()) {
                    mTipsDialog.dismiss();
                }
                break;
            case R.id.selectRelativeLayout:
                showOperateDialog();
                break;
            case R.id.editRelativeLayout:
                // The time manager is released before leaving. The mode flags, the seek bar handle
                // positions and both play times are passed on through DefaultValues, and
                // onActivityResult rebuilds the groups and restores them.
                this.releaseTimeManager();
                Intent mIntent = new Intent(mContext, DrawLineTwoVideoActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("key_playlist", mVideoPathsArrayList);
                mIntent.putExtras(b);
                mIntent.putExtra("two_video_id", twoVideoid);
                mIntent.putExtra("video_id1", videoInfo1.video_id);
                mIntent.putExtra("video_id2", videoInfo2.video_id);
                DefaultValues.isSync = isImageViewClick;
                DefaultValues.isSpeedSync = isPointSysnClick;
                DefaultValues.sync_left_1 = videoSeekBar1.getSyncLeft();
                DefaultValues.sync_left_2 = videoSeekBar2.getSyncLeft();
                DefaultValues.playing_t_1 = mPlayerFragmentList.get(0).getPresentationTimeUs();
                DefaultValues.playing_t_2 = mPlayerFragmentList.get(1).getPresentationTimeUs();
                this.startActivityForResult(mIntent, DrawLineTwoVideoActivity.ACTION_TWO_VIDEO_DRAW_LINE);
                break;
            case R.id.compareImageView:
                // When the controller exists, switching to NO_SYNC first clears both mode flags
                // before they are saved below. The overlay screen receives the two video paths
                // rather than the original playlist.
                this.modeSegmentSelected(SEGMENT_NO_SYNC);
                this.releaseTimeManager();
                Intent intent = new Intent(mContext, PlayTwoVideoOverlyActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> playList = new ArrayList<>();
                playList.add(videoInfo1.video_path);
                playList.add(videoInfo2.video_path);
                bundle.putStringArrayList("key_playlist", playList);
                intent.putExtras(bundle);
                intent.putExtra("two_video_id", twoVideoid);
                intent.putExtra("video_id1", videoInfo1.video_id);
                intent.putExtra("video_id2", videoInfo2.video_id);
                DefaultValues.isSync = isImageViewClick;
                DefaultValues.isSpeedSync = isPointSysnClick;
                DefaultValues.sync_left_1 = videoSeekBar1.getSyncLeft();
                DefaultValues.sync_left_2 = videoSeekBar2.getSyncLeft();
                DefaultValues.playing_t_1 = mPlayerFragmentList.get(0).getPresentationTimeUs();
                DefaultValues.playing_t_2 = mPlayerFragmentList.get(1).getPresentationTimeUs();
                startActivityForResult(intent, PlayTwoVideoOverlyActivity.ACTION_TWO_VIDEO_OVERLAY_SHOW);

                Tracker tracker = ((WWCasioApplication) getApplication()).getDefaultTacker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("画面表示")
                        .setAction("重ね合わせ表示")
                        .setValue(1)
                        .build());
                break;
            case R.id.playImageView0:
                // Sets STATUS_PAUSE as the play type, then toggles only this player, leaving the
                // other one as it is.
                mPlayerFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PAUSE);
                mPlayerFragmentList.get(0).startAndPauseVideo();
                break;
            case R.id.playImageView1:
                mPlayerFragmentList.get(1).setPlayType(PlayerFragment.STATUS_PAUSE);
                mPlayerFragmentList.get(1).startAndPauseVideo();
                break;
            case R.id.point_eidt_LinearLayout:
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                if (videoInfo1.isSpilited == 1 && videoInfo2.isSpilited == 1) {
                    // Acts only when both videos are split. Any other mode goes to speed
                    // alignment, and speed alignment goes back to NO_SYNC.
                    modeSegmentSelected(mSelectMode != SEGMENT_SPEED_ALIGNMENT ? SEGMENT_SPEED_ALIGNMENT : SEGMENT_NO_SYNC);
                }
                break;
            case R.id.syns_set_LinearLayout:
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                // SYNC goes to NO_SYNC; NO_SYNC and speed alignment both go to SYNC.
                modeSegmentSelected(mSelectMode == SEGMENT_SYNC ? SEGMENT_NO_SYNC : SEGMENT_SYNC);
                break;
            case R.id.mt_graph_view_LinearLayout: {
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                // Opens the motion detail screen with both video ids and the two-value flag.
                Intent mtIntent = new Intent(mContext, MtAllInfoViewActivity.class);
                mtIntent.putExtra("key_value_1", videoInfo1.video_id);
                mtIntent.putExtra("key_value_2", videoInfo2.video_id);
                mtIntent.putExtra("itemIs_TwoValue", true);
                startActivity(mtIntent);

                break;
            }
            case R.id.move_change_LinearLayout:
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                Intent chooseTwoIntent = new Intent(mContext, ChooseTwoVideoActivity.class);
                chooseTwoIntent.putExtra("video_play", true);
                chooseTwoIntent.putExtra("two_video_id", twoVideoid);
                chooseTwoIntent.putExtra("video_id1", videoInfo1.video_id);
                chooseTwoIntent.putExtra("video_id2", videoInfo2.video_id);
                // onActivityResult closes this screen when the result code is 1003 and
                // choose_changed is true.
                startActivityForResult(chooseTwoIntent, 1003);
                break;
            case R.id.controller_to_start_ImageView:
                // 1 means the previous point; controller_to_end passes 2 for the next point.
                toPervOrNextPointFrame(1);
                break;
            case R.id.controller_last_image:
                // Frame steps use 1 for back and 2 for forward; in speed alignment only the first
                // player is stepped.
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                    mPlayerFragmentList.get(0).toPrecOrNextFrame(1);
                } else {
                    mPlayerFragmentList.get(0).toPrecOrNextFrame(1);
                    mPlayerFragmentList.get(1).toPrecOrNextFrame(1);
                }
                break;
            case R.id.controller_startAndPause_ImageView:
                // Tag 0 (both stopped) passes true, and tag 1 passes false.
                int status = (int) v.getTag();
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                    mPlayerFragmentList.get(0).playOrPause(status != 1);
                } else {
                    mPlayerFragmentList.get(0).playOrPause(status != 1);
                    mPlayerFragmentList.get(1).playOrPause(status != 1);
                }
                break;
            case R.id.controller_next_image:
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                    mPlayerFragmentList.get(0).toPrecOrNextFrame(2);
                } else {
                    mPlayerFragmentList.get(0).toPrecOrNextFrame(2);
                    mPlayerFragmentList.get(1).toPrecOrNextFrame(2);
                }
                break;
            case R.id.controller_to_end_ImageView:
                toPervOrNextPointFrame(2);
                break;
            case R.id.controller_rate_ImageView:
                // Both players change rate, and the label shows the first player's rate followed
                // by an x.
                mPlayerFragmentList.get(0).setPlayerRate();
                mPlayerFragmentList.get(1).setPlayerRate();
                ((TextView) speedTextView.getChildAt(0)).setText(mPlayerFragmentList.get(0).getPlayerRate() + "x");
                break;
            default:
                break;
        }
    }

    /**
     * Hides a video's large play button once that video starts; this method never shows it again.
     * The shared button shows play and gets tag 0 only while both players report status 0;
     * otherwise it shows stop and gets tag 1.
     */
    @Override
    public void onPlayStatusChanged(int index, boolean isPlaying) {
        if (isPlaying) {
            if (index == 0) {
                playImageView1.setVisibility(View.GONE);
            }
            if (index == 1) {
                playImageView2.setVisibility(View.GONE);
            }
        }
        int mPlayStatus0 = mPlayerFragmentList.get(0).getmPlayStatus();
        int mPlayStatus1 = mPlayerFragmentList.get(1).getmPlayStatus();
        if (mPlayStatus0 == 0 && mPlayStatus1 == 0) {
            startAndPauseImage.setTag(0);
        } else {
            startAndPauseImage.setTag(1);
        }
        ((ImageView) startAndPauseImage.getChildAt(0)).
                setImageResource(mPlayStatus0 == 0 &&
                        mPlayStatus1 == 0 ? R.drawable.ic_play_gr : R.drawable.ic_stop_gr);
    }

    /**
     * Progress is in microseconds and is cast to int for the seek bar, so it must stay within int
     * range. Each update also refreshes the 3D pose and the graph for that index.
     */
    @Override
    public void onPlayProgressChanged(int index, long progress) {
        if (index == 0) {
            videoSeekBar1.setProgress((int) progress);
        }
        if (index == 1) {
            videoSeekBar2.setProgress((int) progress);
        }
        showVideoRotateInfos(index);
        updateMtGraphTimeline(index, progress);
    }

    @Override
    public void onSetTotalProgress(int index, long progress) {
        // Sets each bar's maximum. For a split video, the five split times are posted to the main
        // thread to be marked on the bar.
        if (index == 0) {
            videoSeekBar1.setMax((int) progress);
            if (videoInfo1.isSpilited == 1) {
                final long[] values = new long[]{
                        videoInfo1.splitTimeUs1, videoInfo1.splitTimeUs2, videoInfo1.splitTimeUs3,
                        videoInfo1.splitTimeUs4, videoInfo1.splitTimeUs5
                };
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSeekBar1.setSplitedValues(values);
                    }
                });
            }
        }
        if (index == 1) {
            videoSeekBar2.setMax((int) progress);
            if (videoInfo2.isSpilited == 1) {
                final long[] values = new long[]{
                        videoInfo2.splitTimeUs1, videoInfo2.splitTimeUs2, videoInfo2.splitTimeUs3,
                        videoInfo2.splitTimeUs4, videoInfo2.splitTimeUs5
                };
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSeekBar2.setSplitedValues(values);
                    }
                });
            }
        }
    }

    /**
     * Shows the formatted time text under the matching video.
     */
    @Override
    public void onPlayTimeUsChanged(int index, String timeUs) {
        if (index == 0) {
            timeUsText1.setText(timeUs);
        }
        if (index == 1) {
            timeUsText2.setText(timeUs);
        }
    }

    /**
     * Results are told apart by resultCode, not requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1003 &&
                data != null && data.getBooleanExtra("choose_changed", false)) {
            finish();
        }
        if (resultCode == DrawLineTwoVideoActivity.ACTION_TWO_VIDEO_DRAW_LINE) {
            // The manager was released before the other screen opened. The separate groups are
            // therefore rebuilt first, and both players return to their saved times.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
                    mPlayerFragmentList.get(0).setPlayingTimes(DefaultValues.playing_t_1);
                    mPlayerFragmentList.get(1).setPlayingTimes(DefaultValues.playing_t_2);
                }
            });
            // 500 ms later the mode returned in select_mode (NO_SYNC if absent) is applied. The
            // saved handle positions are then set, replacing the -1 that modeSegmentSelected
            // passes.
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectMode = data.getIntExtra("select_mode", SEGMENT_NO_SYNC);
                    modeSegmentSelected(mSelectMode);
                    setSyncSeekBarController(DefaultValues.sync_left_1, DefaultValues.sync_left_2);
                }
            }, 500);
            // The saved lines are reloaded only when the edit screen reports changes.
            if (data != null && data.getBooleanExtra("edited", false)) {
                setDrawedGraph();
            }
        }
        // Returning from the overlay screen restores groups, times, mode and handles the same way,
        // without reloading the lines.
        if (resultCode == PlayTwoVideoOverlyActivity.ACTION_TWO_VIDEO_OVERLAY_SHOW) {
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
                    mPlayerFragmentList.get(0).setPlayingTimes(DefaultValues.playing_t_1);
                    mPlayerFragmentList.get(1).setPlayingTimes(DefaultValues.playing_t_2);
                }
            });
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectMode = data.getIntExtra("select_mode", SEGMENT_NO_SYNC);
                    modeSegmentSelected(mSelectMode);
                    setSyncSeekBarController(DefaultValues.sync_left_1, DefaultValues.sync_left_2);
                }
            }, 500);
        }
    }

    /**
     * Receives sync_changed broadcasts: an isSync value of true selects SYNC and false selects
     * NO_SYNC, with false also as the default.
     */
    class PlayTwoVideoReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("sync_changed")) {
                boolean isSync = intent.getBooleanExtra("isSync", false);
                modeSegmentSelected(isSync ? SEGMENT_SYNC : SEGMENT_NO_SYNC);
            }
        }

        /**
         * Called in onCreate; unRegist is called in onDestroy.
         */
        public void regist() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("sync_changed");
            registerReceiver(this, filter);
        }

        public void unRegist() {
            unregisterReceiver(this);
        }
    }

    /**
     * Reuses a generic title-and-message dialog layout. Its OK view is routed to onClick, which
     * dismisses it.
     */
    private void showTipsDialog() {
        View dialogView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dialog_collection_add, null);
        ScreenUtil.initScale(dialogView);
        mTipsDialog = new Dialog(mContext, R.style.dialog);
        mTipsDialog.setContentView(dialogView);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.toast_dialg_title_text);
        titleTextView.setText(this.getResources().getString(R.string.two_video_common_title));
        TextView msgTextView = (TextView) dialogView.findViewById(R.id.toast_dialg_msg_text);
        msgTextView.setText(this.getResources().getString(R.string.two_video_common_msg));
        mTipsDialog.show();
        addListener(dialogView.findViewById(R.id.okTextView));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the time manager is released, the BVH files are closed, the receiver is
        // unregistered and the 3D boxes are cleared. The delayed set-up and resize steps still
        // queued would use the cleared boxes, so they are dropped first.
        mhandler.removeCallbacksAndMessages(null);
        this.releaseTimeManager();
        if (mBvhDecoder1 != null) {
            mBvhDecoder1.closeFile();
        }
        if (mBvhDecoder2 != null) {
            mBvhDecoder2.closeFile();
        }
        if (playTwoVideoReciver != null) {
            playTwoVideoReciver.unRegist();
            playTwoVideoReciver = null;
        }
        if (mBox3dTool1 != null) {
            mBox3dTool1.BoxClear();
            mBox3dTool1 = null;
        }
        if (mBox3dTool2 != null) {
            mBox3dTool2.BoxClear();
            mBox3dTool2 = null;
        }
    }

    private ArrayList<SimplePlayerFragment> mPlayerFragmentList;

    /**
     * Makes one fragment per playlist entry: a BVH-only player for an empty path and a video
     * player otherwise. Each gets its list index as listener index, a new player id, and its
     * video's rotation and mirroring as arguments.
     */
    private void makePlayerFragmentList() {
        mPlayerFragmentList = new ArrayList<>();
        for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
            SimplePlayerFragment player;
            if (TextUtils.isEmpty(mVideoPathsArrayList.get(i))) {
                player = new BvhPlayerFragment();
            } else {
                player = new PlayerFragment();
            }
            player.setPlayerListener(i, this);
            Bundle bundle = new Bundle();
            int id = generatePlayerId();
            bundle.putInt("key_PlayerId", id);
            if (i == 0) {
                bundle.putInt("video_angle", videoPlayRate1);
                bundle.putInt("video_reversal", videoPlayReversal1);
            } else {
                bundle.putInt("video_angle", videoPlayRate2);
                bundle.putInt("video_reversal", videoPlayReversal2);
            }
            bundle.putBoolean("set_whiete_bg", true);
            player.setArguments(bundle);
            mPlayerFragmentList.add(player);
        }
        // Player 1's touch controller listener is set to the one player 0 returns.
        mPlayerFragmentList.get(1).setWWTouchControllerListener(mPlayerFragmentList.get(0).getWWTouchControllerListener());
    }

    /**
     * Ids count up from mNextId, so with two entries they are 0 and 1, matching the list
     * positions; the open thread picks paths by this id.
     */
    private int generatePlayerId() {
        int playerId = mNextId;
        mNextId++;
        return playerId;
    }

    private void initMultiPlayerView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String key = "player" + Integer.toString(0);
        String key2 = "player" + Integer.toString(1);
        // Fragments already present under player0 or player1 are not added again: those that the
        // system restored when it recreated the screen are replaced by this screen's own players.
        if (fm.findFragmentByTag(key) == null) {
            ft.add(R.id.MultiPlayerContainer1, mPlayerFragmentList.get(0), key);
        } else {
            ft.replace(R.id.MultiPlayerContainer1, mPlayerFragmentList.get(0), key);
        }
        if (fm.findFragmentByTag(key2) == null) {
            ft.add(R.id.MultiPlayerContainer2, mPlayerFragmentList.get(1), key2);
        } else {
            ft.replace(R.id.MultiPlayerContainer2, mPlayerFragmentList.get(1), key2);
        }
        ft.commit();
    }

    /**
     * Opens each player's file in order on one background thread. openFile returning 0 means
     * opened and -1 means retry after 5 ms. Any other value, or an interrupt, ends the thread, so
     * no time manager is created and the mode and point-jump methods keep returning early.
     */
    private void initPlayerFragments() {
        Thread openthread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
                    SimplePlayerFragment player = mPlayerFragmentList.get(i);
                    // The path is chosen by player id, which equals the list index.
                    String videoPath = mVideoPathsArrayList.get(player.getPlayerId());
                    while (true) {
                        int openStatus = player.openFile(videoPath);
                        if (openStatus == 0) {
                            break;
                        } else if (openStatus != -1) {
                            return;
                        } else {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                    // Each BVH decoder is opened inside the per-player loop, once, after its
                    // player's video file has opened. BvhDecoder's -1 is a failure (e.g. a missing
                    // file): that video then plays without its decoder.
                    if (i == 0 && videoInfo1.isSpilited == 1 && videoInfo1.bvhPath != null) {
                        BvhDecoder decoder = new BvhDecoder();
                        mBvhDecoder1 = decoder.openFile(videoInfo1.bvhPath) == 0 ? decoder : null;
                    }
                    if (i == 1 && videoInfo2.isSpilited == 1 && videoInfo2.bvhPath != null) {
                        BvhDecoder decoder = new BvhDecoder();
                        mBvhDecoder2 = decoder.openFile(videoInfo2.bvhPath) == 0 ? decoder : null;
                    }
                }
                // Runs only after every player opened (and each decoder was tried), so the groups
                // built from getVideoInfo include both players.
                initTimeManager();
            }
        });
        openthread.start();
    }

    /**
     * Runs on the open thread. The controller is created only once. Each call sets one group per
     * player and gives every player the controller's time manager and instruction sync controller.
     */
    private void initTimeManager() {
        if (mMultiPlayerController == null) {
            mMultiPlayerController = new MultiPlayerController(mContext);
            mTimeManager = mMultiPlayerController.getTimeManager();
        }
        this.mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
        for (int i = 0; i < mPlayerFragmentList.size(); i++) {
            SimplePlayerFragment player = mPlayerFragmentList.get(i);
            player.setTimeManager(mMultiPlayerController.getTimeManager());
            player.setInstructionSyncController(mMultiPlayerController.getInstructionSyncController());
        }
    }

    /**
     * Finishes the controller but keeps the reference; modeSegmentSelected and onActivityResult
     * call createSyncGroup on the same controller afterwards.
     */
    private void releaseTimeManager() {
        if (mMultiPlayerController != null) {
            mMultiPlayerController.finish();
        }
    }

    /**
     * One group per opened player, each holding its id, current time and duration. A player
     * without VideoInfo is left out.
     */
    private ArrayList<ArrayList<Object>> getNonSyncPlayerInfoList() {
        ArrayList<ArrayList<Object>> syncGroupList = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < mPlayerFragmentList.size(); i++) {
            ArrayList<Object> syncGroup = new ArrayList<Object>();
            SimplePlayerFragment player = mPlayerFragmentList.get(i);
            VideoInfo videoInfo = player.getVideoInfo();
            if (videoInfo != null) {
                PlayerInfo playerInfo = new PlayerInfo(player.getPlayerId(), player.getPresentationTimeUs(), videoInfo.getDurationUs());
                syncGroup.add(playerInfo);
                syncGroupList.add(syncGroup);
            }
        }
        return syncGroupList;
    }

    /**
     * All opened players go into a single group, so the list always holds exactly one group, which
     * is empty if no player has opened.
     */
    private ArrayList<ArrayList<Object>> getSyncPlayerInfoList() {
        ArrayList<ArrayList<Object>> syncGroupList = new ArrayList<ArrayList<Object>>();
        ArrayList<Object> syncGroup = new ArrayList<Object>();
        for (int i = 0; i < mPlayerFragmentList.size(); i++) {
            SimplePlayerFragment player = mPlayerFragmentList.get(i);
            VideoInfo videoInfo = player.getVideoInfo();
            if (videoInfo != null) {
                PlayerInfo playerInfo = new PlayerInfo(player.getPlayerId(), player.getPresentationTimeUs(), videoInfo.getDurationUs());
                syncGroup.add(playerInfo);
            }
        }
        syncGroupList.add(syncGroup);
        return syncGroupList;
    }


    /**
     * WWUitls builds the grouping from both players and both video records.
     */
    private ArrayList<ArrayList<Object>> getSpeedSyncPlayerInfoList() {
        return WWUitls.getSpeedSyncPlayerInfoList(mPlayerFragmentList, videoInfo1, videoInfo2);
    }
}
