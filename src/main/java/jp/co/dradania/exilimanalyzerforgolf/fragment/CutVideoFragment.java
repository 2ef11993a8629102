/*
 * Shows one video clip on a GL surface and keeps the frame on screen in step with a shared
 * TimeManager, keyed by this fragment's player ID. openFile needs the GL surface callback to have
 * built the VideoController first; it then stores the clip's VideoInfo and sizes the texture,
 * swapping width and height for rotated clips. While the fragment is resumed, a 16 ms Timer reads
 * this player's time and rate from the TimeManager, asks the controller for a frame whenever the
 * requested time changes, and posts UI refresh work to the main thread. Local broadcasts, filtered
 * by player ID lists, set the instruction type that chooses key-frame or full decoding, and set
 * the GL layer's flip, rotation, pan and zoom. Seek and play requests do not drive the decoder
 * directly; they write a rate or a position into the TimeManager, and the next timer tick picks it
 * up.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.player.GlLayer;
import jp.co.dradania.exilimanalyzerforgolf.player.InstructionSyncController;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.TouchController;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoController;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoFrame;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoGlLayer;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;

public class CutVideoFragment extends Fragment {
    /**
     * Set to true only inside the GL surface callback, after mVideoController exists; openFile and
     * setTextureAlpha return -1 while it is still false.
     */
    private boolean mIsPreparedVideoGlLayer;
    /**
     * Passed as the second argument to VideoGlLayer; onSurfaceCreated receives the Surface that
     * the VideoController is then built on.
     */
    private final boolean IS_USE_SURFACE = true;
    private InstructionSyncController mInstructionSyncController;
    /**
     * プレイヤーID
     */
    private int mPlayerId;
    /**
     * タイムマネージャ
     */
    private TimeManager mTimeManager;
    /**
     *ローカルView
     */
    private GLSurfaceView mPlayerView, mEffectView;

    /**
     *TouchController
     */
    private TouchController mTouchController;
    /**
     *VideoController
     */
    private VideoController mVideoController;
    /**
     *VideoGlLayer
     */
    private VideoGlLayer mVideoGlLayer;
    /**
     *ユーザーインターフェスハンドラ
     */
    private Handler mUiThreadHandler;
    /**
     *VideoInfo
     */
    private VideoInfo mVideoInfo;


    /**
     * 再生レート
     */
    private double playerRate = 1.0;
    /**
     * 再生状態：停止
     */
    public static final int STATUS_PAUSE = 0;
    /**
     * 再生状態：再生中(ゆっくり再生・早送りを含む）
     */

    public static final int STATUS_PLAY = 1;
    /**
     * 再生状態：リアルタイム再生（等倍再生）
     */
    public static final int STATUS_REALTIME_PLAY = 2;
    /**
     * 再生状態
     */
    private int mPlayStatus = STATUS_PAUSE;
    /**
     * 現在のプレイレート(2倍速、1/2速など）
     */
    private double mLastPlayRate;
    /**
     * タイムスタンプ
     */
    private long mPresentationTimeUs = -1;

    /**
     * 前回表示したタイムスタンプ
     */
    private long mLastPresentationTimeUs = -1;

    /**
     * Non-null only between startCheckTimer and stopCheckTimer, that is, from onResume to onPause.
     */
    private Timer mCheckTimer;

    /** 定期チェックのインターバル時間(msec). */
    private int CHECK_INTERVAL = 16;

    /**
     * The last time handed to decodeRequest. Starting at -1 means the first tick decodes at any
     * time of 0 or more, and later ticks skip decoding while the time stays the same.
     */
    private long mLastPresentationTimeUsFromTimeManager = -1;
    private int mBeforeTouchPlayStatus = STATUS_PAUSE;
    /** 再生命令種別. */
    private int mInstructionType = 2;

    /**
     * Taken from the inflated view in onCreateView; the broadcast register and unregister calls
     * need it, so setInstructionSyncController must be called after the view is created.
     */
    private Context mContext;

    /**
     * Read from the "video_angle" argument in onCreateView and passed to VideoGlLayer when it is
     * built; changing it later has no effect on the existing layer.
     */
    private int angle;

    public CutVideoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set layout.
        View v = inflater.inflate(R.layout.ww_player_fragment, container, false);
        // Set local view.
        mPlayerView = (GLSurfaceView) v.findViewById(R.id.PlayerGLSurfaceView);

        // Saved before initGlLayer and before any broadcast receiver is registered, since both
        // rely on it.
        mContext = v.getContext();

        // 向き
        angle = getArguments() != null ? getArguments().getInt("video_angle", 0) : 0;

        // プレイヤーID設定.
        if (getArguments() != null) {
            // Without this key mPlayerId stays at the int default of 0, so every broadcast and
            // TimeManager call addresses player 0.
            if (getArguments().containsKey("key_PlayerId")) {
                mPlayerId = getArguments().getInt("key_PlayerId");
            }
        }
        // ユーザーインターフェイスハンドラ作成
        mUiThreadHandler = new Handler();

        // initGlLayer must come after mPlayerView and angle are set, because it passes both to the
        // VideoGlLayer constructor.
        initValue();
        initGlLayer();
        return v;
    }

    /**
     * 現在の経過時間を変更する
     * @param nowFrame 再生位置の割合
     */
    public void setNowFrame(double nowFrame){
        // Does nothing until a TimeManager is set. When one is set, mVideoInfo is read without a
        // check, so this should only be called after a successful openFile.
        if(mTimeManager != null){
            // nowFrame is a fraction of the clip length: with a duration of 2,000,000 µs, 0.25
            // gives 500,000 µs; 1.3 gives 2,600,000 and is clamped to 2,000,000; -0.1 is clamped
            // to 0.
            long lastPresentationTimeUs = (long)(mVideoInfo.getDurationUs() * nowFrame);
            if(lastPresentationTimeUs < 0){//値が０以下になった場合
                lastPresentationTimeUs = 0;
            }
            if(lastPresentationTimeUs > mVideoInfo.getDurationUs()){//値が動画の時間より多くなった場合
                lastPresentationTimeUs = mVideoInfo.getDurationUs();
            }
            // Only the shared time changes here; the frame itself is decoded later, when the timer
            // tick sees the new time.
            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, lastPresentationTimeUs);

            if (mInstructionSyncController != null) {
                // 命令種別: スチル再生.
                int instructionType = 0;
                // Type 0 makes decodeRequest use getVideoKeyFrame, so seeking by fraction shows
                // key frames. The value is stored both in the shared controller and locally,
                // because local decoding reads mInstructionType.
                mInstructionSyncController.setInstructionTypeFromPlayer(mPlayerId, instructionType);
                mInstructionType = instructionType;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The decoder is closed first and the broadcast receivers are removed afterwards, so no
        // receiver outlives the fragment.
        super.onDestroy();
        // ファイルを閉じる
        closeFile();
        // 命令種別制御を離す
        releaseInstructionSyncController();
    }

    @Override
    public void onResume() {
        // Polling runs only while the fragment is visible; onPause cancels it.
        super.onResume();

        // 確認用タイマを開始
        startCheckTimer();
    }

    @Override
    public void onPause() {
        // The rate is set to 0 in the TimeManager before the timer stops, so this player's shared
        // time is left paused rather than still running.
        super.onPause();
        // 再生・ポーズ
        playPauseMethod(false);

        // 確認用タイマを停止
        stopCheckTimer();
    }

    /**
     * 変数類を初期化
     */
    private void initValue(){
        // Starts paused; the first timer tick replaces mPlayStatus with a status derived from the
        // TimeManager's rate.
        mPlayStatus = STATUS_PAUSE;
        setUiEnable(true);
    }

    /**
     * テクスチャをopenGLに反映するためのGlLayer作成
     */
    private void initGlLayer(){
        // テクスチャ作成完了フラグ.
        mIsPreparedVideoGlLayer = false;

        // The callback runs later, once GL has created its Surface, so mVideoController stays null
        // and openFile returns -1 until then.
        mVideoGlLayer = new VideoGlLayer(mPlayerView, IS_USE_SURFACE,
                false,angle, 0, new GlLayer.GlLayerCallback() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                // Each surface creation builds a new VideoController; closeFile is the only place
                // that releases one.
                mVideoController = new VideoController(surface);
                // テクスチャ作成完了.
                synchronized (this) {
                    // The flag is raised after the controller is assigned, so a caller that sees
                    // it true can use mVideoController.
                    mIsPreparedVideoGlLayer = true;
                }
            }
        });
    }

    /**
     * プレイヤーIDを返す
     * @return プレイヤーID
     */
    public int getPlayerId(){
        return mPlayerId;
    }

    /*============================================
     *
     *  外部クラスから呼び出されるメソッド
     *
     *===========================================*/
    /**
     * 動画の読み込み
     * @return openに成功 <code>0</code> 　テクスチャ未作成 <code>-1</code> 　オープン失敗 <code>-2</code> 　パスが空 <code>-3</code>
     */
    public int openFile(String filePath){
        // A non-zero result leaves mVideoInfo and mPresentationTimeUs unchanged. A -1 can be
        // retried once the surface callback has run.
        int openFileError = 0;
        if (!TextUtils.isEmpty(filePath)) {
            // The GL surface must exist first, because the VideoController is only built in
            // onSurfaceCreated.
            if (!mIsPreparedVideoGlLayer) {
                openFileError = -1;
            } else {
                VideoInfo videoInfo = new VideoInfo();
                // VideoInfo is filled by the controller, and it replaces mVideoInfo only when the
                // result is 0. After a successful open mPresentationTimeUs is set to 0.
                int result = mVideoController.openFile(filePath, videoInfo);
                if (result != 0) {
                    openFileError = -2;
                } else {
                    // 動画情報の保存.
                    mVideoInfo = videoInfo;
                    if (mVideoInfo != null) {
                        // 回転情報付きである場合、APIレベルに合わせて動画のwidth/height情報をテクスチャサイズに反映する.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        // A separate retriever is opened on the same path only to read the
                        // rotation tag; the controller's own VideoInfo does not supply it.
                        mediaMetadataRetriever.setDataSource(filePath);
                        // The rotation metadata is in degrees. On API 21 and above, 90 and 270
                        // swap the texture size: for example, a 1920x1080 clip tagged 90 becomes
                        // 1080x1920. A clip without the tag counts as 0.
                        String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        // The retriever is released before the value is parsed; the rotation
                        // string is already copied out, so parsing does not need it.
                        try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                        // Integer.parseInt throws NumberFormatException if the tag is not a plain
                        // integer; only a missing tag maps to 0.
                        int videoRotation = rotation != null ? Integer.parseInt(rotation) : 0;

                        // Below API 21 the width and height are used as they are, whatever the
                        // rotation tag says.
                        if (Build.VERSION.SDK_INT < 21) {
                            // APIレベル20以下の場合、width/heightをそのまま反映する.
                            mVideoGlLayer.changeImageSize(mVideoInfo.getWidth(), mVideoInfo.getHeight());
                        } else {
                            // APIレベル21以上かつ回転情報が(90/270)の場合、width/heightを入れ替える.
                            if((videoRotation == 90) || (videoRotation == 270)){
                                mVideoGlLayer.changeImageSize(mVideoInfo.getHeight(), mVideoInfo.getWidth());
                            } else {
                                // APIレベルが21以上かつ回転情報付きでない場合、width/heightをそのまま反映する.
                                mVideoGlLayer.changeImageSize(mVideoInfo.getWidth(), mVideoInfo.getHeight());
                            }
                        }
                    }
                    // プレゼンテーション時刻.
                    mPresentationTimeUs =  0;
                }
            }
        }else{
            // Covers both null and "" paths, as TextUtils.isEmpty treats them alike.
            openFileError = -3;
        }

        return openFileError;
    }

    /**
     * ファイルを閉じる
     */
    public int closeFile(){
        int closeFileError = 0;
        // After this mVideoController is null, so decodeRequest stops fetching frames and a second
        // call returns 0 without touching the controller.
        if(mVideoController != null){
            closeFileError = mVideoController.closeFile();
            mVideoController = null;
        }
        return closeFileError;
    }

    /**
     * プレイヤーごとの時間を管理するオブジェクトを渡す
     * @param timeManager プレイヤーごとの時間を管理するオブジェクト
     */
    public void setTimeManager(TimeManager timeManager){
        // Nothing polls until this is set: onCheckMethod, setNowFrame, playPauseMethod and
        // toVideoStart all do nothing while it is null.
        mTimeManager = timeManager;
    }

    /**
     * ビデオインフォメーションを外部から呼び出す
     */
    public VideoInfo getVideoInfo(){
        return mVideoInfo;
    }

    /**
     * プレゼンテーションタイムを返す
     * @return long プレゼンテーションタイム
     */
    public long getPresentationTimeUs(){
        return mPresentationTimeUs;
    }

    /**
     * UIの有効/無効を設定する
     * @param enable 有効なら<code>true</code>
     */
    public void setUiEnable(boolean enable){
        if (mPlayerView != null) {
            mPlayerView.setEnabled(enable);
        }
    }

    /**
     * 命令種類の同期制御.
     * @param instructionSyncController 命令種類の同期制御.
     */
    public void setInstructionSyncController(InstructionSyncController instructionSyncController) {
        // Passing null changes nothing, and any earlier controller and receivers are kept. The
        // five receivers registered below each act only when the broadcast's "bcextra_player_list"
        // contains mPlayerId.
        if (instructionSyncController != null) {
            mInstructionSyncController = instructionSyncController;

            // 命令種別を受信する.
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_instruction_type");
            // LocalBroadcastManager delivers these on the main thread, whereas mInstructionType is
            // read by decodeRequest on the timer thread.
            mSetInstructionTypeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveSetInstructionType(intent);
                }
            };
            // Unregistered only in releaseInstructionSyncController, which onDestroy calls.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetInstructionTypeReceiver, filter);

            // 反転を受信する.
            filter = new IntentFilter();
            filter.addAction("action_reversal_type");
            mSetReversalTypeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveSetReversalType(intent);
                }
            };
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetReversalTypeReceiver, filter);

            // 回転角度を受信する.
            filter = new IntentFilter();
            filter.addAction("action_rotation_angle");
            mSetRotationAngleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveSetRotationAngle(intent);
                }
            };
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetRotationAngleReceiver, filter);

            // パン操作を受信する.
            filter = new IntentFilter();
            filter.addAction("action_translation");
            mSetTranslationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveSetTranslation(intent);
                }
            };
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetTranslationReceiver, filter);

            // 拡大縮小率を受信する.
            filter = new IntentFilter();
            filter.addAction("action_zoom_level");
            mSetZoomLevelReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveSetZoomLevel(intent);
                }
            };
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetZoomLevelReceiver, filter);
        }
    }

    /**
     * 命令種類の同期制御を取り外す.
     */
    private void releaseInstructionSyncController() {
        // 命令種別受信を外す.
        if (mSetInstructionTypeReceiver != null) {
            // Each receiver is unregistered only if it was registered and is then nulled, so
            // calling this when setInstructionSyncController never ran, or calling it twice, does
            // nothing.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetInstructionTypeReceiver);
            mSetInstructionTypeReceiver = null;
        }
        // 反転処理を外す.
        if (mSetReversalTypeReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetReversalTypeReceiver);
            mSetReversalTypeReceiver = null;
        }
        // 回転処理を外す.
        if (mSetRotationAngleReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetRotationAngleReceiver);
            mSetRotationAngleReceiver = null;
        }
        // パン処理を外す.
        if (mSetTranslationReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetTranslationReceiver);
            mSetTranslationReceiver = null;
        }
        // 拡大縮小率処理を外す.
        if (mSetZoomLevelReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetZoomLevelReceiver);
            mSetZoomLevelReceiver = null;
        }
        // After this, setNowFrame, playPauseMethod and startPlayVideo still update
        // mInstructionType locally but no longer tell the shared controller.
        mInstructionSyncController = null;
    }

    /** 命令種類の受信. */
    private BroadcastReceiver mSetInstructionTypeReceiver = null;
    /**
     * 命令種別の受信.
     * @param intent インテント.
     */
    private void onReceiveSetInstructionType(Intent intent) {
        // contains(mPlayerId) boxes the int, and ArrayList compares by Integer.equals, so the
        // match is by value.
        Bundle bundle = intent.getExtras();
        ArrayList<Integer> playerList = bundle.getIntegerArrayList("bcextra_player_list");
        if (playerList != null) {
            if (playerList.contains(mPlayerId)) {
                // 命令種別.
                int instruction = bundle.getInt("bcextra_instruction_type");
                // If the extra is missing, Bundle.getInt returns 0, which selects key-frame
                // decoding.
                mInstructionType = instruction;
            }
        }
    }
    /** 反転状態の受信. */
    private BroadcastReceiver mSetReversalTypeReceiver = null;
    /**
     * 反転状態の受信.
     * @param intent インテント.
     */
    private void onReceiveSetReversalType(Intent intent) {
        // Same player-list filter as the other receivers; the flip value is passed on without a
        // range check.
        Bundle bundle = intent.getExtras();
        ArrayList<Integer> playerList = bundle.getIntegerArrayList("bcextra_player_list");
        if (playerList != null) {
            if (playerList.contains(mPlayerId)) {
                // 反転状態.
                int reversalType = bundle.getInt("bcextra_reversal_type");

                if (mVideoGlLayer != null) {
                    mVideoGlLayer.setReversalType(reversalType);
                }
                // Runs even when mVideoGlLayer is null; it has no body here.
                checkReversalBtn();
            }
        }
    }
    /** 回転角度の受信. */
    private BroadcastReceiver mSetRotationAngleReceiver = null;
    /**
     * 回転角度の受信.
     * @param intent インテント.
     */
    private void onReceiveSetRotationAngle(Intent intent) {
        // The angle is a float passed straight to the GL layer; getRotateAngle reads it back from
        // there.
        Bundle bundle = intent.getExtras();
        ArrayList<Integer> playerList = bundle.getIntegerArrayList("bcextra_player_list");
        if (playerList != null) {
            if (playerList.contains(mPlayerId)) {
                // 回転角度.
                float rotationAngle = bundle.getFloat("bcextra_rotation_angle");

                if (mVideoGlLayer != null) {
                    // A missing extra gives 0.0f from Bundle.getFloat.
                    mVideoGlLayer.setRotateAngle(rotationAngle);
                }
            }
        }
    }
    /** パン操作の受信. */
    private BroadcastReceiver mSetTranslationReceiver = null;
    /**
     * パン操作の受信.
     * @param intent インテント.
     */
    private void onReceiveSetTranslation(Intent intent) {
        // The two values are differences from the last pan step, not absolute positions, so each
        // broadcast adds to the current offset held by the GL layer.
        Bundle bundle = intent.getExtras();
        ArrayList<Integer> playerList = bundle.getIntegerArrayList("bcextra_player_list");
        if (playerList != null) {
            if (playerList.contains(mPlayerId)) {
                // パン操作.
                float diffMovementX = bundle.getFloat("bcextra_diff_movement_x");
                float diffMovementY = bundle.getFloat("bcextra_diff_movement_y");

                if (mVideoGlLayer != null) {
                    // Skipped when no layer exists, so pans broadcast before initGlLayer are lost.
                    mVideoGlLayer.setTranslate(diffMovementX, diffMovementY);
                }
            }
        }
    }
    /** 拡大縮小率の受信. */
    private BroadcastReceiver mSetZoomLevelReceiver = null;
    /**
     * 拡大縮小率の受信.
     * @param intent インテント.
     */
    private void onReceiveSetZoomLevel(Intent intent) {
        // Only the zoom difference reaches the GL layer.
        Bundle bundle = intent.getExtras();
        ArrayList<Integer> playerList = bundle.getIntegerArrayList("bcextra_player_list");
        if (playerList != null) {
            if (playerList.contains(mPlayerId)) {
                // 拡大縮小.
                float diffLevel = bundle.getFloat("bcextra_diff_zoom_level");
                float focusX = bundle.getFloat("bcextra_center_point_x");
                float focusY = bundle.getFloat("bcextra_center_point_y");

                if (mVideoGlLayer != null) {
                    // With a missing extra the difference is 0.0f.
                    mVideoGlLayer.setZoomLevel(diffLevel);
                }
            }
        }
    }

    /*============================================
     *
     *  外部クラスから呼び出されるメソッドここまで
     *
     *===========================================*/


    /**
     * 定期的にタイムマネージャーを参照して現在の状態から再生すべきフレームを再生する
     */
    private void startCheckTimer() {
        // タイマを停止する.
        stopCheckTimer();
        // stopCheckTimer above always leaves mCheckTimer null, so this always builds a fresh
        // Timer; calling it twice never leaves two timers running.
        if (mCheckTimer == null) {
            // タイマを開始する.
            mCheckTimer = new Timer();
            // java.util.Timer runs the task on its own background thread with a fixed delay of 16
            // ms after a first run at once, about 60 ticks a second, so onCheckMethod and
            // decodeRequest run off the main thread.
            mCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onCheckMethod();
                }
            }, 0, CHECK_INTERVAL);
        }
    }

    /**
     * 再生・停止に関わらず定期タイマを行っている場合は停止する.
     */
    private void stopCheckTimer() {
        if (mCheckTimer != null) {
            mCheckTimer.cancel();
            mCheckTimer = null;
        }
    }

    /**
     * 定期的にタイムマネージャーを参照して現在の状態から再生すべきフレームを再生する
     */
    private void onCheckMethod() {
        // タイムマネージャがnull以外の場合
        if (mTimeManager != null) {
            // タイムマネージャから現在のプレゼンテーション時刻を取得する.
            long presentationTimeUs = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerId);
            // Long.MAX_VALUE means the TimeManager has no time for this player; the last displayed
            // time is used instead. Otherwise the time is clamped to 0..duration, but only once a
            // file is open. A frame is decoded only when the result differs from the last
            // requested time, while the rate check and the UI post happen on every tick.
            if (presentationTimeUs != Long.MAX_VALUE) {
                if (mVideoInfo != null) {
                    // 最小値を設定する.
                    if (presentationTimeUs < 0) {
                        // For example, with a 2,000,000 µs clip, -30 becomes 0 and 2,100,000
                        // becomes 2,000,000.
                        presentationTimeUs = 0;
                    } else {
                        // 最大値を設定する.
                        if (presentationTimeUs > mVideoInfo.getDurationUs()) {
                            presentationTimeUs = mVideoInfo.getDurationUs();
                        }
                    }
                }
            } else {
                // The value is the last time written by labelUpdate, -1 before any refresh, in
                // which case decodeRequest skips the negative time.
                presentationTimeUs = mLastPresentationTimeUs;
            }
            // 現在のプレイレートを取得する.
            double moviePlayRate = mTimeManager.getPlayRateFromPlayer(mPlayerId);
            // プレゼンテーションタイムリクエストの有無を確認する.
            if (mLastPresentationTimeUsFromTimeManager != presentationTimeUs) {
                // プレゼンテーションタイムの更新.
                decodeRequest(presentationTimeUs, moviePlayRate);
                // 前回のタイマーとして記録する.
                mLastPresentationTimeUsFromTimeManager = presentationTimeUs;
            }
            // プレイレートの更新.
            checkMoviePlayRate(moviePlayRate);

            //ＵＩの更新
            updateAllUi();

        }
    }

    /**
     * プレゼンテーションタイムをデコードする
     * @param movieDecodeTime 再生の時刻
     * @param rate プレイレート(等倍なら1.0)
     */
    private void decodeRequest(long movieDecodeTime, double rate) {
        // ビデオインフォメーションの確認
        if (mVideoInfo != null) {
            // Negative times, which come only from the -1 fallback, and times past the end are not
            // decoded.
            if (movieDecodeTime >= 0 && movieDecodeTime <= mVideoInfo.getDurationUs()) {
                // 読み込み時に表示中である場合、フレームを更新する.
                if (mVideoController != null) {
                    // 命令種別で分岐
                    switch (mInstructionType) {
                        // Type 2 and any unknown value go through getVideoFrame, like type 1.
                        case 2:
                        default:{
                            // 命令種別:インター再生.
                            VideoFrame videoFrame = mVideoController.getVideoFrame(movieDecodeTime, rate);
                            if (videoFrame != null) {
                                // 描画更新.
                                drawUpdate(videoFrame.getImage(), videoFrame.getPresentationTimeUs());
                                // プレゼンテーション時刻の設定.
                                mPresentationTimeUs = videoFrame.getPresentationTimeUs();
                            }
                            break;
                        }

                        // Type 0, set by setNowFrame, uses getVideoKeyFrame, which is passed the
                        // same time and rate.
                        case 0:{
                            // 命令種別: イントラ再生.
                            VideoFrame videoFrame = mVideoController.getVideoKeyFrame(movieDecodeTime, rate);
                            if (videoFrame != null) {
                                // 描画更新.
                                drawUpdate(videoFrame.getImage(), videoFrame.getPresentationTimeUs());
                                // プレゼンテーション時刻の設定.
                                mPresentationTimeUs = videoFrame.getPresentationTimeUs();
                            }
                            break;
                        }

                        // Type 1 takes the same path as type 2; the controller receives the rate
                        // in both.
                        case 1:{
                            // 命令種別:インター再生.
                            VideoFrame videoFrame = mVideoController.getVideoFrame(movieDecodeTime, rate);
                            if (videoFrame != null) {
                                // 描画更新.
                                drawUpdate(videoFrame.getImage(), videoFrame.getPresentationTimeUs());
                                // プレゼンテーション時刻の設定.
                                mPresentationTimeUs = videoFrame.getPresentationTimeUs();
                            }
                            break;
                        }

                    }
                }
            } else if(movieDecodeTime >= 0 && movieDecodeTime > mVideoInfo.getDurationUs()) {
                // 動画の末尾時間を超えた場合は何もしない.
            }
        }

    }

    /**
     * デコードした動画のフレームの描画更新(処理なし).
     * @param data 動画フレームのデータ.
     * @param presentationTimeUs フレームのプレゼンテーション時刻.
     */
    private void drawUpdate(ByteBuffer data, long presentationTimeUs) {
    }

    /**
     * 現在の再生レートを確認する
     * @param nowRate 現在のプレイレート
     */
    private void checkMoviePlayRate(double nowRate) {
        // プレイレートが0の場合
        if (nowRate == 0.0) {

            // mLastPlayRate keeps the last non-zero rate, so a later playPauseMethod(true) resumes
            // at it.
            mPlayStatus = STATUS_PAUSE;
        }else {
            // プレイレートが0以外の場合は再生中
            // 現在の再生レートを保持.
            mLastPlayRate = nowRate;

            // Exactly 1.0 maps to STATUS_REALTIME_PLAY, and any other non-zero rate, such as 0.5
            // or 2.0, maps to STATUS_PLAY. Before a file is open every non-zero rate is
            // STATUS_PLAY.
            if (mVideoInfo != null) {
                // 再生レートが等倍の場合
                if (nowRate == 1.0) {
                    // The comparison is exact, so a rate such as 0.999 still counts as
                    // STATUS_PLAY.
                    mPlayStatus = STATUS_REALTIME_PLAY;
                } else {
                    mPlayStatus = STATUS_PLAY;
                }
            } else {
                mPlayStatus = STATUS_PLAY;
            }
        }
    }

    /**
     * 再生/ポーズの処理(タイムマネージャを更新する）
     * @param play 再生なら<code>true</code> ポーズなら<code>false</code>
     */
    private void playPauseMethod(boolean play){
        // Resuming writes mLastPlayRate back to the TimeManager; if no non-zero rate has been seen
        // yet that value is 0, so the player stays paused in the TimeManager even though
        // mPlayStatus says playing until the next tick.
        if(play){
            if (mTimeManager != null) {
                // 動画の再生レートを設定する.
                mTimeManager.setPlayRateFromPlayer(mPlayerId, mLastPlayRate);
                // 再生中とする.
                mPlayStatus = STATUS_PLAY;
                // 現在のプレイレートが０ではなく、命令種別同期がある場合
                if ((mLastPlayRate != 0) && (mInstructionSyncController != null)) {
                    // 命令種別:リアルタイムプレイを設定する.
                    int instructionType = 2;
                    // Type 2 is sent only when the resumed rate is non-zero, so full-frame
                    // decoding replaces the key-frame mode left by a seek.
                    mInstructionSyncController.setInstructionTypeFromPlayer(mPlayerId, instructionType);
                    mInstructionType = instructionType;
                }
            }
        }else{
            // Only the rate goes to 0; the current position in the TimeManager is kept for the
            // next resume.
            if (mTimeManager != null) {
                // タイムマネージャ更新.
                mTimeManager.setPlayRateFromPlayer(mPlayerId, 0);
                // 動画再生停止.
                mPlayStatus = STATUS_PAUSE;

            }
        }
    }

    /**
     * すべてのUIを更新する
     */
    private void updateAllUi(){
        // UIハンドラ
        mUiThreadHandler.post(new Runnable() {
            // The timer thread cannot touch views, so this Runnable runs on the main thread
            // through the Handler made in onCreateView. One is posted on every tick, including
            // while paused.
            @Override
            public void run() {
                // 再生/停止ボタン制御.
                checkPlayBtnMode();
                // 再生倍速表示制御.
                checkRealtimeRate();
                // 時間表示制御.
                updateTimeUi();
            }
        });
    }

    /**
     * 再生、一時停止モードのUI更新処理
     */
    private void checkPlayBtnMode(){
            // Branches on the status set by checkMoviePlayRate during the same tick that posted
            // this refresh.
            switch (mPlayStatus) {
                case STATUS_PAUSE:{
                    // ストップモード
                    break;
                }
                case STATUS_PLAY:{
                    // プレイモード
                    break;
                }
                case STATUS_REALTIME_PLAY:{
                    // リアルタイム再生モード
                    break;
                }
            }

    }

    /**
     * リアルタイム再生のUI更新
     */
    private void checkRealtimeRate(){
    }

    /**
     * 再生シークバーの位置とシークバー周辺のタイムリピートUIの更新
     */
    private void updateTimeUi(){
        labelUpdate();
    }

    /**
     *  再生時間更新
     */
    private void labelUpdate(){
        // マイクロ秒をミリ秒にする.
        int time = (int)mPresentationTimeUs/1000;
        // For example, mPresentationTimeUs 65,432,000 gives time 65,432 ms, then milliseconds 432,
        // sec 5, min (65 - 5) % 3600 / 60 = 1 and hour 0.
        int milliseconds = time % 1000;
        int sec = time/1000%60;
        int min = (time/1000 - sec)%3600/60;
        int hour = (time/1000)/3600;

        // Stored so that onCheckMethod can reuse this time when the TimeManager reports
        // Long.MAX_VALUE.
        mLastPresentationTimeUs = mPresentationTimeUs;
    }

    /**
     * クリックイベントの処理を行う.
     */
    private class ClickListenerImpl implements View.OnClickListener {


        /**
         * Only the view with id backRelativeLayout is handled; it finishes the hosting activity,
         * and every other id is ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backRelativeLayout:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * グリッドエフェクトの表示・非表示.
     * @param isHidden trueの場合グリッドを非表示にする.
     */
    public void setEffectGlLayerHidden(boolean isHidden) {
        // GONE also removes the view from layout, while VISIBLE shows it again.
        int visibility = isHidden ? View.GONE : View.VISIBLE;
        // The trim screen's layout has no grid view, so there is nothing to show or hide.
        if (mEffectView != null) {
            mEffectView.setVisibility(visibility);
        }
    }

    /**
     * 反転ボタンの状態更新(処理なし)
     */
    private void checkReversalBtn(){
    }

    /**
     * textureAlpha設定
     * 0.0f - 1.0fで指定
     * @return 成功<code>0</code> 　テクスチャがまだ出来てない<code>-1</code>
     */
    public int setTextureAlpha(float alpha){
        int error;
        // Returns -1 before the GL surface callback has run; the alpha value is passed on without
        // checking the 0.0 to 1.0 range.
        if(!mIsPreparedVideoGlLayer || mVideoGlLayer == null){
            error = -1;
        }else{
            mVideoGlLayer.setTextureAlpha(alpha);
            error = 0;

        }
        return error;
    }

    /**
     * 角度を取得する
     * @return 角度 0f〜360f 0fが上下 90fが左右　180fが逆さま(VideoGlLayerが無い場合は-1)
     */
    public float getRotateAngle(){
        // -1 marks "no layer", outside the 0 to 360 range a real angle uses.
        float angle = -1;
        if(mVideoGlLayer != null){
            angle = mVideoGlLayer.getRotateAngle();
        }
        return angle;
    }

    /**
     * 反転タイプを取得
     * @return 反転タイプ(VideoGlLayerが無い場合は-1)
     */
    public float getReversalType(){
        // Returned as a float even though the broadcast delivers the flip type as an int.
        float type = -1;
        if(mVideoGlLayer != null){
            type = mVideoGlLayer.getReversalType();
        }
        return type;
    }


    //=================================================================================
    //ボタントリガー
    //=================================================================================
    /**
     * 再生ボタントリガー
     */
    private void startPlayVideo() {
        // 動画再生.
        mPlayStatus = STATUS_PLAY;
        // mPlayStatus is set even without a TimeManager, but then the next tick never runs a rate
        // check to confirm or correct it.
        if (mTimeManager != null) {
            // タイムマネージャ更新.
            double realTimeMoviePlayRate = 1;
            // Rate 1 is equal speed; on the next tick checkMoviePlayRate turns it into
            // STATUS_REALTIME_PLAY once a file is open.
            mTimeManager.setPlayRateFromPlayer(mPlayerId, realTimeMoviePlayRate);

            if (mInstructionSyncController != null) {
                // 命令種別: リアルタイム再生.
                int instructionType = 2;
                mInstructionSyncController.setInstructionTypeFromPlayer(mPlayerId, instructionType);
                mInstructionType = instructionType;
            }
        }
    }




    /**
     * 再生・一時停止のトリガー
     */
    private void startAndPauseVideo() {
        // Both playing states pause, and only STATUS_PAUSE resumes, using the last non-zero rate
        // stored by checkMoviePlayRate.
        switch (mPlayStatus) {
            case STATUS_PAUSE: {
                // ポーズ中は再生する.
                playPauseMethod(true);
                break;
            }
            case STATUS_PLAY: {
                // 再生中はポーズにする.
                playPauseMethod(false);
                break;
            }
            case STATUS_REALTIME_PLAY: {
                // リアルタイムプレイ時はポーズにする.
                playPauseMethod(false);
                break;
            }
        }
    }
    /**
     * 動画の頭出しトリガー
     */
    private void toVideoStart() {
        // Without a TimeManager nothing happens, and the displayed frame stays where it was.
        if (mTimeManager != null) {

            // The rate is set to 0 before the position is moved to 0. The next tick reads time 0,
            // and decodes it if it differs from the last requested time.
            mTimeManager.setPlayRateFromPlayer(mPlayerId, 0);
            // タイムマネージャを0にする.
            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, 0);
        }
    }

    /**
     * mTimeManager is used without a null check, so this needs setTimeManager to have run first.
     */
    private void setPlayerRate(){
        // Steps through 1, 2, 3, 4 and back to 1: from the start value 1.0 the calls give 2.0,
        // 3.0, 4.0 and then 1.0, because 4 is caught by the >= 4 branch.
        if(playerRate >= 4){
            playerRate = 1;
        }else{
            playerRate +=1;
        }
        // The rate takes effect on the next tick, where checkMoviePlayRate maps 1.0 to
        // STATUS_REALTIME_PLAY and the other rates to STATUS_PLAY.
        mTimeManager.setPlayRateFromPlayer(mPlayerId, playerRate);
    }


}
