/*
 * Drives a fixed-length BVH animation through a shared TimeManager and mirrors its state to a
 * PlayerListener, without drawing anything itself. Touch gestures, seek-bar events and the public
 * play, step and seek calls write a play rate or a presentation time for mPlayerId into the
 * TimeManager. Some of them also send an instruction type to the InstructionSyncController. A
 * Timer that runs while the fragment is resumed reads the time and rate back, stores them, derives
 * the play status and posts label, progress and play-button updates to the main thread. openFile
 * must be called, after setPlayerListener, before times are clamped or stored, because it installs
 * the VideoInfo that supplies the duration.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.exilimanalyzerforgolf.player.InstructionSyncController;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.TouchController;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

/**
 * 简易的播放器 可播bvh动画
 * 可设置touchController进行多种播放控制
 */
public class BvhPlayerFragment extends SimplePlayerFragment {
    //动画状态
    public static final int STATUS_PAUSE = 0;
    public static final int STATUS_PLAY = 1;
    public static final int STATUS_REAL_TIME_PLAY = 2;

    private TouchController.OnTouchControllerListener wwTouchControllerListener;
    private GLSurfaceView mPlayerView;
    private PlayerListener playerListener;
    private int mPlayerId;
    private TimeManager mTimeManager;

    private int videoIndex; //在container中的顺序
    private double videoDefaultPlayRate;
    /**
     * Step of the speed cycle run by setPlayerRate, 1.0 → 0.5 → 0.3 → 0.1 → 1.0; playOrPause plays
     * at this rate.
     */
    private double speedPlayRate = 0.1;
    /**
     * Rate the next playPauseMethod(true) sends; set from speedPlayRate or videoDefaultPlayRate
     * depending on the caller.
     */
    private double playerRate = 0.1;
    private int mPlayStatus = STATUS_PAUSE; //默认暂停状态
    private int mBeforeTouchPlayStatus = STATUS_PAUSE; //默认暂停状态
    private int mInstructionType = 2;

    /**
     * Integer division gives a timer period of 16 ms, about 60 checks per second.
     */
    private int CHECK_INTERVAL = 1000 / 60; //1s 60帧
    /**
     * Stays -1 until openFile sets it to 0; afterwards it only takes times that decodeRequest
     * finds within 0..duration.
     */
    private long mPresentationTimeUs = -1;
    /**
     * Written by labelUpdate on the main thread and read as a fallback when the TimeManager
     * returns Long.MAX_VALUE.
     */
    private long mLastPresentationTimeUs = -1;
    private VideoInfo mVideoInfo; //动画消息
    private Context mContext;
    private int angle;
    private InstructionSyncController mInstructionSyncController;
    private int reversal;

    private Timer mCheckTimer; //定时获取解码时间的 timer

    private Handler mUiThreadHandler; //主线程Handler 更新UI

    private boolean setTouchAble;
    private boolean setWhieteBgColor;
    private boolean mSeekBarUserControl = false;
    private boolean mIsPreparedVideoGlLayer = false;
    private boolean interceptTouch;

    @Override
    public void setInterceptTouch(boolean _interceptTouch) {
        interceptTouch = _interceptTouch;
    }

    @Override
    public void setWWTouchControllerListener(TouchController.OnTouchControllerListener listener) {
        wwTouchControllerListener = listener;
    }

    @Override
    public TouchController.OnTouchControllerListener getWWTouchControllerListener() {
        // A new adapter is built on each call; every gesture is forwarded to the matching private
        // ww* handler of this fragment.
        return new TouchController.OnTouchControllerListener() {
            //TouchController联动方法
            @Override
            public void onTouchBegan() {
                wwOnTouchBegan();
            }

            @Override
            public void onSingleTap() {
                wwOnSingleTap();
            }

            @Override
            public void onDoubleTap() {
                wwOnDoubleTap();
            }

            @Override
            public void onOneFingerSwipe(int aStatus, long aDiffTimeUs) {
                wwOnOneFingerSwipe(aStatus, aDiffTimeUs);
            }

            @Override
            public void onFlick(double aPlayRate) {
                wwOnFlick(aPlayRate);
            }

            @Override
            public void onZoom(PointF aZoomCenterNdc, float aDiffZoomLevel) {
                wwOnZoom(aZoomCenterNdc, aDiffZoomLevel);
            }

            @Override
            public void onTwoFingersSwipe(int aStatus, float aDiffMovementXNdc,
                                          float aDiffMovementYNdc) {
                wwOnTwoFingersSwipe(aStatus, aDiffMovementXNdc, aDiffMovementYNdc);
            }
        };
    }

    /*************************************************************
     * 设置播放器事件监听器
     *************************************************************/
    @Override
    public void setPlayerListener(PlayerListener listener) {
        // The single-argument form always reports as container slot 0.
        setPlayerListener(0, listener);
    }

    @Override
    public void setPlayerListener(int index, PlayerListener listener) {
        videoIndex = index;
        playerListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The main-thread Handler is created here because the timer thread posts all UI work
        // through it, so this must run before onResume starts the timer.
        mContext = getActivity();
        mUiThreadHandler = new Handler();
        // The arguments must carry this key; the id selects this player in every TimeManager and
        // InstructionSyncController call.
        mPlayerId = getArguments().getInt("key_PlayerId");
        init(); //初始化

        // An empty placeholder view is returned; this fragment renders nothing itself.
        return new View(mContext);
    }

    /*************************************************************
     * 播放器销毁
     *************************************************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*************************************************************
     * 恢复播放
     *************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        startCheckTimer();
    }

    /*************************************************************
     * 暂停播放
     *************************************************************/
    @Override
    public void onPause() {
        super.onPause();
        //告知播放器 暂停播放
        playPauseMethod(false);
        stopCheckTimer();
    }

    /*************************************************************
     * 用于获取播放时间
     *************************************************************/

    /**
     * 开始定时获取 解码pts线程
     */
    private void startCheckTimer() {
        //停止
        stopCheckTimer();

        if (mCheckTimer == null) {
            mCheckTimer = new Timer();

            TimerTask task = new TimerTask() {
                public void run() {
                    onCheckMethod();
                }
            };

            // Runs at once and then every CHECK_INTERVAL ms on the Timer's own thread, not the UI
            // thread.
            mCheckTimer.schedule(task, 0, CHECK_INTERVAL);
        }
    }

    /**
     * 停止获取时间的线程
     */
    private void stopCheckTimer() {
        if (mCheckTimer != null) {
            mCheckTimer.cancel();
            // Clearing the reference lets the next startCheckTimer create a fresh Timer; a
            // cancelled Timer cannot be scheduled again.
            mCheckTimer = null;
        }
    }

    /**
     * 用于 获取时间所用的 方法
     */
    private void onCheckMethod() {
        // Each tick reads time and rate from the TimeManager, stores them, and posts a UI refresh.
        // Nothing happens while no TimeManager is set.
        long pts;

        if (mTimeManager != null) {
            long tempPts = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerId);

            // Long.MAX_VALUE means the player gave no time; the last time shown on screen is
            // reused instead.
            if (tempPts != Long.MAX_VALUE) {
                pts = tempPts;

                if (mVideoInfo != null) { //对为合法范围 实行越界处理
                    //边界处理
                    if (pts < 0) {
                        pts = 0;
                    } else if (pts > mVideoInfo.getDurationUs()) {
                        pts = mVideoInfo.getDurationUs();
                    }
                }
            } else {
                //如果 无法获取 使用上一次的数据
                pts = mLastPresentationTimeUs;
            }

            // The rate is read on each tick, so a rate set by a gesture or another caller also
            // shows up in mPlayStatus.
            double moviePlayRateTemp = mTimeManager.getPlayRateFromPlayer(mPlayerId);

            //解码
            decodeRequest(pts, moviePlayRateTemp);

            //实时速度的修改
            checkMoviePlayRate(moviePlayRateTemp);

            //UI处理
            updateAllUi();
        }
    }

    /**
     * 更新当前 所有可视UI
     */
    private void updateAllUi() {
        // The callbacks run on the main thread; they read mPlayStatus and mPresentationTimeUs as
        // the timer thread last wrote them.
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                checkPlayBtnMode();
                checkRealtimeRate();
                updateTimeUi();
            }
        });
    }

    /**
     * 刷新 播放键-》显示为 播放状态 还有 暂停状态
     */
    private void checkPlayBtnMode() {
        if (playerListener != null) {
            // STATUS_PLAY and STATUS_REAL_TIME_PLAY both report as playing; only STATUS_PAUSE
            // reports false.
            switch (mPlayStatus) {
                case STATUS_PAUSE:
                    playerListener.onPlayStatusChanged(videoIndex, false);
                    break;

                case STATUS_PLAY:
                    playerListener.onPlayStatusChanged(videoIndex, true);
                    break;
                case STATUS_REAL_TIME_PLAY:
                    playerListener.onPlayStatusChanged(videoIndex, true);
                    break;
            }
        }
    }

    /**
     * 刷新 速度显示-》当前播放倍速
     */
    private void checkRealtimeRate() {
        if (mTimeManager != null) {
            mTimeManager.getPlayRateFromPlayer(mPlayerId);
        }
    }

    /**
     * 更新播放时间
     */
    //播放进度
    private void updateTimeUi() {
        //刷新 Label
        labelUpdate();
        //用户手动拖动进度条的情况下 不调用此方法
        if (!mSeekBarUserControl) {
            if (playerListener != null) {
                playerListener.onPlayProgressChanged(videoIndex, mPresentationTimeUs);
            }
        }
    }

    /**
     * Formats minutes:seconds:hundredths; e.g. 83,456,000 µs → ms 83456 → hundredths 45, seconds
     * 23, minute (83-23)/60 = 1 → "01:23:45".
     */
    private void labelUpdate() {
        //时间显示
        //long -> int
        int ms = (int) mPresentationTimeUs / 1000;
        int mss = (ms % 1000) / 10;
        int seconds = (ms / 1000) % 60;
        int minute = ((ms / 1000 - seconds) % 3600) / 60;
        int hour = ((ms / 1000) / 3600);
        String display = String.format("%02d:%02d:%02d", minute, seconds, mss);

        //回调给当前页面 显示时间
        if (playerListener != null) {
            playerListener.onPlayTimeUsChanged(videoIndex, display);
        }

        // Records what was just displayed, so a tick with no time from the player repeats this
        // value.
        mLastPresentationTimeUs = mPresentationTimeUs;
    }

    /**
     * 根据播放速度的变化 更新播放状态
     *
     * @param nowMoviePlayRate 当前播放速度
     */
    private void checkMoviePlayRate(double nowMoviePlayRate) {
        // Rate 0 means paused. A nonzero rate is also kept in videoDefaultPlayRate, which a single
        // tap later uses to resume at the last speed seen.
        if (nowMoviePlayRate == 0.0f) {
            mPlayStatus = STATUS_PAUSE; //暂停状态
        } else {
            videoDefaultPlayRate = nowMoviePlayRate;

            if (mVideoInfo != null) {
                // Only an exact 1.0 with video info loaded counts as real-time; e.g. 0.3 gives
                // STATUS_PLAY.
                if (nowMoviePlayRate == 1.0f) {
                    mPlayStatus = STATUS_REAL_TIME_PLAY; //实时播放状态
                } else {
                    mPlayStatus = STATUS_PLAY; //播放状态
                }
            } else {
                mPlayStatus = STATUS_PLAY; //播放状态
            }
        }
    }

    /*************************************************************
     * 解码 确认 解码最终请求
     *************************************************************/
    private void decodeRequest(long pts, double moviePlayRate) {
        // A time is stored only when it lies within 0..duration; without VideoInfo nothing is
        // stored and mPresentationTimeUs keeps its previous value.
        if (mVideoInfo != null) { //对为合法范围 实行越界处理
            //边界处理
            if (pts >= 0 && pts <= mVideoInfo.getDurationUs()) {
                mPresentationTimeUs = pts;
            } else if (pts >= 0 && pts > mVideoInfo.getDurationUs()) {
            }
        }
    }

    //初始化
    //初始状态
    private void init() {
        //停止状态
        mPlayStatus = STATUS_PAUSE;

        // Start paused; the timer moves the status once the TimeManager reports a nonzero rate.
        mIsPreparedVideoGlLayer = true;
    }

    /**
     * 触摸开始 先停止播放
     */
    private void wwOnTouchBegan() {
        //停止画面
        //保存暂停时的播放状态
        mBeforeTouchPlayStatus = mPlayStatus;
        // Touch-down always pauses; the earlier status is kept so the following single tap can
        // decide whether to resume.
        playPauseMethod(false);
    }

    /**
     * 触摸单击
     */
    private void wwOnSingleTap() {
        // Only STATUS_PAUSE resumes, at the last nonzero rate seen. STATUS_PLAY keeps the stop
        // made at touch-down. STATUS_REAL_TIME_PLAY matches no case and stays paused.
        switch (mBeforeTouchPlayStatus) {
            case STATUS_PAUSE:
                // 恢复默认倍速播放
                playerRate = videoDefaultPlayRate;
                playPauseMethod(true);
                break;

            case STATUS_PLAY:
                playPauseMethod(false);
                break;
        }
    }

    /**
     * 触摸双击
     */
    private void wwOnDoubleTap() {
        //全速播放
        mPlayStatus = STATUS_PLAY;
        // STATUS_PLAY set just above stays only if no TimeManager is present; otherwise rate 1.0
        // is sent and the status becomes real-time.
        if (mTimeManager != null) {
            //播放
            videoDefaultPlayRate = 1;
            mTimeManager.setPlayRateFromPlayer(mPlayerId, 1);
            mPlayStatus = STATUS_REAL_TIME_PLAY;

            if (mInstructionSyncController != null) {
                mInstructionType = 2;
                mInstructionSyncController.setInstructionTypeFromPlayer(
                        mPlayerId, mInstructionType);
            }
        }
    }

    /**
     * 触摸单指滑动
     *
     * @param aStatus     触摸状态（任何状态都按滑动处理）
     * @param aDiffTimeUs 移动的时间差
     */
    private void wwOnOneFingerSwipe(int aStatus, long aDiffTimeUs) {
        //获取时间
        if (mTimeManager != null) {
            // The base time is found the same way as in onCheckMethod: clamped to the duration, or
            // the last shown time when the player returns Long.MAX_VALUE.
            long tempPts = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerId);

            long pts = 0;

            if (tempPts != Long.MAX_VALUE) {
                pts = tempPts;

                if (mVideoInfo != null) { //对为合法范围 实行越界处理
                    //边界处理
                    if (pts < 0) {
                        pts = 0;
                    } else if (pts > mVideoInfo.getDurationUs()) {
                        pts = mVideoInfo.getDurationUs();
                    }
                }
            } else {
                pts = mLastPresentationTimeUs;
            }

            // The swipe offset is added to the clamped base and passed on as is; e.g. base
            // 2,000,000 and offset -500,000 seeks to 1,500,000 µs.
            long newPts = pts + aDiffTimeUs;
            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, newPts);

            if (mInstructionSyncController != null) {
                // A swipe sends instruction type 1, not the mInstructionType field, and leaves
                // that field unchanged.
                mInstructionSyncController.setInstructionTypeFromPlayer(
                        mPlayerId, 1);
            }
        }
    }

    /**
     * 触摸 左右滚屏/扔状态（单指）
     *
     * @param aPlayRate 播放速度
     */
    private void wwOnFlick(double aPlayRate) {
        //播放
        if (mTimeManager != null) {
            mTimeManager.setPlayRateFromPlayer(mPlayerId, aPlayRate);
        }

        //对应的锁步
        if (aPlayRate != 0.0f) {
            if (mInstructionSyncController != null) {
                mInstructionType = 2;
                mInstructionSyncController.setInstructionTypeFromPlayer(
                        mPlayerId, mInstructionType);
            }
        }
    }

    /**
     * 触摸 放大（多指）
     */
    private void wwOnZoom(PointF aZoomCenterNdc, float aDiffZoomLevel) {
    }

    /**
     * 触摸 的旋转动画（多指）
     */
    private void wwOnTwoFingersSwipe(int aStatus, float aDiffMovementXNdc, float aDiffMovementYNdc) {
        switch (aStatus) {
            default:
                break;
        }
    }

    /**
     * 播放或暂停
     *
     * @param play true 播放 false 暂停
     */
    @Override
    public void playOrPause(boolean play) {
        // Always plays at the cycled speed and replaces any rate chosen through setPlayType or a
        // single tap.
        playerRate = speedPlayRate;
        playPauseMethod(play);
    }

    /**
     * 播放/停止播放
     *
     * @param play true 播放 false 停止
     */
    private void playPauseMethod(boolean play) {
        // Status changes and rate writes happen only when a TimeManager is set; without one this
        // call does nothing.
        if (play) {
            if (mTimeManager != null) {
                mTimeManager.setPlayRateFromPlayer(
                        mPlayerId, playerRate);

                mPlayStatus = STATUS_PLAY; //播放状态

                //对应的锁步
                if (playerRate != 0.0f) {
                    if (mInstructionSyncController != null) {
                        mInstructionType = 2; //播放状态
                        mInstructionSyncController.setInstructionTypeFromPlayer(
                                mPlayerId, mInstructionType);
                    }
                }
            }
        } else {
            if (mTimeManager != null) {
                mTimeManager.setPlayRateFromPlayer(mPlayerId, 0.0f);
                mPlayStatus = STATUS_PAUSE; //暂停状态
            }
        }
    }

    /*************************************************************
     * 播放进度条事件触发
     * 由外部触发
     *************************************************************/

    /**
     * 用户拖动播放进度条时 停止播放
     */
    @Override
    public void onSeekBarStartTouch(WWPlayControllerView seekBar) {
        //拖动时 停止播放
        playPauseMethod(false);
        // While set, updateTimeUi stops sending progress and onSeekBarProgressChanged accepts user
        // drags as seeks.
        mSeekBarUserControl = true;
    }

    //用户拖动播放进度条 --> 反过来 修改 位置
    @Override
    public void onSeekBarProgressChanged(WWPlayControllerView aSeekBar, int aProgress,
                                         boolean aFromUser) {
        if (mVideoInfo == null) {
            return;
        }
        // Maps progress to time in proportion; e.g. duration 3,000,000 µs, progress 250 of max
        // 1000 → 750,000 µs.
        long pts = (long) (mVideoInfo.getDurationUs() * (aProgress / (double) aSeekBar.getMax()));

        if (aFromUser) {
            // Only changes made by the user after onSeekBarStartTouch seek; changes set by code
            // are ignored.
            if (mSeekBarUserControl) {
                if (mTimeManager != null) {
                    mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, pts);

                    if (mInstructionSyncController != null) {
                        mInstructionType = 0;
                        mInstructionSyncController.setInstructionTypeFromPlayer(
                                mPlayerId, mInstructionType);
                    }
                }
            }
        }
    }

    // 用户触碰播放进度条停止 激活 丢失焦点
    @Override
    public void onSeekBarStopTouch(WWPlayControllerView SeekBar) {
        mSeekBarUserControl = false;

        if (mTimeManager != null) {
            // Sends the last time the timer accepted, so the player settles on what the UI shows
            // when the drag ends.
            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, mPresentationTimeUs);

            if (mInstructionSyncController != null) {
                mInstructionType = 0;
                mInstructionSyncController.setInstructionTypeFromPlayer(
                        mPlayerId, mInstructionType);
            }
        }
    }

    /**
     * 用户点击播放进度条
     */
    @Override
    public void setPlayingTimes(final long time) {
        //先停止播放
        playPauseMethod(false);

        // With no TimeManager yet, the call is posted again on the main thread every 50 ms until
        // one is set.
        if (mTimeManager != null) {
            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, time);

            if (mInstructionSyncController != null) {
                mInstructionType = 0;
                mInstructionSyncController.setInstructionTypeFromPlayer(
                        mPlayerId, mInstructionType);
            }

            //通知
            if (playerListener != null) {
                // Progress is reported at once instead of waiting for the next timer tick.
                playerListener.onPlayProgressChanged(videoIndex, time);
            }
        } else {
            mUiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPlayingTimes(time);
                }
            }, 50);
        }
    }

    @Override
    public void toPrecOrNextFrame(int type) {
        //先停止
        playPauseMethod(false);

        if (mTimeManager != null) {
            // The step uses the player's live time rather than mPresentationTimeUs.
            long pts = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerId);
            // Long.MAX_VALUE means the player has no time to give: the step starts from the last
            // time shown, as the timer does.
            if (pts == Long.MAX_VALUE) {
                pts = mLastPresentationTimeUs;
            }

            //前后移动10ms
            pts += (type == 1 ? -10000L : 10000L);

            if (pts < 0) {
                pts = 0;
            }
            // The upper clamp reads mVideoInfo, so openFile must have run before stepping.
            if (pts > mVideoInfo.getDurationUs()) {
                pts = mVideoInfo.getDurationUs();
            }

            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, pts);

            if (mInstructionSyncController != null) {
                mInstructionType = 0;
                mInstructionSyncController.setInstructionTypeFromPlayer(
                        mPlayerId, mInstructionType);
            }
        }
    }

    /**
     * 暂停播放-》响应信号
     */
    @Override
    public void pausePlayVido() {
        //停止 发送指令 只有用户 触发时 才发指令
        playPauseMethod(false);
    }

    /**
     * 返回 播放进度条
     */
    @Override
    public long getPresentationTimeUs() {
        return mPresentationTimeUs;
    }

    @Override
    public void setPlayType(int type) {
        // Only chooses the rate for the next play; playback is not started. Values other than the
        // two handled are ignored.
        switch (type) {
            case STATUS_PAUSE:
                // 默认正常播放进行
                playerRate = videoDefaultPlayRate;
                break;

            case STATUS_PLAY:
                // 播放器默认成0.1的慢播放
                playerRate = speedPlayRate;
                break;
        }
    }

    @Override
    public double getPlayerRate() {
        // Returns the cycled speed, not playerRate, which a single tap or setPlayType may have
        // changed.
        return speedPlayRate;
    }

    @Override
    public void startAndPauseVideo() {
        // Toggles: paused starts at the current playerRate; either playing status pauses.
        switch (mPlayStatus) {
            case STATUS_PAUSE:
                playPauseMethod(true);
                break;
            case STATUS_PLAY:
                playPauseMethod(false);
                break;
            case STATUS_REAL_TIME_PLAY:
                playPauseMethod(false);
                break;
        }
    }

    /**
     * 视频到最前
     */
    @Override
    public void toVideoStart() {
        if (mTimeManager != null) {
            // Pauses and jumps to time 0; no instruction type is sent, unlike the seek-bar paths.
            mPlayStatus = STATUS_PAUSE;
            mTimeManager.setPlayRateFromPlayer(mPlayerId, 0);
            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, 0);
        }
    }

    /**
     * 视频最后
     */
    @Override
    public void toVideoEnd() {
        if (mTimeManager != null) {
            mPlayStatus = STATUS_PAUSE;
            mTimeManager.setPlayRateFromPlayer(mPlayerId, 0);
            // The end time comes from mVideoInfo, so openFile must have run first.
            mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, mVideoInfo.getDurationUs());
        }
    }

    /**
     * 设置播放器的倍率
     */
    @Override
    public void setPlayerRate() {
        // The checks test speedPlayRate, not rate, so at most one matches; a speed outside the
        // four steps is kept as it is.
        double rate = speedPlayRate;
        if (speedPlayRate == 1.0) {
            rate = 0.5;
        }
        if (speedPlayRate == 0.5) {
            rate = 0.3;
        }
        if (speedPlayRate == 0.3) {
            rate = 0.1;
        }
        if (speedPlayRate == 0.1) {
            rate = 1.0;
        }

        speedPlayRate = rate;
        playerRate = speedPlayRate;
        if (mTimeManager != null) {
            // The new speed is sent but then replaced by rate 0 from the pause below; playerRate
            // keeps it for the next play.
            mTimeManager.setPlayRateFromPlayer(mPlayerId, speedPlayRate);
        }
        playPauseMethod(false);
    }

    @Override
    public void reflectVideo() {
        //不使用
    }

    @Override
    public void setRotateAngle(float angle) {
        if (mInstructionSyncController != null) {
            // The angle goes only to the sync controller; with none set the call is dropped.
            mInstructionSyncController.setRotationAngleFromPlayer(mPlayerId, angle);
        }
    }

    @Override
    public int getPlayerId() {
        return mPlayerId;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    @Override
    public void setTimeManager(TimeManager timeManager) {
        mTimeManager = timeManager;
    }

    @Override
    public int setTextureAlpha(float textureAlpha) {
        // No alpha is applied; -1 is always returned.
        return -1;
    }

    @Override
    public int getmPlayStatus() {
        return mPlayStatus;
    }

    @Override
    public void setInstructionSyncController(InstructionSyncController instructionSyncController) {
        mInstructionSyncController = instructionSyncController;
    }

    /**
     * 设置bvh动画信息（固定值，不读取文件）
     */
    @Override
    public int openFile(String filePath) {
        // The path is not read: the source name is a constant, so the branch always runs and err
        // is always 0.
        int err = 0;

        String mediaSrc = "bvh";

        if (!TextUtils.isEmpty(mediaSrc)) {
            // The animation's timing and size are fixed values, the same on every call.
            mVideoInfo = new VideoInfo(239.76023976023976, 29.97002997002997, 3307471, 512, 384);

            // The default rate is frame rate over capture rate; single taps and
            // setPlayType(STATUS_PAUSE) play at this rate until the timer sees another nonzero
            // rate.
            videoDefaultPlayRate = mVideoInfo.getFrameRate() / mVideoInfo.getCaptureRate();
            mPresentationTimeUs = 0;

            // 处理进度条总长
            if (playerListener != null) {
                // The listener must already be set, or the total length is not reported.
                playerListener.onSetTotalProgress(videoIndex, mVideoInfo.getDurationUs());
            }
        }

        return err;
    }
}
