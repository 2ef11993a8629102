/*
 * Plays one recorded swing video with a line-drawing overlay. For split videos that have a BVH
 * motion file, it also shows a 3D box and a rotation-speed chart. initView loads the video record
 * from DBHelper, builds one player fragment per playlist path and attaches the first. It then
 * opens the files on a worker thread, which creates the time manager once every file is open.
 * Player callbacks move the seek bar, the box pose and the chart timeline together. Buttons in the
 * operate dialog rotate, mirror, re-track, cut or export the video, writing state such as
 * videoPlayRate, videoPlayReversal and the tracker index back to the database. Export runs through
 * EditVideoAndOutputWithGL, whose listener pulls overlay bitmaps from this screen while frames are
 * encoded.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import java.util.List;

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
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.SinglePlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.Angle3DUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.ToastUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;
import jp.co.dradania.exilimanalyzerforgolf.video.EditVideoAndOutputWithGL;
import jp.co.dradania.exilimanalyzerforgolf.video.OnEncodeListener;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;
import jp.co.dradania.exilimanalyzerforgolf.views.WWEditVideoDialog;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.GraphView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.MtSpeedTextView;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.RotationSpeedChartAdaptor;

/**
 * 动作分析页面
 */
public class PlayOneVideoActivity extends BaseActivity implements SimplePlayerFragment.PlayerListener,
        WWEditVideoDialog.ClipVideoDialogListener {
    /**
     * Database record of the shown video, loaded from the "video_id" extra and reloaded when the
     * point-change screen returns. Most branches test its isSpilited field against 1 to decide
     * whether BVH, box and chart features apply.
     */
    private WWVideoInfo mVideoInfo;
    private DrawLineView mDrawLineView;
    /**
     * Non-null only while an export is running: created in addLogoWithVideo and set back to null
     * in onEnd. OnBoxImageFinished does nothing while it is null.
     */
    private EditVideoAndOutputWithGL mEditVideoAndOutputWithGl;

    /**
     * Top-bar buttons for back, the operate dialog and the draw-line editor; initListener
     * registers them with addListener so their clicks reach onClick.
     */
    private RelativeLayout mBackRelativeLayout, mOperateRelativeLayout, mEditImageView;

    private RelativeLayout toPrvePointImage, toNextPointImage;// 上一点，下一点
    private TextView timeUsText;

    /**
     * One fragment per entry of mVideoPathsArrayList, in the same order. Only index 0 is attached
     * to the layout and driven by the buttons and the seek bar.
     */
    private ArrayList<SimplePlayerFragment> mPlayerFirstFragmentList;
    private ArrayList<String> mVideoPathsArrayList;
    /**
     * Page indicator dots of the guide dialog, one per adapter page; PageChangeListenerImpl
     * recolours them.
     */
    private ImageView[] dotImageViews;

    private ImageView playImageView;
    private LinearLayout mDotsLinearLayout;

    /**
     * Seek bar whose progress and max are in microseconds, cast to int; an int holds up to
     * 2,147,483,647 µs, about 35.8 minutes.
     */
    private WWPlayControllerView videoSeekBar = null;
    /**
     * Stays null until initTimeManager has run on the open thread; bvhTimeUsCheck() falls back to
     * time 0 while it is null.
     */
    private TimeManager mTimeManager;

    private View graphViewLayout;
    /**
     * videoPlayRate is one of 0, 90, 180 or 270 degrees, stepped by the rotate button.
     * videoPlayReversal is 0 (normal) or 1 (mirrored). Both start from the database record and are
     * written back whenever they change.
     */
    private int videoPlayRate, videoPlayReversal;// 视频旋转角度
    /**
     * Source width divided by source height, e.g. 1920 x 1080 gives about 1.78. The fit code uses
     * it to size the overlay views inside the player container.
     */
    private float mVideoWH;// 视频宽高比
    /**
     * Static, so it is shared by every instance. The open thread sets it to the last path it
     * opened, and the edit and cut buttons pass it on as the playlist.
     */
    private static String mVideoPath = null;// 视频文件地址
    private Intent mIntent;

    private WWEditVideoDialog mEditVideoDialog;// 视频转换正向，镜像，添加线条
    /**
     * Next id handed out by generatePlayerId. initView resets it to 0 so that ids equal list
     * positions, which the open thread relies on when it indexes mVideoPathsArrayList by player
     * id.
     */
    private int mNextId;
    /**
     * Rebuilt on each showOperateDialog call; onClick and showTrackerSetViews look up its tracker
     * tick views, so it must be showing before a tracker item is chosen.
     */
    private AlertDialog mOperateDialog;
    private Handler mhandler;
    private Dialog mVideoInfoDialog, mGuideDialog;
    private ViewPager mViewPager;
    private GuideViewPagerAdapter mViewPagerAdapter;
    private PageChangeListenerImpl mPageChangeListenerImpl;
    /**
     * True from the export's onStart until onEnd or onFailure. While it is set, a second export
     * request is ignored and live box updates from playback are skipped.
     */
    private boolean isClipVideo;

    /**
     * Factor from the on-screen overlay bitmap to the video's pixel width. getLogoImage sets it,
     * and OnBoxImageFinished reuses it so the box image is scaled the same way as the lines.
     */
    private float box3Dsclae;
    /**
     * Width of the last scaled overlay bitmap; the box image is right-aligned against it during
     * export.
     */
    private int editBitmapWidth;
    /**
     * Opened on the open thread after the video opens. It stays null for unsplit videos or when
     * the BVH file fails to open, and every BVH path checks for null first.
     */
    private BvhDecoder mBvhDecoder;
    private SinglePlayerController mSinglePlayerController = null;
    /**
     * Whether the 3D box and the rotation chart are shown; false when the tracker index is 0.
     */
    private boolean box3DVisibility;
    /**
     * Set to true only by checkBox3dIsReady and never reset. It gates box rendering, both live and
     * during export.
     */
    private boolean isBox3dToolInited;

    private Angle3DUtil angle3DUtil;

    /**
     * 0 hides the box, 1 is white, 2 black and 3 colour. The index is stored in the database
     * through updateVideoplayBox3DType and read back as mVideoInfo.boxType.
     */
    private int nowTrackerIndex;// 当前显示的tracker类型

    private RelativeLayout startAndPauseImage;// 播放/暂停控件
    private RelativeLayout toNextFrameImage, toPrveFrameImage;// 上一帧，下一帧
    private RelativeLayout speedTextView;// 播放速率
    private Box3DTool mBox3dTool;

    private RelativeLayout box3dLayout;
    private Box3DTool.BoxType boxType;
    private Dialog loadingDialog;
    private MtSpeedTextView rotationSpeedTextView;
    private GraphView graphView;
    private RotationSpeedChartAdaptor chartAdaptor;

    /**
     * Sets the layout and arranges the controls for the current orientation, then schedules the
     * overlay fit. Work that reads mVideoInfo and needs the box view runs 800 ms later on the main
     * thread through mhandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mhandler = new Handler();
        angle3DUtil = new Angle3DUtil();
        setContentView(R.layout.activity_play_video);
        showVideoPlayUIWithOrientation(getResources().getConfiguration().orientation);
        resetDrawLineViewSize(true);

        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                setDrawGraph();

                initCMTData();

                // The chart panel is shown only for split videos, and only when the saved tracker
                // index is not 0.
                if (mVideoInfo.isSpilited == 1) {
                    findViewById(R.id.mt_graph_layout).setVisibility(box3DVisibility ? View.VISIBLE : View.GONE);
                }

                // Box visibility is applied now and again 10 ms later. The box becomes visible
                // here, and checkBox3dIsReady then marks it ready if OnBoxInitFinished has already
                // set its tag to 1.
                if (mVideoInfo.isSpilited == 1 && mBox3dTool != null) {
                    mhandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mBox3dTool.setBoxVisibility(box3DVisibility);
                        }
                    }, 10);
                    mBox3dTool.setBoxVisibility(box3DVisibility);
                    mBox3dTool.setVisibility(View.VISIBLE);
                    checkBox3dIsReady();
                }
            }
        }, 800);
    }

    /**
     * Reads the record again from DBHelper instead of using mVideoInfo, so a graphId stored after
     * initView is picked up; onActivityResult calls this after an edit. With no graphId the
     * overlay keeps whatever it already holds. The stored graph width is passed along with the
     * serialized lines.
     */
    private void setDrawGraph() {
        WWVideoInfo videoInfo = DBHelper.getInstance(mContext).getVideoById(mVideoInfo.video_id);
        String graphId = videoInfo.graphId;
        if (!TextUtils.isEmpty(graphId)) {
            WWGraphInfo graphInfo = DBHelper.getInstance(mContext).getGraphDataWithId(graphId);
            mDrawLineView.setDrawGraphStringData(graphInfo.graphData, graphInfo.graphWidth);
        }
    }

    /**
     * Orientation changes are handled in place rather than by recreating the activity: the
     * controls are re-arranged and the overlay is re-fitted after a 500 ms delay.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showVideoPlayUIWithOrientation(newConfig.orientation);
        resetDrawLineViewSize(true);
    }

    /**
     * On tablets the control row is always horizontal. On phones it is vertical in portrait and
     * horizontal in landscape, and any other orientation value leaves it unchanged. An open edit
     * dialog is also told to re-arrange its buttons.
     */
    private void showVideoPlayUIWithOrientation(int _orientation) {
        if (WWUitls.isTablet(mContext))
        {
            LinearLayout buttonctrl = (LinearLayout) findViewById(R.id.mediaController);
            buttonctrl.setOrientation(LinearLayout.HORIZONTAL);
        }
        else
        {
            LinearLayout buttonctrl = (LinearLayout) findViewById(R.id.mediaController);
            if (_orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                buttonctrl.setOrientation(LinearLayout.VERTICAL);
            }
            else if (_orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                buttonctrl.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        if (mEditVideoDialog != null)
        {
            mEditVideoDialog.setBtnShowType();
        }
    }

    /**
     * With _isDelay true it only posts itself with false after 500 ms, so the measurement reads
     * the container size after layout. The overlay is fitted inside the container while keeping
     * mVideoWH. At 0/180, ratio 1.78 in a 1080 x 1920 container: 1.78 > 0.5625, so the overlay is
     * 1080 x 606. At 90/270 the frame stands on its side: in a 1920 x 1080 container, 1.78 >
     * 0.5625, so it is 606 x 1080.
     */
    private void resetDrawLineViewSize(boolean _isDelay) {
        if (_isDelay)
        {
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetDrawLineViewSize(false);
                }
            }, 500);
        }
        else
        {
            RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) mDrawLineView.getLayoutParams();
            LinearLayout SinglePlayerContainer = (LinearLayout) findViewById(R.id.SinglePlayerContainer);
            int windowW = SinglePlayerContainer.getWidth();
            int windowH = SinglePlayerContainer.getHeight();

            if (videoPlayRate == 90 || videoPlayRate == 270)
            {
                if (mVideoWH > (float) windowH / windowW)
                {
                    LayoutParams.width = (int) (windowH / mVideoWH);
                    LayoutParams.height = windowH;
                }
                else
                {
                    LayoutParams.width = windowW;
                    LayoutParams.height = (int) (windowW * mVideoWH);
                }
            }
            else
            {
                if (mVideoWH > (float) windowW / windowH)
                {
                    LayoutParams.width = windowW;
                    LayoutParams.height = (int) (windowW / mVideoWH);
                }
                else
                {
                    LayoutParams.width = (int) (windowH * mVideoWH);
                    LayoutParams.height = windowH;
                }
            }
            mDrawLineView.setLayoutParams(LayoutParams);
            mDrawLineView.onSizeChanged(LayoutParams.width);

            // box3dLayout is assigned only alongside mBox3dTool in initView. The box area is a
            // square one third of the overlay width, e.g. 1080 gives 360 x 360. Visibility is set
            // now and again 10 ms later.
            if (box3dLayout != null)
            {
                RelativeLayout.LayoutParams box3dLayoutParams = (RelativeLayout.LayoutParams) box3dLayout.getLayoutParams();
                box3dLayoutParams.width = LayoutParams.width / 3;
                box3dLayoutParams.height = box3dLayoutParams.width;
                box3dLayout.setLayoutParams(box3dLayoutParams);

                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBox3dTool != null)
                        {
                            mBox3dTool.setBoxVisibility(box3DVisibility);
                        }
                    }
                }, 10);

                mBox3dTool.setBoxVisibility(box3DVisibility);
            }

            // The chart panel is the overlay width divided by 2.4, with the height scaled from
            // that width. For example, 1080 gives a panel 450 wide and 347 tall.
            RelativeLayout.LayoutParams graphViewaLayoutParams = (RelativeLayout.LayoutParams) graphViewLayout.getLayoutParams();
            graphViewaLayoutParams.width = (int) (LayoutParams.width / 2.4);
            graphViewaLayoutParams.height = (int) (graphViewaLayoutParams.width * 0.77260274f);
            graphViewLayout.setLayoutParams(graphViewaLayoutParams);
        }
    }

    // 重新调整DrawLineView的size
    private void changeVideoAngle() {
        // 设置画线角度
        mDrawLineView.onAngleChanged(videoPlayReversal);

        // Same fit as resetDrawLineViewSize, but it runs at once, right after the rotate click has
        // changed videoPlayRate. A move between the 0/180 and 90/270 branches therefore changes
        // the overlay size immediately. The draw view is told the new rotation before it is
        // resized.
        RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) mDrawLineView.getLayoutParams();
        LinearLayout SinglePlayerContainer = (LinearLayout) findViewById(R.id.SinglePlayerContainer);
        int windowW = SinglePlayerContainer.getWidth();
        int windowH = SinglePlayerContainer.getHeight();
        if (videoPlayRate == 90 || videoPlayRate == 270)
        {
            if (mVideoWH > (float) windowH / windowW)
            {
                LayoutParams.width = (int) (windowH / mVideoWH);
                LayoutParams.height = windowH;
            }
            else
            {
                LayoutParams.width = windowW;
                LayoutParams.height = (int) (windowW * mVideoWH);
            }
        }
        else
        {
            if (mVideoWH > (float) windowW / windowH)
            {
                LayoutParams.width = windowW;
                LayoutParams.height = (int) (windowW / mVideoWH);
            }
            else
            {
                LayoutParams.width = (int) (windowH * mVideoWH);
                LayoutParams.height = windowH;
            }
        }

        mDrawLineView.setLayoutParams(LayoutParams);
        mDrawLineView.onSizeChanged(LayoutParams.height);
        // The lines are saved with the new width and rotation, so setDrawGraph later restores them
        // at this size.
        saveNowDrawLineGraphData(LayoutParams.width);

        if (box3dLayout != null)
        {
            RelativeLayout.LayoutParams box3dLayoutParams = (RelativeLayout.LayoutParams) box3dLayout.getLayoutParams();
            box3dLayoutParams.width = LayoutParams.width / 3;
            box3dLayoutParams.height = box3dLayoutParams.width;
            box3dLayout.setLayoutParams(box3dLayoutParams);

        }

        RelativeLayout.LayoutParams graphViewaLayoutParams = (RelativeLayout.LayoutParams) graphViewLayout.getLayoutParams();
        graphViewaLayoutParams.width = (int) (LayoutParams.width / 2.4);
        graphViewaLayoutParams.height = (int) (graphViewaLayoutParams.width * 0.77260274f);
        graphViewLayout.setLayoutParams(graphViewaLayoutParams);

    }

    /**
     * Stores the serialized lines with the overlay width and the current rotation under this video
     * id. The mirror and rotate actions call it so the stored graph follows the view.
     */
    private void saveNowDrawLineGraphData(int _viewWidth) {
        // save the data
        String data = mDrawLineView.getDrawdGraphDataString();
        DBHelper.getInstance(mContext).insertVideoGraph(mVideoInfo.video_id, data, _viewWidth, videoPlayRate);
    }

    /**
     * initCMTData shows this dialog on the main thread, and its worker thread later asks for
     * dismissal. Both steps go through mhandler, so the show runnable is queued ahead of the
     * dismiss runnable. The dialog cannot be cancelled, and its width is 160 scaled pixels.
     */
    private void showMtObtainDialog() {
        mhandler.post(new Runnable() {

            @Override
            public void run() {
                ProgressBar pro = new ProgressBar(PlayOneVideoActivity.this);

                loadingDialog = new Dialog(mContext, R.style.dialog_style);

                loadingDialog.setCancelable(false);
                loadingDialog.setContentView(pro);
                Window window = loadingDialog.getWindow();

                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = ScreenUtil.getScalePxValue(160);
                window.setAttributes(attributes);

                loadingDialog.show();
            }
        });
    }

    /**
     * The null and isShowing checks make a second dismissal, or one that arrives after the dialog
     * is gone, do nothing. The field is cleared so the next show creates a new dialog.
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

    /**
     * Loads the video record, creates the box when the video has motion data, finds the views, and
     * then runs three steps in order. The fragment list must exist before the first fragment is
     * attached, and the attach comes before the worker thread starts opening files.
     */
    @Override
    protected void initView() {
        mContext = this;
        mNextId = 0;
        String videoId = getIntent().getStringExtra("video_id");
        mVideoInfo = DBHelper.getInstance(mContext).getVideoById(videoId);
        mVideoInfo.setTestSwingDatas();
        videoPlayRate = mVideoInfo.playRate;
        videoPlayReversal = mVideoInfo.playReversal;
        // The float casts keep the fraction; integer division would give 1 for a 1920 x 1080
        // video.
        mVideoWH = (float) mVideoInfo.video_width / (float) mVideoInfo.video_height;

        mDrawLineView = (DrawLineView) findViewById(R.id.draw_line_view);
        // The box is created only for split videos with a non-empty bvhPath. Otherwise mBox3dTool
        // stays null, and every box step elsewhere is skipped through its null checks.
        if (mVideoInfo.isSpilited == 1 && !TextUtils.isEmpty(mVideoInfo.bvhPath)) {
            box3DVisibility = true;
            nowTrackerIndex = mVideoInfo.boxType;
            // Index 0 keeps a white box type but hides it, so choosing a colour later only needs
            // visibility turned on. An index outside 0 to 3 leaves boxType unset.
            switch (nowTrackerIndex) {
                case 0:
                    box3DVisibility = false;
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

                default:
                    break;
            }

            box3dLayout = (RelativeLayout) findViewById(R.id.box3d_layout);
            mBox3dTool = new Box3DTool(mContext);
            // Tag 0 means the box has not finished initialising; OnBoxInitFinished sets 1 and
            // checkBox3dIsReady reads it.
            mBox3dTool.setTag(0);
            box3dLayout.addView(mBox3dTool, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Hidden until the delayed block in onCreate makes it visible; checkBox3dIsReady also
            // requires it to be visible.
            mBox3dTool.setVisibility(View.GONE);
            mDrawLineView.setSubject_area(mVideoInfo.subject_area);

        }

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mEditImageView = (RelativeLayout) findViewById(R.id.eidtRelativeLayout);
        mOperateRelativeLayout = (RelativeLayout) findViewById(R.id.operateRelativeLayout);

        playImageView = (ImageView) findViewById(R.id.playImageView);
        startAndPauseImage = (RelativeLayout) findViewById(R.id.controller_startAndPause_ImageView);
        toPrvePointImage = (RelativeLayout) findViewById(R.id.controller_to_start_ImageView);
        toNextPointImage = (RelativeLayout) findViewById(R.id.controller_to_end_ImageView);
        speedTextView = (RelativeLayout) findViewById(R.id.controller_rate_ImageView);
        toPrveFrameImage = (RelativeLayout) findViewById(R.id.controller_last_image);
        toNextFrameImage = (RelativeLayout) findViewById(R.id.controller_next_image);

        timeUsText = (TextView) findViewById(R.id.timeTextView);
        videoSeekBar = (WWPlayControllerView) findViewById(R.id.seekBar);
        graphViewLayout = findViewById(R.id.mt_graph_layout);
        rotationSpeedTextView = (MtSpeedTextView) findViewById(R.id.rotationSpeedView);
        graphView = (GraphView) findViewById(R.id.graph_view);

        chartAdaptor = new RotationSpeedChartAdaptor(true);
        graphView.setGraphAdaptor(chartAdaptor);

        // The "key_playlist" extra decides how many fragments exist and which kind each one is; an
        // empty path makes a BVH-only player.
        mVideoPathsArrayList = getIntent().getExtras().getStringArrayList("key_playlist");
        makePlayerFragmentList();
        initSinglePlayerView();
        initPlayerFragments();
    }

    /**
     * Registers the on-screen buttons so onClick handles them, and forwards seek-bar touches to
     * the first fragment.
     */
    @Override
    protected void initListener() {

        addListener(mBackRelativeLayout);
        addListener(mOperateRelativeLayout);
        addListener(mEditImageView);
        addListener(playImageView);
        addListener(toPrvePointImage);
        addListener(toPrveFrameImage);
        addListener(startAndPauseImage);
        addListener(toNextFrameImage);
        addListener(toNextPointImage);
        addListener(speedTextView);
        videoSeekBar.setOnSeekBarChangeListener(new WWPlayControllerView.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(WWPlayControllerView controllerView) {
                mPlayerFirstFragmentList.get(0).onSeekBarStartTouch(controllerView);
            }

            @Override
            public void onProgressChanged(WWPlayControllerView controllerView, int aProgress,
                                          boolean aFromUser) {
                mPlayerFirstFragmentList.get(0).onSeekBarProgressChanged(controllerView, aProgress,
                        aFromUser);
                // Only drags by the user update the box and the chart here. During playback,
                // onPlayProgressChanged already does this, so doing it again here would repeat the
                // work.
                if (aFromUser) {
                    showVideoRotateInfos();
                    updateMtGraphTimeline(aProgress);
                }
            }

            @Override
            public void onStopTrackingTouch(WWPlayControllerView controllerView) {
                mPlayerFirstFragmentList.get(0).onSeekBarStopTouch(controllerView);

            }
        });

        if (mBox3dTool != null) {
            // Only a split video with motion data has a box, so only then is the listener
            // installed.
            mBox3dTool.SetOnBox3DToolListener(new Box3DTool.OnBox3DToolListener() {

                @Override
                public void OnBoxInitFinished() {
                    if (mVideoInfo.isSpilited == 1 && mBox3dTool != null) {
                        mBox3dTool.ChangeBoxType(boxType);
                        mDrawLineView.changeVideoAngle3DColor(boxType);
                        mBox3dTool.setTag(1);
                        checkBox3dIsReady();
                        setBoxViewType(mBox3dTool, mVideoInfo);
                    }
                }

                @Override
                public void OnBoxImageFinished() {
                    if (mEditVideoAndOutputWithGl != null) {
                        Bitmap bm = mBox3dTool.GetBoxImage();
                        Matrix matrix = new Matrix();
                        matrix.setScale(box3Dsclae, box3Dsclae);
                        if (bm != null) {
                            Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                                    bm.getHeight(), matrix, true);
                            int x = editBitmapWidth
                                    - ScreenUtil
                                    .getScalePxValue((int) (10 * box3Dsclae))
                                    - bitmap.getWidth();
                            int y = ScreenUtil.getScalePxValue((int) (10 * box3Dsclae));

                            mEditVideoAndOutputWithGl.set3DImageInfo(bitmap, x, y);
                            bm.recycle();
                        }
                    }
                }
            });
        }

    }

    /**
     * A front view always uses FRONTDIR. Otherwise subject areas 2 and 3 choose the left or right
     * view, swapped when mirrored: area 2 gives LEFTDIR normally and RIGHTDIR when
     * videoPlayReversal is 1. Any other area leaves the view type unchanged.
     */
    private void setBoxViewType(Box3DTool mBox3dTool, WWVideoInfo mVideoInfo) {
        if (mVideoInfo.isBefore) {
            mBox3dTool.SetViewType(Box3DTool.ViewType.FRONTDIR);
        } else {
            if (videoPlayReversal == 1) {
                if (mVideoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_2) {
                    mBox3dTool.SetViewType(Box3DTool.ViewType.RIGHTDIR);
                }
                if (mVideoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_3) {
                    mBox3dTool.SetViewType(Box3DTool.ViewType.LEFTDIR);
                }

            } else {
                if (mVideoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_2) {
                    mBox3dTool.SetViewType(Box3DTool.ViewType.LEFTDIR);
                }
                if (mVideoInfo.subject_area == DefaultValues.VIDEO_SUBJECT_AREA_VALUE_3) {
                    mBox3dTool.SetViewType(Box3DTool.ViewType.RIGHTDIR);
                }
            }
        }
    }

    /**
     * For split videos, a chart result cached in the database is used directly. Without one, it is
     * computed from the BVH data on a worker thread, stored through insertMtGraph and shown
     * through mhandler. A null result only dismisses the loading dialog, so the chart stays empty.
     */
    private void initCMTData() {

        if (mVideoInfo.isSpilited == 1) {

            final GolfResult result = DBHelper.getInstance(this).queryMtGraphResult(mVideoInfo.video_id);
            if (result != null) {
                updateMtGraphView(result);
            }else {
                showMtObtainDialog();
                new Thread() {
                    public void run() {
                        final GolfResult mGraph = WWVideoUtils.initBvhFileByGolfResult(PlayOneVideoActivity.this, mVideoInfo);
                        // 将视频的每信息保存到数据库中
                        if (mGraph != null) {
                            DBHelper.getInstance(PlayOneVideoActivity.this).insertMtGraph(Arrays.asList(mGraph));
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateMtGraphView(mGraph);
                                }
                            });
                        }

                        dismissMtObtainDialog();
                    }
                }.start();
            }
        }
    }

    /**
     * 更新旋转速度图表
     */
    private void updateMtGraphView(GolfResult result) {
        rotationSpeedTextView.updateRotationSpeed(0);
        chartAdaptor.setYDataArray(result != null ? result.rotationSpeedData : null);
    }

    /**
     * 更新旋转速度图表的时间线
     */
    private void updateMtGraphTimeline(long progress) {
        if (mVideoInfo.isSpilited == 1) {
            chartAdaptor.setTimelineUs((int) ((progress - mVideoInfo.splitTimeUs1) / 1000));
            rotationSpeedTextView.updateRotationSpeed(progress > mVideoInfo.splitTimeUs1 ? chartAdaptor.getYDataWithTime((int) ((progress - mVideoInfo.splitTimeUs1) / 5000)) : 0);
        }
    }

    /**
     * The guide dialog appears only while singleVideoPagerDialgShowed returns false.
     */
    @Override
    protected void initData() {
        if (SharedPreferencesUtil.singleVideoPagerDialgShowed(mContext) == false) {
            // 显示引导页面
            showGuideDialog();
        }
    }

    /**
     * Checks 200 ms after each call. It has two callers: the delayed block in onCreate, which
     * makes the box visible, and OnBoxInitFinished, which sets tag 1. Whichever runs second finds
     * both conditions true. If the box is still hidden or its tag is 0, nothing changes.
     */
    private void checkBox3dIsReady() {

        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mBox3dTool != null) {
                    if (mBox3dTool.getVisibility() == View.VISIBLE
                            && (Integer) mBox3dTool.getTag() == 1) {
                        isBox3dToolInited = true;
                    }
                }

            }
        }, 200);
    }

    /**
     * Renders the box pose for an export frame. The video time is mapped to BVH time, and the root
     * rotation is converted from degrees to radians. When mirrored, ry and rz are negated, and x
     * too for front views. The != 0 tests keep zero as positive zero. The image is then taken in
     * OnBoxImageFinished.
     */
    private void getBox3dImage(long timeUs) {
        if (mBvhDecoder != null) {
            BvhFrame bvhFrame = mBvhDecoder.getBvhFrame(bvhTimeUsCheck(timeUs));
            if (bvhFrame != null) {
                MotionData f = bvhFrame.getRootMotion();
                float rx = (float) Math.toRadians(f.getRotationX());
                float ry = (float) Math.toRadians(f.getRotationY());
                float rz = (float) Math.toRadians(f.getRotationZ());
                float x = (float) f.getPositionX();
                float y = (float) f.getPositionY();
                float z = (float) f.getPositionZ();
                if (videoPlayReversal == 1) {

                    if (mVideoInfo.isBefore) {
                        if (ry != 0)
                            ry = -ry;
                        if (rz != 0)
                            rz = -rz;
                        if (x != 0)
                            x = -x;
                    } else {
                        if (ry != 0)
                            ry = -ry;
                        if (rz != 0)
                            rz = -rz;

                    }
                }
                mBox3dTool.GetBoxImage(rx, ry, rz, x, y, z);
            }

        }
    }

    /**
     * Turns the root rotation into a Rodrigues angle and has the overlay draw its lines with that
     * 3D angle. Returns null when there is no decoder or no frame for the mapped time.
     */
    private Bitmap getLineImage(long timeUs) {
        if (mBvhDecoder != null) {
            BvhFrame bvhFrame = mBvhDecoder.getBvhFrame(bvhTimeUsCheck(timeUs));
            if (bvhFrame != null) {
                MotionData f = bvhFrame.getRootMotion();
                Angle3DUtil.Angle3D result = angle3DUtil
                        .transToRodrigues(f.getRotationX(), f.getRotationY(), f.getRotationZ());
                return mDrawLineView.getDrawBitmap3DBox(result);
            }

        }
        return null;
    }

    /**
     * Chooses the 3D-angle line bitmap when the box is ready and shown, and the plain drawn lines
     * otherwise. The bitmap is scaled to the video's pixel width. At 0/180 the scale uses the
     * bitmap width and at 90/270 the height, since the overlay stands on its side; a 960-wide
     * bitmap for a 1920 video gives 2.0. Returns null when there is no bitmap.
     */
    private Bitmap getLogoImage(long timeUs) {
        Bitmap bitmap = null;
        if (mVideoInfo.isSpilited == 1 && isBox3dToolInited && box3DVisibility) {
            bitmap = getLineImage(timeUs);
        } else {
            // 获取绘画的线条
            bitmap = mDrawLineView.getDrawBitmap();
        }

        Bitmap createBitmap = null;
        if (bitmap != null) {
            // 创建矩阵
            Matrix matrix = new Matrix();
            if (videoPlayRate == 0 || videoPlayRate == 180) {
                box3Dsclae = (float) mVideoInfo.video_width / bitmap.getWidth();
            } else {
                box3Dsclae = (float) mVideoInfo.video_width / bitmap.getHeight();
            }
            matrix.setScale(box3Dsclae, box3Dsclae);
            createBitmap = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The unscaled source is recycled once the scaled copy exists, and the copy's width is
            // kept for placing the box image.
            bitmap.recycle();
            editBitmapWidth = createBitmap.getWidth();
        }
        return createBitmap;

    }

    // 显示 编辑视频 dialog
    private void showClipVideoDialog() {
        if (mEditVideoDialog != null) {
            if (mEditVideoDialog.isShowing()) {
                mEditVideoDialog.dismiss();
            }
            mEditVideoDialog = null;
        }

        mEditVideoDialog = new WWEditVideoDialog(mContext);
        mEditVideoDialog.setListener(this);
        mEditVideoDialog.show();
    }

    @Override
    public void onClipVideo() {
        addLogoWithVideo();
    }

    // 转换视频
    private void addLogoWithVideo() {

        // 获取视频文件源文件路径
        String src_video_file_path = mVideoInfo.video_path;
        EditVideoAndOutputWithGL.ROTATE videoRoateType = EditVideoAndOutputWithGL.ROTATE.r0;
        EditVideoAndOutputWithGL.VIDEO_ROTATION videoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_0;
        int playRate = videoPlayRate;
        if (WWUitls.deviceRoomIs4X() && mVideoInfo.video_rotation != 0)
        {
            if (mVideoInfo.video_rotation == 90)
            {
                playRate = videoPlayRate - 270;
            }
            else if (mVideoInfo.video_rotation == 180)
            {
                playRate = videoPlayRate - 180;
            }
            else if (mVideoInfo.video_rotation == 270)
            {
                playRate = videoPlayRate - 90;
            }
        }

        // The inputs run from 0 to 270 and the subtraction is at most 270, so a single +360 brings
        // every result into 0 to 270. A value outside the four cases leaves r0.
        if (playRate < 0)
            playRate = 360 + playRate;
        switch (playRate) {
            case 0:
                videoRoateType = EditVideoAndOutputWithGL.ROTATE.r0;
                break;
            case 90:
                videoRoateType = EditVideoAndOutputWithGL.ROTATE.r90;
                break;
            case 180:
                videoRoateType = EditVideoAndOutputWithGL.ROTATE.r180;
                break;
            case 270:
                videoRoateType = EditVideoAndOutputWithGL.ROTATE.r270;
                break;
        }
        switch (videoPlayRate) {
            case 0:
                videoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_0;
                break;
            case 90:
                videoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_90;
                break;
            case 180:
                videoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_180;
                break;
            case 270:
                videoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_270;
                break;
        }
        // The encoder gets the source file, a temporary output path and the final path built from
        // the video name.
        String mp4OutputPath_Rlt = WWVideoUtils.getTempVideoFilePath();
        final String videoPathNew = WWVideoUtils.getNewVideoFilePath(mVideoInfo.video_name, 1);
        mEditVideoAndOutputWithGl = new EditVideoAndOutputWithGL(src_video_file_path,
                mp4OutputPath_Rlt, videoPathNew, 0, 0);
        mEditVideoAndOutputWithGl.setRotate(videoRoateType);
        mEditVideoAndOutputWithGl.setmVideoRotation(videoRotation);

        mEditVideoAndOutputWithGl.setIsMirror(videoPlayReversal == 1);
        // The callbacks make their UI changes through mhandler; the overlay bitmaps they request
        // come from this activity's views.
        mEditVideoAndOutputWithGl.setOnEncodeListener(new OnEncodeListener() {
            // 开始编辑
            @Override
            public void onStart() {
                // The first overlay is taken at time 0. The screen orientation is locked to the
                // current one until onEnd restores sensor orientation, so the overlay size used by
                // getLogoImage stays fixed.
                isClipVideo = true;
                mEditVideoAndOutputWithGl.setLogoImageInfo(getLogoImage(0));
                if (mVideoInfo.isSpilited == 1 && mBox3dTool != null && isBox3dToolInited && box3DVisibility) {
                    getBox3dImage(0);
                }

                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }


            // 正在编辑
            @Override
            public void onDoing(int process, int totalFrame, int frameRate, EditVideoAndOutputWithGL mp4Concatenation) {
                // In box mode the frame fraction is mapped onto the seek bar's microsecond range,
                // and both box and lines are rendered for that time. For example, frame 150 of 300
                // with a max of 3,000,000 gives 1,500,000 µs. Otherwise the overlay from onStart
                // is used for the whole export.
                if (mVideoInfo.isSpilited == 1 && mBox3dTool != null && isBox3dToolInited && box3DVisibility) {

                    float index = (float) process / (float) totalFrame;
                    long timeUs = (long) (videoSeekBar.getMax() * index);
                    getBox3dImage(timeUs);
                    mEditVideoAndOutputWithGl.setLogoImageInfo(getLogoImage(timeUs));

                }

                if (mEditVideoDialog != null) {
                    // Percentage of frames done, e.g. 150 of 300 gives 50; the dialog title
                    // switches once the percentage is above 0.
                    final int result = (int) (((float) process / (float) totalFrame) * 100);
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mEditVideoDialog.updateProgress(result);
                            mEditVideoDialog.setProgressText(" " + result + "%");
                            if (result > 0) {
                                mEditVideoDialog.setTitleText(getResources().getString(R.string.add_text_2));
                            } else if (result == 100) {
                                mEditVideoDialog.setTitleText(getResources().getString(R.string.add_text_3));
                            }
                        }
                    });
                }
            }

            // 编辑成功
            @Override
            public void onFinish() {
                // 成功后图片设置成100%，文字也相应改变
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditVideoDialog.updateProgress(100);
                        mEditVideoDialog.setProgressText(" 100%");
                        mEditVideoDialog.setTitleText(getResources().getString(R.string.add_text_3));
                    }
                });

            }

            // 编辑失败
            @Override
            public void onFailure() {
                // Clears the export flag so another export can start, closes the dialog and shows
                // the failure toast.
                isClipVideo = false;
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditVideoDialog.dismiss();
                        mEditVideoDialog = null;
                        ToastUtil.showToast(mContext,
                                getResources().getString(R.string.add_text_4));
                    }
                });
            }

            @Override
            public void onEnd() {
                // Restores sensor orientation, closes the dialog 800 ms later, and adds the new
                // file to the database only if its metadata can be read. Clearing the encoder
                // field stops OnBoxImageFinished from feeding it.
                isClipVideo = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // 隐藏编辑视频 dialog
                mhandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEditVideoDialog.dismiss();
                        mEditVideoDialog = null;
                    }
                }, 800);
                WWVideoInfo wwVideoInfo = WWVideoUtils.checkVideoMetadata(mContext, videoPathNew);
                // insert new video info
                if (wwVideoInfo != null) {
                    List<WWVideoInfo> videoList = new ArrayList<WWVideoInfo>();
                    videoList.add(wwVideoInfo);
                    DBHelper.getInstance(mContext).insertVideoInfos(videoList);
                }
                mEditVideoAndOutputWithGl = null;
            }

            @Override
            public void onPrepared(int width, int height) {
            }
        });
        mEditVideoAndOutputWithGl.start();
    }

    // 切换3D追踪框的显示类型
    private void showTrackerSetViews(int _currentIndex) {
        nowTrackerIndex = _currentIndex;

        View viewLine_1 = mOperateDialog.findViewById(R.id.tracker_set_flag_img_1);
        View viewLine_2 = mOperateDialog.findViewById(R.id.tracker_set_flag_img_2);
        View viewLine_3 = mOperateDialog.findViewById(R.id.tracker_set_flag_img_3);
        View viewHide = mOperateDialog.findViewById(R.id.tracker_set_flag_img_4);
        viewLine_1.setVisibility(nowTrackerIndex == 1 ? View.VISIBLE : View.GONE);
        viewLine_2.setVisibility(nowTrackerIndex == 2 ? View.VISIBLE : View.GONE);
        viewLine_3.setVisibility(nowTrackerIndex == 3 ? View.VISIBLE : View.GONE);
        viewHide.setVisibility(nowTrackerIndex == 0 ? View.VISIBLE : View.GONE);

        // The application's default analytics tracker; each choice sends one event with value 1.
        Tracker tracker = ((WWCasioApplication)getApplication()).getDefaultTacker();

        switch (nowTrackerIndex) {
            case 0:

                box3DVisibility = false;
                boxType = Box3DTool.BoxType.WHITEBOX;

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("アニメーション表示のセットアップ")
                        .setAction("非表示")
                        .setValue(1)
                        .build());
                break;
            case 1:// 白色

                box3DVisibility = true;
                boxType = Box3DTool.BoxType.WHITEBOX;

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("アニメーション表示のセットアップ")
                        .setAction("ホワイト")
                        .setValue(1)
                        .build());
                break;
            case 2:// 黑色

                box3DVisibility = true;
                boxType = Box3DTool.BoxType.BLACKBOX;

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("アニメーション表示のセットアップ")
                        .setAction("ブラック")
                        .setValue(1)
                        .build());
                break;
            case 3:// 彩色

                box3DVisibility = true;
                boxType = Box3DTool.BoxType.COLORBOX;

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("アニメーション表示のセットアップ")
                        .setAction("イエロー")
                        .setValue(1)
                        .build());
                break;

            default:
                break;
        }
        // Hiding the box also clears the overlay's 3D angle. Visibility is applied now and again
        // 50 ms later, as in the other places that show the box.
        if (mBox3dTool != null && isBox3dToolInited) {
            if (box3DVisibility) {
                mBox3dTool.ChangeBoxType(boxType);
                mDrawLineView.changeVideoAngle3DColor(boxType);
            } else {
                mDrawLineView.clearVideoAngle3D();
            }
            mBox3dTool.setBoxVisibility(box3DVisibility);
            mhandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBox3dTool.setBoxVisibility(box3DVisibility);
                }
            }, 50);
        }

        findViewById(R.id.mt_graph_layout).setVisibility(box3DVisibility ? View.VISIBLE : View.GONE);

        DBHelper.getInstance(mContext).updateVideoplayBox3DType(mVideoInfo.video_id,
                nowTrackerIndex);
    }

    /**
     * Closes the screen when the video file no longer exists, except for records of type
     * SOURCE_TYPE_ONLY_MT. A ready box has its visibility applied again, now and after 50 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoInfo.getSourceType() != WWVideoInfo.SOURCE_TYPE_ONLY_MT) {
            if (WWUitls.isFileExist(mVideoInfo.video_path) == false) {
                finish();
            }
        }

        if (mBox3dTool != null && isBox3dToolInited) {
            mBox3dTool.setBoxVisibility(box3DVisibility);
            mhandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBox3dTool.setBoxVisibility(box3DVisibility);
                }
            }, 50);
        }


    }

    /**
     * One dispatcher for every registered view, including views inside the operate and info
     * dialogs, since those are also passed to addListener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.backRelativeLayout://返回
                finish();
                break;
            case R.id.operateRelativeLayout://操作窗口
                showOperateDialog();
                break;
            case R.id.playImageView://点击播放按钮（播放操作）
                mPlayerFirstFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PAUSE);
                mPlayerFirstFragmentList.get(0).startAndPauseVideo();
                break;

            // Pauses playback and opens the draw-line editor at the current time. onActivityResult
            // looks for result code 1001 to restore that time and reload the lines.
            case R.id.eidtRelativeLayout://编辑（跳转到画线界面）
                mPlayerFirstFragmentList.get(0).pausePlayVido();
                mIntent = new Intent(mContext, DrawLineOneVideoActivity.class);
                ArrayList<String> playList = new ArrayList<>();
                Bundle bundle = new Bundle();
                playList.add(mVideoPath);
                bundle.putStringArrayList("key_playlist", playList);
                mIntent.putExtras(bundle);
                mIntent.putExtra("video_id", mVideoInfo.video_id);
                mIntent.putExtra("playing_t", mPlayerFirstFragmentList.get(0)
                        .getPresentationTimeUs());
                startActivityForResult(mIntent, 1001);
                break;
            case R.id.closeVideoInfoRelativeLayout:
                if (mVideoInfoDialog != null && mVideoInfoDialog.isShowing()) {
                    mVideoInfoDialog.dismiss();
                }
                break;
            case R.id.tracker_set_itme_4://关闭
                showTrackerSetViews(0);
                break;
            case R.id.tracker_set_itme_1://白色
                showTrackerSetViews(1);
                break;
            case R.id.tracker_set_itme_2://黑色
                showTrackerSetViews(2);
                break;
            case R.id.tracker_set_itme_3://彩色
                showTrackerSetViews(3);
                break;
            case R.id.mt_graph_view_LinearLayout://查看MT图表
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                Intent mtIntent = new Intent(this, MtAllInfoViewActivity.class);
                mtIntent.putExtra("key_value_1", mVideoInfo.video_id);
                startActivity(mtIntent);
                break;
            case R.id.point_change_LinearLayout://转点
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                // Only split videos have points to adjust. On return, onActivityResult reloads the
                // record and refreshes the seek-bar markers.
                if (mVideoInfo.isSpilited == 1) {
                    Intent splitIntent = new Intent(mContext, PlayOneVideoSplitedActivity.class);
                    Bundle pbundle = new Bundle();
                    ArrayList<String> pplayList = new ArrayList<>();
                    pplayList.add(mVideoInfo.video_path);
                    pbundle.putStringArrayList("key_playlist", pplayList);
                    splitIntent.putExtras(pbundle);
                    splitIntent.putExtra("video_id", mVideoInfo.video_id);

                    startActivityForResult(splitIntent, PlayOneVideoSplitedActivity.ACTION_VIDEO_POINT_CHANGE);

                    Tracker tracker = ((WWCasioApplication)getApplication()).getDefaultTacker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("画面表示")
                            .setAction("ポイントを調整する")
                            .setValue(1)
                            .build());
                }
                break;
            // For split videos, the dialog swaps its main list for the colour choices without
            // closing; otherwise it just closes.
            case R.id.traker_set_LinearLayout:
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    if (mVideoInfo.isSpilited == 1) {
                        mOperateDialog.findViewById(R.id.layout_1).setVisibility(View.GONE);
                        mOperateDialog.findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
                    } else {
                        mOperateDialog.dismiss();
                    }
                }
                break;
            // Opens the cut screen with request code 1007. A "cut_changed" result closes this
            // screen.
            case R.id.move_cut_LinearLayout://切割，转到CutVideoActivity编辑页面
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }

                mIntent = new Intent(mContext, CutVideoActivity.class);
                ArrayList<String> cutList = new ArrayList<>();
                Bundle data = new Bundle();
                cutList.add(mVideoPath);
                data.putString("key_videopath", mVideoPathsArrayList.get(0));
                data.putStringArrayList("key_playlist", cutList);
                mIntent.putExtra("video_id", mVideoInfo.video_id);
                mIntent.putExtras(data);
                startActivityForResult(mIntent, 1007);
                break;
            case R.id.move_combine_LinearLayout:// 线条移行合成
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                // Ignored while an export is already running.
                if (!isClipVideo) {
                    showClipVideoDialog();
                }
                break;
            // Flips mirroring between 0 and 1, tells the player and the overlay, stores the flag
            // and saves the lines. The dialog stays open, so the button can be pressed again.
            case R.id.move_reflect_LinearLayout:// 视频镜像，保存视频属性到数据库，同时该数据作为绘画画布

                if (videoPlayReversal == 0) {
                    videoPlayReversal = 1;
                } else {
                    videoPlayReversal = 0;
                }

                mPlayerFirstFragmentList.get(0).reflectVideo();
                mDrawLineView.onReversalChanged();

                DBHelper.getInstance(mContext).updateVideoplayReversal(mVideoInfo.video_id,
                        videoPlayReversal);


                // 保存当前线条数据
                saveNowDrawLineGraphData(mDrawLineView.getGraphWidth());
                break;
            // Cycles 0, 90, 180, 270 and back to 0 degrees, with the matching angle in radians for
            // the player. The player turns first, then changeVideoAngle refits and saves using the
            // new videoPlayRate. A stored value outside the four leaves the rate unchanged and
            // passes an angle of 0.
            case R.id.move_revolution_LinearLayout:// 旋转,保存视频旋转角度到数据库,同时该数据作为绘画画布
                float rotateAngle = 0f;
                if (videoPlayRate == 0) {
                    videoPlayRate = 90;
                    rotateAngle = (float) (Math.PI / 2.0);
                } else if (videoPlayRate == 90) {
                    videoPlayRate = 180;
                    rotateAngle = (float) (Math.PI);
                } else if (videoPlayRate == 180) {
                    videoPlayRate = 270;
                    rotateAngle = (float) (Math.PI / 2.0 * 3);
                } else if (videoPlayRate == 270) {
                    videoPlayRate = 0;
                    rotateAngle = 0;
                }
                mPlayerFirstFragmentList.get(0).setRotateAngle(rotateAngle);

                changeVideoAngle();
                DBHelper.getInstance(mContext).updateVideoPlayRate(mVideoInfo.video_id,
                        videoPlayRate);
                break;
            case R.id.move_movtx_LinearLayout:// 视频Mot信息
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    mOperateDialog.dismiss();
                }
                showVideoInfoDialog();
                break;

            //编辑动画中 快进/后退
            case R.id.controller_to_start_ImageView:
                toPervOrNextPointFrame(1);
                break;
            case R.id.controller_last_image:
                mPlayerFirstFragmentList.get(0).toPrecOrNextFrame(1);
                break;
            case R.id.controller_startAndPause_ImageView:
                mPlayerFirstFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PLAY);
                mPlayerFirstFragmentList.get(0).startAndPauseVideo();
                break;
            case R.id.controller_next_image:
                mPlayerFirstFragmentList.get(0).toPrecOrNextFrame(2);
                break;
            case R.id.controller_to_end_ImageView:
                toPervOrNextPointFrame(2);
                break;
            // Steps the player to its next rate; the label shows that rate followed by "x".
            case R.id.controller_rate_ImageView:
                mPlayerFirstFragmentList.get(0).setPlayerRate();
                ((TextView) speedTextView.getChildAt(0))
                        .setText(mPlayerFirstFragmentList.get(0).getPlayerRate() + "x");
                break;
        }
    }

    /**
     * For split videos, jumps to the nearest split point before or after the current time. With
     * points at 1.0, 1.5, 2.0, 2.5 and 3.0 s and a position of 1.7 s, previous gives 1.5 and next
     * gives 2.0. Before the first point, previous gives 0; after the last, next gives totalTimeUs.
     * Unsplit videos jump to the start or end.
     */
    private void toPervOrNextPointFrame(int nowStatus) {
        SimplePlayerFragment playerFragment = mPlayerFirstFragmentList.get(0);

        if (mVideoInfo.isSpilited == 1) {
            long main = playerFragment.getPresentationTimeUs();

            long[] ponintBuffers = new long[]{mVideoInfo.splitTimeUs1,
                    mVideoInfo.splitTimeUs2,
                    mVideoInfo.splitTimeUs3,
                    mVideoInfo.splitTimeUs4,
                    mVideoInfo.splitTimeUs5};

            // A position within VIDEO_SPLIITE_ERROR_CORRECTING of a point counts as exactly on it.
            // So a player that lands slightly past 2.0 s after a jump goes back to 1.5 s on
            // previous, instead of returning to 2.0 s again.
            for (long toCmpLong : ponintBuffers) {
                if (Math.abs(main - toCmpLong) <= DefaultValues.VIDEO_SPLIITE_ERROR_CORRECTING) {
                    main = toCmpLong;
                }
            }

            long frameUs = 0;

            if (nowStatus == 1) {
                frameUs = 0;
                // Scans from the last point back and takes the first one below the current time;
                // the forward scan below takes the first one above it. Both assume the points are
                // in ascending order.
                for (int i = ponintBuffers.length - 1; i > -1; i--) {
                    if (ponintBuffers[i] < main) {
                        frameUs = ponintBuffers[i];
                        break;
                    }
                }
            } else {
                frameUs = mVideoInfo.totalTimeUs;
                for (int i = 0; i < ponintBuffers.length; i++) {
                    if (ponintBuffers[i] > main) {
                        frameUs = ponintBuffers[i];
                        break;
                    }
                }
            }

            playerFragment.setPlayingTimes(frameUs);
        } else {
            if (nowStatus == 1) {
                playerFragment.toVideoStart();
            } else {
                playerFragment.toVideoEnd();
            }
        }

    }


    /**
     * Updates the live box and the overlay's 3D angle for the current playback time, using the
     * same mirroring as getBox3dImage. It is skipped during export, where the encoder callbacks
     * drive the box. If the box is hidden, not ready or has no decoder, the overlay angle is
     * cleared.
     */
    private void showVideoRotateInfos() {
        if (!isClipVideo) {
            if (mVideoInfo.isSpilited == 1 && mBox3dTool != null) {
                if (isBox3dToolInited && mBvhDecoder != null && box3DVisibility) {

                    BvhFrame bvhFrame = mBvhDecoder.getBvhFrame(bvhTimeUsCheck());
                    if (bvhFrame != null) {
                        MotionData f = bvhFrame.getRootMotion();
                        float rx = (float) Math.toRadians(f.getRotationX());
                        float ry = (float) Math.toRadians(f.getRotationY());
                        float rz = (float) Math.toRadians(f.getRotationZ());
                        float x = (float) f.getPositionX();
                        float y = (float) f.getPositionY();
                        float z = (float) f.getPositionZ();
                        if (videoPlayReversal == 1) {

                            if (mVideoInfo.isBefore) {
                                if (ry != 0)
                                    ry = -ry;
                                if (rz != 0)
                                    rz = -rz;
                                if (x != 0)
                                    x = -x;
                            } else {
                                if (ry != 0)
                                    ry = -ry;
                                if (rz != 0)
                                    rz = -rz;

                            }
                        }
                        mBox3dTool.EulerRotationWithTranslation(rx, ry, rz, x, y, z);

                        Angle3DUtil.Angle3D result = angle3DUtil
                                .transToRodrigues(f.getRotationX(), f.getRotationY(),
                                        f.getRotationZ());
                        mDrawLineView.setVidoeAgnle3D(result);
                    }
                } else {
                    mDrawLineView.clearVideoAngle3D();
                }
            }
        }
    }

    /**
     * Maps a video time to a BVH time. The BVH duration is frameCount x frameTime in seconds x
     * 1,000,000, e.g. 600 frames x 0.005 s gives 3,000,000 µs. Without a decoder the duration
     * passed is 0. WWVideoUtils applies both offsets and the duration.
     */
    private long bvhTimeUsCheck(long nowTimeUs) {
        long timeUs = nowTimeUs;
        long timeOffsetVideo = mVideoInfo.videoOffsetTimeUs;
        long bvhDurationUs = 0;
        long timeOffsetBvh = mVideoInfo.bvhOffsetTimeUs;
        if (mBvhDecoder != null) {
            bvhDurationUs = (long) (mBvhDecoder.getFrameCount() * mBvhDecoder.getFrameTime() * 1000.f * 1000.f);
        }
        return WWVideoUtils.calculateBvhFrameTimeUs(timeUs, timeOffsetVideo, bvhDurationUs,
                timeOffsetBvh);
    }

    /**
     * Uses the time manager's position for the first player; before initTimeManager has run, time
     * 0 is mapped.
     */
    private long bvhTimeUsCheck() {
        long timeUs = 0;
        if (mTimeManager != null) {
            timeUs = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerFirstFragmentList.get(0)
                    .getPlayerId());
        }
        return bvhTimeUsCheck(timeUs);
    }

    /**
     * Branches on resultCode, not requestCode: 1001 comes back from the draw-line editor, 1007
     * from the cut screen, and ACTION_VIDEO_POINT_CHANGE from the point screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            mPlayerFirstFragmentList.get(0).setPlayingTimes(
                    data.getLongExtra("playing_t", 0l));
            if (data != null && data.getBooleanExtra("edited", false)) {
                setDrawGraph();
            }

        }
        if (resultCode == 1007 && data != null
                && data.getBooleanExtra("cut_changed", false)) {
            finish();
        }

        if (resultCode == PlayOneVideoSplitedActivity.ACTION_VIDEO_POINT_CHANGE)
        {
            // The record is reloaded so that the split times changed on the point screen reach the
            // seek bar, the chart timeline and point jumping.
            mVideoInfo = DBHelper.getInstance(mContext).getVideoById(mVideoInfo.video_id);
            if (mVideoInfo.isSpilited==1)
            {
                // 视频分点
                long[] ponintBuffers = new long[]{mVideoInfo.splitTimeUs1,
                        mVideoInfo.splitTimeUs2,
                        mVideoInfo.splitTimeUs3,
                        mVideoInfo.splitTimeUs4,
                        mVideoInfo.splitTimeUs5};
                videoSeekBar.setSplitedValues(ponintBuffers);
            }

        }
    }

    /**
     * The large play overlay is hidden once playback starts and is not shown again here. The small
     * button shows the stop icon while playing and the play icon otherwise.
     */
    @Override
    public void onPlayStatusChanged(int id, boolean isPlay) {
        if (isPlay) {
            playImageView.setVisibility(View.GONE);
        }
        ((ImageView) startAndPauseImage.getChildAt(0))
                .setImageResource(isPlay ? R.drawable.ic_stop_gr : R.drawable.ic_play_gr);
    }

    /**
     * Each progress report moves the seek bar, then updates the box pose and the chart timeline
     * for the same time.
     */
    @Override
    public void onPlayProgressChanged(int id, long nowUs) {
        videoSeekBar.setProgress((int) nowUs);
        showVideoRotateInfos();
        updateMtGraphTimeline(nowUs);
    }

    /**
     * The max is the total length in microseconds; for split videos, the five point markers are
     * set through mhandler.
     */
    @Override
    public void onSetTotalProgress(int id, long totalUs) {
        videoSeekBar.setMax((int) totalUs);
        if (mVideoInfo.isSpilited == 1) {
            // 视频分点
            final long[] ponintBuffers = new long[]{mVideoInfo.splitTimeUs1,
                    mVideoInfo.splitTimeUs2,
                    mVideoInfo.splitTimeUs3,
                    mVideoInfo.splitTimeUs4,
                    mVideoInfo.splitTimeUs5};
            mhandler.post(new Runnable() {

                @Override
                public void run() {
                    videoSeekBar.setSplitedValues(ponintBuffers);
                }
            });
        }
    }

    @Override
    public void onPlayTimeUsChanged(int id, String text) {
        timeUsText.setText(text);
    }

    /**
     * A new dialog is built on every call and pinned to the bottom at full screen width. The tick
     * for the current tracker index is shown. Unsplit videos hide the chart, tracker and point
     * entries, since those need split data.
     */
    private void showOperateDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popOperate = inflater.inflate(R.layout.dialog_operate, null);
        ScreenUtil.initScale(popOperate);

        mOperateDialog = new AlertDialog.Builder(mContext, R.style.dialog).create();
        mOperateDialog.show();

        mOperateDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mOperateDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = mOperateDialog.getWindow().getAttributes();
        lp.width = ScreenUtil.getScreenWidth(mContext);
        mOperateDialog.getWindow().setAttributes(lp);
        mOperateDialog.setContentView(popOperate);

        initOperateDialogItems(popOperate);
        switch (nowTrackerIndex) {
            case 0:
                popOperate.findViewById(R.id.tracker_set_flag_img_4).setVisibility(View.VISIBLE);
                break;
            case 1:
                popOperate.findViewById(R.id.tracker_set_flag_img_1).setVisibility(View.VISIBLE);
                break;
            case 2:
                popOperate.findViewById(R.id.tracker_set_flag_img_2).setVisibility(View.VISIBLE);
                break;
            case 3:
                popOperate.findViewById(R.id.tracker_set_flag_img_3).setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        if (mVideoInfo.isSpilited == 0) {

            popOperate.findViewById(R.id.mt_graph_view_LinearLayout).setVisibility(View.GONE);
            popOperate.findViewById(R.id.traker_set_LinearLayout).setVisibility(View.GONE);
            popOperate.findViewById(R.id.point_change_LinearLayout).setVisibility(View.GONE);


        }


    }

    /**
     * Every item is registered so its click reaches onClick, including the four tracker choices
     * shown after the tracker entry is tapped.
     */
    private void initOperateDialogItems(View popOperate) {

        addListener(popOperate.findViewById(R.id.mt_graph_view_LinearLayout));
        addListener(popOperate.findViewById(R.id.point_change_LinearLayout));// 转点页面
        addListener(popOperate.findViewById(R.id.traker_set_LinearLayout));// 追踪框

        addListener(popOperate.findViewById(R.id.move_revolution_LinearLayout));// 旋转
        addListener(popOperate.findViewById(R.id.move_combine_LinearLayout));// 线条移行合成
        addListener(popOperate.findViewById(R.id.move_cut_LinearLayout));// 切割
        addListener(popOperate.findViewById(R.id.move_movtx_LinearLayout));// 视频信息
        addListener(popOperate.findViewById(R.id.move_reflect_LinearLayout)); // 视频镜像

        addListener(popOperate.findViewById(R.id.tracker_set_itme_1));
        addListener(popOperate.findViewById(R.id.tracker_set_itme_2));
        addListener(popOperate.findViewById(R.id.tracker_set_itme_3));
        addListener(popOperate.findViewById(R.id.tracker_set_itme_4));

    }

    /**
     * The info dialog is 888 scaled pixels wide. Its close button is handled in onClick.
     */
    private void showVideoInfoDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.dialog_video_info, null);
        ScreenUtil.initScale(popUpView);
        mVideoInfoDialog = new Dialog(mContext, R.style.dialog);
        mVideoInfoDialog.setContentView(popUpView);
        Window dialogWindow = mVideoInfoDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = ScreenUtil.getScalePxValue(888);
        dialogWindow.setAttributes(lp);
        mVideoInfoDialog.show();
        initVideoInfoDialog(popUpView);

    }

    private void initVideoInfoDialog(View popUpView) {
        addListener(popUpView.findViewById(R.id.closeVideoInfoRelativeLayout));
        TextView nameText = (TextView) popUpView.findViewById(R.id.video_name_text);
        TextView dateText = (TextView) popUpView.findViewById(R.id.video_create_time_text);
        TextView sceneImageText = (TextView) popUpView.findViewById(R.id.video_scene_image_text);
        TextView fpsText = (TextView) popUpView.findViewById(R.id.video_fps_text);
        nameText.setText(mVideoInfo.video_name);
        // Keeps the first 16 characters and turns every '-' into '/'. A date string shorter than
        // 16 characters throws StringIndexOutOfBoundsException.
        dateText.setText(mVideoInfo.video_date.substring(0, 16).replaceAll("-", "/"));

        String sceneImage;
        // Scene values 1 to 3 get fixed labels, and any other value gets the fallback label.
        if (mVideoInfo.scene_image == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_1) {
            sceneImage = "後方";
        } else if (mVideoInfo.scene_image == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_2) {
            sceneImage = "正面";
        } else if (mVideoInfo.scene_image == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_3) {
            sceneImage = "正面近距離";
        } else {
            sceneImage = "ない";
        }

        sceneImageText.setText(sceneImage);
        fpsText.setText(mVideoInfo.video_fps);

    }

    /**
     * The guide cannot be closed by touching outside it. The adapter receives the dialog along
     * with the context.
     */
    private void showGuideDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.dialog_video_guide, null);
        ScreenUtil.initScale(popUpView);

        mGuideDialog = new Dialog(mContext, R.style.dialog);
        mGuideDialog.setContentView(popUpView);
        mGuideDialog.setCanceledOnTouchOutside(false);
        mGuideDialog.show();
        initViewPager(popUpView);

    }

    private void initViewPager(View popUpView) {
        mViewPager = (ViewPager) popUpView.findViewById(R.id.guide_viewpager);
        mDotsLinearLayout = (LinearLayout) popUpView.findViewById(R.id.dotsLinearLayout);

        mViewPagerAdapter = new GuideViewPagerAdapter(mContext, mGuideDialog);
        mPageChangeListenerImpl = new PageChangeListenerImpl();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListenerImpl);
        initDots();
    }

    /**
     * Creates one 24-pixel dot per page. The first is white and the rest are black, each with 16
     * scaled pixels of left padding.
     */
    private void initDots() {

        dotImageViews = new ImageView[mViewPagerAdapter.getCount()];

        for (int i = 0; i < dotImageViews.length; i++) {
            LinearLayout _LinearLayout = new LinearLayout(mContext);
            ImageView _ImageViews = new ImageView(mContext);
            _ImageViews.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil
                    .getScalePxValue(24), ScreenUtil.getScalePxValue(24)));
            if (i == 0) {
                _ImageViews.setBackgroundResource(R.drawable.guide_dot_white);
            } else {
                _LinearLayout.setPadding(ScreenUtil.getScalePxValue(16), 0, 0, 0);
                _ImageViews.setBackgroundResource(R.drawable.guide_dot_black);
            }
            dotImageViews[i] = _ImageViews;
            _LinearLayout.addView(_ImageViews);
            mDotsLinearLayout.addView(_LinearLayout);
        }
    }

    /**
     * Stops the time manager, closes the BVH file and clears the box. Setting mBox3dTool to null
     * makes pending delayed runnables that check for null skip the box.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseTimeManager();

        if (mBvhDecoder != null) {
            mBvhDecoder.closeFile();
        }

        if (mBox3dTool != null) {
            mBox3dTool.BoxClear();
            mBox3dTool = null;
        }

    }

    /**
     * Builds one fragment per path: an empty path gives a BVH-only player, any other path a video
     * player. Each fragment gets its id, the current rotation and mirror flag, and a white
     * background flag.
     */
    private void makePlayerFragmentList() {
        mPlayerFirstFragmentList = new ArrayList<>();
        for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
            SimplePlayerFragment f = null;
            if (TextUtils.isEmpty(mVideoPathsArrayList.get(i))) {
                f = new BvhPlayerFragment();
            } else {
                f = new PlayerFragment();
            }
            f.setPlayerListener(this);
            Bundle args = new Bundle();
            args.putInt("key_PlayerId", generatePlayerId());
            args.putInt("video_angle", videoPlayRate);
            args.putInt("video_reversal", videoPlayReversal);
            args.putBoolean("set_whiete_bg", true);
            f.setArguments(args);
            mPlayerFirstFragmentList.add(f);
        }
    }

    /**
     * Returns 0, 1, 2 and so on, in order; the open thread uses each id as a playlist index.
     */
    private int generatePlayerId() {
        int id = mNextId;
        mNextId++;
        return id;
    }

    private void initSinglePlayerView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String tag = "player" + Integer.toString(0);
        // The tag check keeps a fragment restored by the FragmentManager from being added a second
        // time: the restored one gives way to this screen's own player, which gets the file. Only
        // the first player is ever attached.
        if (fm.findFragmentByTag(tag) == null) {
            ft.add(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), tag);
            ft.commit();
        } else {
            ft.replace(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), tag).commit();
        }
    }

    /**
     * Opens each file in list order on a worker thread. The path is looked up by player id, which
     * equals the index. An open result of -1 is retried every 5 ms until it reports success or
     * failure. An interrupt during the wait ends the thread without a time manager.
     */
    private void initPlayerFragments() {
        Thread openthread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
                    SimplePlayerFragment player = mPlayerFirstFragmentList.get(i);
                    String path = mVideoPathsArrayList.get(player.getPlayerId());
                    // For a single-video playlist this is the path shown on screen.
                    mVideoPath = path;
                    while (true) {
                        int result = player.openFile(path);
                        // -1：正在打开，稍后重试；0：打开成功；其他：失败
                        if (result == -1) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else if (result == 0) {
                            // The BVH file is opened only after the video has opened, and only for
                            // split videos with a bvhPath. BvhDecoder's -1 is a failure (e.g. a
                            // missing file): the video then plays without the decoder.
                            if (mVideoInfo.isSpilited == 1 && mVideoInfo.bvhPath != null) {
                                BvhDecoder decoder = new BvhDecoder();
                                mBvhDecoder = decoder.openFile(mVideoInfo.bvhPath) == 0 ? decoder : null;
                            }
                            break;
                        } else {
                            // If the video open fails, the thread returns without calling
                            // initTimeManager. mTimeManager then stays null.
                            return;
                        }
                    }
                }
                // This is reached only after every video file has opened.
                initTimeManager();
            }
        });

        openthread.start();
    }

    /**
     * Only a single player is handled. It builds the player's id, current time and duration into a
     * PlayerInfo, reuses an existing controller, and gives its time manager to the fragment. It
     * runs on the open thread.
     */
    private void initTimeManager() {
        if (mPlayerFirstFragmentList.size() == 1) {
            SimplePlayerFragment f = mPlayerFirstFragmentList.get(0);
            VideoInfo videoInfo = f.getVideoInfo();
            PlayerInfo playerInfo = new PlayerInfo(f.getPlayerId(),
                    f.getPresentationTimeUs(), videoInfo.getDurationUs());
            if (mSinglePlayerController == null) {
                mSinglePlayerController = new SinglePlayerController();
            }
            mTimeManager = mSinglePlayerController.getTimeManager();
            mSinglePlayerController.createTimeManager(playerInfo);
            f.setTimeManager(mSinglePlayerController.getTimeManager());
        }
    }

    /**
     * Finishes the controller only when initTimeManager created one.
     */
    private void releaseTimeManager() {
        if (mPlayerFirstFragmentList.size() == 1 && mSinglePlayerController != null) {
            mSinglePlayerController.finish();
        }
    }

    /**
     * Only page selection matters: the selected page's dot turns white and every other dot black.
     */
    private class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
            for (int i = 0; i < dotImageViews.length; i++) {
                dotImageViews[pageIndex].setBackgroundResource(R.drawable.guide_dot_white);
                if (pageIndex != i) {
                    dotImageViews[i].setBackgroundResource(R.drawable.guide_dot_black);
                }
            }
        }
    }
}
