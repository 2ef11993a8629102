/*
 * Shows one stored video and lets the user view and move its five split points. initView reads the
 * video row by the "video_id" extra, turns the "key_playlist" paths into player fragments, places
 * the first one in the layout, and opens the files on a worker thread; when every file has opened,
 * a time manager is attached to the player. When the player reports the total length, the split
 * markers are drawn and point 0 is selected. Selecting a point seeks to it and bounds frame
 * stepping to its neighbours, and Save writes the current position into the database for that
 * point. A line overlay is sized to the video's on-screen rectangle and filled with saved graph
 * data after short delays.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.SinglePlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.ToastUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

/*****************************************************
 *
 * @Description : 一つのビデオの分割ポイントを表示・変更するActivity
 *
 ******************************************************/
public class PlayOneVideoSplitedActivity extends BaseActivity implements SimplePlayerFragment.PlayerListener {
    // UI
    private WWPlayControllerView videoSeekBar = null; // 再生位置用シークバー
    private RelativeLayout mBackRelativeLayout; // 戻るボタン
    private RelativeLayout mSaveRelativeLayout; // 保存するボタン
    private ImageView playImageView; // 再生ボタン
    private RelativeLayout toPrvePointImage; // 前１ポインターボタン
    private RelativeLayout startAndPauseImage; // 再生/ポースボタン
    private RelativeLayout toNextPointImage; // 後１ポインターボタン
    private RelativeLayout toPrveFrameImage; // 前のフレームボタン
    private RelativeLayout toNextFrameImage; // 後のフレームボタン
    private RelativeLayout speedTextView; // 速度変更ボタン
    private DrawLineView mDrawLineView;

    /**
     * Result code set when the screen is left by the back key or the back button, so the caller
     * can reload the split points.
     */
    public final static int ACTION_VIDEO_POINT_CHANGE = 10008;

    // 再生用プレイヤー
    // 1.Fragment版
    private ArrayList<SimplePlayerFragment> mPlayerFirstFragmentList; // SimplePlayerFragment型のリスト
    // 2.タイムマネージャ
    private SinglePlayerController mSinglePlayerController = null; // 一つのプレイヤー用のタイムマネージャ

    /**
     * Paths from the "key_playlist" extra; list index i is the path of the player whose ID is i.
     */
    private ArrayList<String> mVideoPathsArrayList;

    /**
     * Selected split point, 0 to 4, which decides the bounds computed in initTimeUs and the row
     * written on Save.
     */
    private int timeUsIndex; // 今のポインターインデックス
    private long nowTimeUs; // プレイ中の場面のタイム
    /**
     * minTimeUs and maxTimeUs are the split times on each side of the selected point; the frame
     * step buttons check the position against them.
     */
    private long minTimeUs; // 判断用の最小タイム
    private long maxTimeUs; // 判断用の最大タイム
    private TextView timeUsText; // タイムを表示するView

    private WWVideoInfo mVideoInfo;
    private String videoId; // ビデオID
    /**
     * Width divided by height of the stored video frame, before rotation is applied.
     */
    private float mVideoWH; // ビデオのwidth/heightのアスペクト比
    private int videoPlayRate; // 動画の角度
    private int videoPlayReversal; // 動画の反転フラグ
    /**
     * Created in onCreate on the main thread, so runnables posted through it touch views on that
     * thread even when a player callback runs elsewhere.
     */
    private Handler mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is created before any postDelayed call below, because resetDrawLineViewSize
        // and the graph load both post through it.
        super.onCreate(savedInstanceState);
        mhandler = new Handler();
        setContentView(R.layout.activity_play_video_splited);
        showVideoPlayUIWithOrientation(getResources().getConfiguration().orientation);
        resetDrawLineViewSize(true);

        // The graph is loaded 800 ms after start, later than the 500 ms overlay resize, so the
        // view has its new width when the data arrives.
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
        // Needs mVideoInfo already loaded by initView; if the video file has been removed from
        // storage since, the screen closes at once.
        if (!WWUitls.isFileExist(mVideoInfo.video_path)) {
            finish();
        }
    }

    private void setDrawedGraph() {
        // The row is read again instead of using mVideoInfo, so the graph ID is taken as it is now
        // in the database; with an empty ID nothing is drawn.
        WWVideoInfo videoInfo = DBHelper.getInstance(mContext).getVideoById(mVideoInfo.video_id);
        String graphId = videoInfo.graphId;
        if (!TextUtils.isEmpty(graphId)) {
            WWGraphInfo graphInfo = DBHelper.getInstance(mContext).getGraphDataWithId(graphId);
            mDrawLineView.setDrawGraphStringData(graphInfo.graphData, graphInfo.graphWidth);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showVideoPlayUIWithOrientation(newConfig.orientation);
        resetDrawLineViewSize(true);
    }

    // 縦・横による各Viewの設定
    private void showVideoPlayUIWithOrientation(int _orientation) {
        // Tablets always lay out the media controller horizontally; phones stack it vertically in
        // portrait and horizontally in landscape, and keep the current layout for any other
        // orientation value.
        if (WWUitls.isTablet(mContext)) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.mediaController);
            layout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.mediaController);
            if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
                layout.setOrientation(LinearLayout.VERTICAL);
            } else if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
    }

    private void resetDrawLineViewSize(boolean delayed) {
        // With true, the real work runs 500 ms later so that SinglePlayerContainer has been laid
        // out after start or rotation; measuring it at once could give a width and height of 0.
        if (delayed) {
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetDrawLineViewSize(false);
                }
            }, 500);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDrawLineView.getLayoutParams();
            // Fits the overlay inside the container with the video's aspect ratio, so the drawing
            // lines up with the picture.
            LinearLayout parent = (LinearLayout) findViewById(R.id.SinglePlayerContainer);
            int windowW = parent.getWidth();
            int windowH = parent.getHeight();
            // ビデオの角度
            if (videoPlayRate == 90 || videoPlayRate == 270) {
                // At 90 or 270 degrees the picture shows height over width. Example: a 1920x1080
                // video gives mVideoWH 1.78; in a 1000x800 container 1.78 > 0.8, so height is 800
                // and width is 800 / 1.78 = 450.
                if (mVideoWH > (float) windowH / windowW) { // 高さ基準
                    params.width = (int) (windowH / mVideoWH);
                    params.height = windowH;
                } else { // 幅基準
                    params.width = windowW;
                    params.height = (int) (windowW * mVideoWH);
                }
            } else {
                // Unrotated example: 1.78 > 1000 / 800 = 1.25, so width is 1000 and height is 1000
                // / 1.78 = 562.
                if (mVideoWH > (float) windowW / windowH) { // 幅基準
                    params.width = windowW;
                    params.height = (int) (windowW / mVideoWH);
                } else { // 高さ基準
                    params.width = (int) (windowH * mVideoWH);
                    params.height = windowH;
                }
            }

            mDrawLineView.setLayoutParams(params);
            // The view is told its new width, which it receives together with the graph width in
            // setDrawGraphStringData.
            mDrawLineView.onSizeChanged(params.width);
        }
    }

    @Override
    protected void initView() {
        // Context
        mContext = PlayOneVideoSplitedActivity.this;
        // Player IDs start again from 0 each time the views are built, so the first player gets ID
        // 0 and matches index 0 of the path list.
        mNextId = 0;

        // videoIDを取得
        Intent intent = getIntent();
        videoId = intent.getStringExtra("video_id");

        findViewById(R.id.mediaController).setBackgroundColor(Color.parseColor("#262424"));
        // ビデオIDでビデオ相関情報を取得
        mVideoInfo = DBHelper.getInstance(mContext).getVideoById(videoId);
        // Rotation and mirroring come from the stored row and are passed to every player fragment
        // in makePlayerFragmentList, so they must be read before that call.
        videoPlayRate = mVideoInfo.playRate;
        videoPlayReversal = mVideoInfo.playReversal;
        // The cast is made before dividing so the ratio is not cut to a whole number by integer
        // division.
        mVideoWH = (float) mVideoInfo.video_width / mVideoInfo.video_height;

        mDrawLineView = (DrawLineView) findViewById(R.id.draw_line_view);

        // findViewById
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mSaveRelativeLayout = (RelativeLayout) findViewById(R.id.saveRelativeLayout);
        playImageView = (ImageView) findViewById(R.id.playImageView);
        startAndPauseImage = (RelativeLayout) findViewById(R.id.controller_startAndPause_ImageView);
        toPrvePointImage = (RelativeLayout) findViewById(R.id.controller_to_start_ImageView);
        toNextPointImage = (RelativeLayout) findViewById(R.id.controller_to_end_ImageView);
        speedTextView = (RelativeLayout) findViewById(R.id.controller_rate_ImageView);
        toPrveFrameImage = (RelativeLayout) findViewById(R.id.controller_last_image);
        toNextFrameImage = (RelativeLayout) findViewById(R.id.controller_next_image);
        timeUsText = (TextView) findViewById(R.id.timeTextView);
        timeUsText.setTextColor(Color.WHITE);
        videoSeekBar = (WWPlayControllerView) findViewById(R.id.seekBar);

        // The three calls below must run in this order: the list is built from the paths, its
        // first entry is added to the layout, and then the files are opened.
        mVideoPathsArrayList = getIntent().getExtras().getStringArrayList("key_playlist");
        // 1.Fragment版
        makePlayerFragmentList(); // SimplePlayerFragment型のリストをセット
        // プレイヤーFragmentの追加
        initSinglePlayerView();
        // 再生用プレイヤーを再生準備（スレッド）
        initPlayerFragments(); // プレイヤーの再生準備

        // Despite its name, this call disables the controls.
        setUIEnable();

    }

    // UIを使用不可にする
    private void setUIEnable() {
        // Only the play, point skip and speed controls are turned off and drawn with their greyed
        // icons; the frame step buttons stay enabled.
        playImageView.setVisibility(View.GONE); // 再生ボタン
        playImageView.setEnabled(false);
        startAndPauseImage.setEnabled(false); // 中心の一時停止ボタン
        ((ImageView)startAndPauseImage.getChildAt(0)).setImageResource(R.drawable.newic_play_gr);
        toPrvePointImage.setEnabled(false); //前１ポインター
        ((ImageView)toPrvePointImage.getChildAt(0)).setImageResource(R.drawable.newic_skip_gr);
        toNextPointImage.setEnabled(false); // 後１ポインター
        ((ImageView)toNextPointImage.getChildAt(0)).setImageResource(R.drawable.newic_skip_end);
        speedTextView.setEnabled(false); // 速度変更ボタン
        speedTextView.getChildAt(0).setBackgroundResource(R.drawable.play_video_speed_shap_enable);

    }

    @Override
    protected void initListener() {
        addListener(mBackRelativeLayout);
        addListener(mSaveRelativeLayout);
        addListener(playImageView);
        addListener(toPrvePointImage);
        addListener(toPrveFrameImage);
        addListener(startAndPauseImage);
        addListener(toNextFrameImage);
        addListener(toNextPointImage);
        addListener(speedTextView);

        // 再生位置用シークバーのイベント
        videoSeekBar.setOnSeekBarChangeListener(new WWPlayControllerView.OnSeekBarChangeListener() {
            // Every seek bar event goes to the first player only, the same one that was added to
            // the layout.
            @Override
            public void onStartTrackingTouch(WWPlayControllerView seekBar) {
                mPlayerFirstFragmentList.get(0).onSeekBarStartTouch(seekBar);
            }

            @Override
            public void onProgressChanged(WWPlayControllerView seekBar, int progress, boolean fromUser) {
                mPlayerFirstFragmentList.get(0).onSeekBarProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStopTrackingTouch(WWPlayControllerView seekBar) {
                mPlayerFirstFragmentList.get(0).onSeekBarStopTouch(seekBar);
            }
        });

        // The five split point tabs are handled in onClick, where each maps to an index from 0 to
        // 4.
        findViewById(R.id.split_item_1).setOnClickListener(this);
        findViewById(R.id.split_item_2).setOnClickListener(this);
        findViewById(R.id.split_item_3).setOnClickListener(this);
        findViewById(R.id.split_item_4).setOnClickListener(this);
        findViewById(R.id.split_item_5).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * Called from a tab click or after the total length is known; it marks the tab, recomputes the
     * bounds, seeks the player to the stored time and tells the seek bar which marker is active.
     */
    private void setSelectedSplitItem(int index) {
        timeUsIndex = index;
        View splitItemView1 = findViewById(R.id.split_item_1);
        View splitItemView2 = findViewById(R.id.split_item_2);
        View splitItemView3 = findViewById(R.id.split_item_3);
        View splitItemView4 = findViewById(R.id.split_item_4);
        View splitItemView5 = findViewById(R.id.split_item_5);
        splitItemView1.setSelected(false);
        splitItemView2.setSelected(false);
        splitItemView3.setSelected(false);
        splitItemView4.setSelected(false);
        splitItemView5.setSelected(false);
        // Every tab is cleared first, so at most one stays selected; an index outside 0 to 4
        // leaves none selected.
        switch (timeUsIndex) {
            case 0:
                splitItemView1.setSelected(true);
                break;
            case 1:
                splitItemView2.setSelected(true);
                break;
            case 2:
                splitItemView3.setSelected(true);
                break;
            case 3:
                splitItemView4.setSelected(true);
                break;
            case 4:
                splitItemView5.setSelected(true);
                break;
            default:
                break;

        }
        // The bounds are recomputed before the seek, because nowTimeUs is set by initTimeUs.
        initTimeUs();
        mPlayerFirstFragmentList.get(0).setPlayingTimes(nowTimeUs);

        videoSeekBar.setPointChangeIndex(timeUsIndex);
    }

    // 選択中のポイントによって、時間を初期化する（ポイントは0-4）
    private void initTimeUs() {
        // Example: with split times 1,000,000, 2,000,000, 3,000,000, 4,000,000 and 5,000,000 and
        // index 2, min is 2,000,000, now 3,000,000 and max 4,000,000. Point 0 is bounded below by
        // 0 and point 4 above by the total length; any other index keeps the old values.
        switch (timeUsIndex) {
            case 0:
                minTimeUs = 0;
                nowTimeUs = mVideoInfo.splitTimeUs1;
                maxTimeUs = mVideoInfo.splitTimeUs2;
                break;
            case 1:
                minTimeUs = mVideoInfo.splitTimeUs1;
                nowTimeUs = mVideoInfo.splitTimeUs2;
                maxTimeUs = mVideoInfo.splitTimeUs3;
                break;
            case 2:
                minTimeUs = mVideoInfo.splitTimeUs2;
                nowTimeUs = mVideoInfo.splitTimeUs3;
                maxTimeUs = mVideoInfo.splitTimeUs4;
                break;
            case 3:
                minTimeUs = mVideoInfo.splitTimeUs3;
                nowTimeUs = mVideoInfo.splitTimeUs4;
                maxTimeUs = mVideoInfo.splitTimeUs5;
                break;
            case 4:
                minTimeUs = mVideoInfo.splitTimeUs4;
                nowTimeUs = mVideoInfo.splitTimeUs5;
                maxTimeUs = mVideoInfo.totalTimeUs;
                break;
            default:
                break;
        }
    }

    // 戻るキーで結果をセットする
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result code is set and the key is then passed on to the base class for its usual
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(ACTION_VIDEO_POINT_CHANGE);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                setResult(ACTION_VIDEO_POINT_CHANGE);
                finish();
                break;

            case R.id.saveRelativeLayout:
                // The value saved is the player's current position, not nowTimeUs, so it is
                // whatever frame the user has moved to.
                long timeUs = mPlayerFirstFragmentList.get(0).getPresentationTimeUs();
                // A position of 0 or less is replaced by DefaultValues.SWG_DEFALUT_MIN.
                if (timeUs <= 0) {
                    timeUs = DefaultValues.SWG_DEFALUT_MIN;
                }
                // A position at or past the end is pulled back to the duration minus 1; for a
                // 5,000,000 µs video it becomes 4,999,999.
                if (timeUs >= mPlayerFirstFragmentList.get(0).getVideoInfo().getDurationUs()) {
                    timeUs = mPlayerFirstFragmentList.get(0).getVideoInfo().getDurationUs() - 1;
                }
                // ポイントをアップデートする
                DBHelper.getInstance(mContext).updateVideoPointTimeUs(mVideoInfo.video_id, timeUsIndex, timeUs);
                // The row is read back so the markers show the stored values; minTimeUs and
                // maxTimeUs keep the bounds from the last selection until a tab is selected again.
                updatePointInfos();

                ToastUtil.showToast(mContext, getResources().getString(R.string.tracker_set_save_msg));
                break;

            case R.id.playImageView:
                // 再生ボタン
                mPlayerFirstFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PAUSE);
                // This button sets STATUS_PAUSE before the toggle, and the centre button sets
                // STATUS_PLAY; the fragment chooses its action from that value.
                mPlayerFirstFragmentList.get(0).startAndPauseVideo();
                break;

            case R.id.controller_last_image:
                // 前のフレームへ
                if (mPlayerFirstFragmentList.get(0).getPresentationTimeUs() > minTimeUs) {
                    // Argument 1 steps back one frame. The check is made before the step, so a
                    // step can end at or just below minTimeUs, but no further step is then taken.
                    mPlayerFirstFragmentList.get(0).toPrecOrNextFrame(1);
                }
                break;

            case R.id.controller_startAndPause_ImageView:
                // 再生/ポースボタン
                mPlayerFirstFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PLAY);
                mPlayerFirstFragmentList.get(0).startAndPauseVideo();
                break;

            case R.id.controller_next_image:
                // 次のフレームへ
                if (mPlayerFirstFragmentList.get(0).getPresentationTimeUs() < maxTimeUs) {
                    // Argument 2 steps forward one frame, and the check against maxTimeUs works
                    // the same way as for stepping back.
                    mPlayerFirstFragmentList.get(0).toPrecOrNextFrame(2);
                }
                break;

            case R.id.controller_rate_ImageView:
                // 再生速度の変更
                mPlayerFirstFragmentList.get(0).setPlayerRate();
                ((TextView)speedTextView.getChildAt(0)).setText(mPlayerFirstFragmentList.get(0).getPlayerRate() + "x");
                break;

            case R.id.split_item_1:
                // Tabs 1 to 5 select points 0 to 4.
                setSelectedSplitItem(0);
                break;

            case R.id.split_item_2:
                setSelectedSplitItem(1);
                break;

            case R.id.split_item_3:
                setSelectedSplitItem(2);
                break;

            case R.id.split_item_4:
                setSelectedSplitItem(3);
                break;

            case R.id.split_item_5:
                setSelectedSplitItem(4);
                break;

            default:
                break;
        }
    }

    // =====================================================================
    // プレイヤーから呼ばれ、再生ステータス等の属性をセットする関数
    // =====================================================================

    // 再生開始時に再生ボタンを隠す
    @Override
    public void onPlayStatusChanged(int playerId, boolean isPlaying) {
        // The play image is only hidden here; stopping playback does not show it again.
        if (isPlaying) {
            playImageView.setVisibility(View.GONE);
        }
    }

    // バーの進行度をセットする
    @Override
    public void onPlayProgressChanged(int playerId, long value) {
        // The seek bar takes an int, so the long position is cast.
        videoSeekBar.setProgress((int) value);
    }

    // 動画の総時間をセットする
    @Override
    public void onSetTotalProgress(int playerId, final long time) {
        // The maximum is set at once, while the markers and the first selection wait for the
        // handler post below.
        videoSeekBar.setMax((int) time);
        // Markers are shown only for a video whose isSpilited flag is 1; otherwise no point is
        // selected and the bounds stay at 0.
        if (mVideoInfo.isSpilited == 1) {
            final long[] values = {mVideoInfo.splitTimeUs1, mVideoInfo.splitTimeUs2, mVideoInfo.splitTimeUs3, mVideoInfo.splitTimeUs4, mVideoInfo.splitTimeUs5};
             // The five times are copied into a final array now, so the runnable uses the values
             // as they were when the length arrived.
             mhandler.post(new Runnable() {
                @Override
                public void run() {
                    videoSeekBar.setSplitedValues(values);
                    // Selecting point 0 also seeks the player to the first split time.
                    setSelectedSplitItem(0);
                }
            });
        }
    }

    // 今のタイムを設定する、Viewに表示する
    @Override
    public void onPlayTimeUsChanged(int playerId, String playTime) {
        timeUsText.setText(playTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // タイムマネージャの終了を行う
        releaseTimeManager();
    }

    /**
     * Counter for player IDs, reset in initView and advanced by generatePlayerId.
     */
    private int mNextId;

    // 再生用のプレイヤーのセット
    private void makePlayerFragmentList() {
        // 1.Fragment版
        mPlayerFirstFragmentList = new ArrayList<SimplePlayerFragment>();
        // One fragment per playlist path, with IDs handed out in list order, so player i has ID i;
        // initPlayerFragments uses the ID to look up the path.
        for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
            // Each player reports back to this activity through PlayerListener.
            PlayerFragment player = new PlayerFragment();
            player.setPlayerListener(this);
            Bundle bundle = new Bundle();
            // Besides the ID, the bundle carries the stored rotation and mirror flag, turns off
            // the white background, and turns off touch on the player surface.
            bundle.putInt("key_PlayerId", generatePlayerId()); // プレイヤーのIDを設定する
            bundle.putInt("video_angle", videoPlayRate); // ビデオの角度を設定する
            bundle.putInt("video_reversal", videoPlayReversal); // ビデオの反転を設定する
            bundle.putBoolean("set_whiete_bg", false); // 再生画面をホワイトにするかどうか
            bundle.putBoolean("set_touch_enable", false);
            player.setArguments(bundle); // 値をセット
            mPlayerFirstFragmentList.add(player); // リストに値を追加
        }
    }

    // IDを生成する
    private int generatePlayerId() {
        // Returns the current value and then increments it, so IDs run 0, 1, 2 after a reset.
        int playerId = mNextId;
        mNextId++;
        return playerId;
    }

    // プレイヤーFragmentの追加を行う
    private void initSinglePlayerView() {

        // The transaction is committed in this method, during initView, before the files are
        // opened on the worker thread.
        FragmentManager fm = getSupportFragmentManager(); // Fragmentを取得
        FragmentTransaction transaction = fm.beginTransaction(); // 新しいFragmentの追加と表示を設定
        String kKey = "player";
        kKey += Integer.toString(0);
        // Only player 0 is added, under the tag "player0". The add is skipped when a fragment with
        // that tag already exists, so it is not added twice; one that the system restored when it
        // recreated the screen is replaced by this screen's own player, which gets the file.
        if (fm.findFragmentByTag(kKey) == null) {
            transaction.add(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), kKey);
            transaction.commit(); // Activityに追加
        } else {
            transaction.replace(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), kKey).commit();
        }
    }

    // 再生プレイヤーの初始化処理
    private void initPlayerFragments() {
        // Files are opened one by one on a separate thread; the time manager is created on that
        // same thread only after every file has opened.
        Thread openthread = new Thread(new Runnable() {

            @Override
            public void run() {
                int returncode;
                int flag;

                for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
                    SimplePlayerFragment player = mPlayerFirstFragmentList.get(i);

                    // The path is found by the player's ID, which equals its list index because of
                    // the order in makePlayerFragmentList.
                    String videoPath = mVideoPathsArrayList.get(player.getPlayerId());
                    // 再生準備
                    while (true) {
                        // A return of 0 means opened and -1 means retry after 5 ms, with no limit
                        // on attempts; any other value ends the loop.
                        returncode = player.openFile(videoPath);
                        // 初始化済の処理
                        if (returncode == 0) {
                            // flag is 0 on success and 1 on failure, and is read after the retry
                            // loop.
                            flag = 0;
                            break;
                        }
                        // 初始化失敗の時
                        else if (returncode == -1)
                        {
                            // 少し待ってから、また初始化する
                            try {
                                // An interrupt during this wait is treated as a failure rather
                                // than another retry.
                                Thread.sleep(5);
                                continue;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                flag = 1;
                                break;
                            }
                        }
                        // その他エラー
                        else {
                            flag = 1;
                            break;
                        }
                    }
                    // エラー時はタイムマネージャを作成しない
                    if (flag == 1) {
                        // A failure stops the whole thread, so later files are not opened and no
                        // time manager is created; mSinglePlayerController then stays null.
                        return;
                    }
                }
                // タイムマネージャの新規作成
                initTimeManager();
            }
        });
        openthread.start();
    }

    // タイムマネージャの生成処理
    private void initTimeManager() {
        PlayerInfo playerInfo = null;
        // タイムマネージャ生成
        if (mPlayerFirstFragmentList.size() == 1) {
            // The time manager is created only when the list holds exactly one player; it starts
            // from that player's current position and its duration.
            SimplePlayerFragment player = mPlayerFirstFragmentList.get(0);
            VideoInfo videoInfo = player.getVideoInfo();
            playerInfo = new PlayerInfo(player.getPlayerId(), player.getPresentationTimeUs(),
                    videoInfo.getDurationUs());
            // An existing controller is kept, and only its time manager is created again.
            if (mSinglePlayerController == null) {
                mSinglePlayerController = new SinglePlayerController();
            }
            // The player receives the new time manager right after it is created.
            mSinglePlayerController.createTimeManager(playerInfo);
            player.setTimeManager(mSinglePlayerController.getTimeManager());

        }
    }

    // タイムマネージャのリリース
    private void releaseTimeManager() {
        // Finishes the controller only for a single player list and only if it was created, which
        // needs every file to have opened.
        if (mPlayerFirstFragmentList.size() == 1) {
            if (mSinglePlayerController != null) {
                mSinglePlayerController.finish();
            }
        }
    }

    private void updatePointInfos() {
        // mVideoInfo is replaced with the stored row, so the next initTimeUs uses the saved split
        // times.
        mVideoInfo = DBHelper.getInstance(mContext).getVideoById(videoId);
        final long[] values = {mVideoInfo.splitTimeUs1, mVideoInfo.splitTimeUs2, mVideoInfo.splitTimeUs3, mVideoInfo.splitTimeUs4, mVideoInfo.splitTimeUs5};
        // The marker update is posted to the main thread handler, as in onSetTotalProgress.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                videoSeekBar.setSplitedValues(values);
            }
        });
    }
}
