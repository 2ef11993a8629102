/*
 * Plays one video clip on a GLSurfaceView, driven by a TimeManager that holds this player's
 * position and rate under its player id. Once the GL layer reports its Surface, a VideoController
 * is built on it; openFile only succeeds after that, and then sizes the image and sets the default
 * rate. While the fragment is resumed, a timer every 16 ms reads the position and rate from the
 * TimeManager, fetches the frame for that time, derives the play status from the rate and posts
 * time, progress and status to the PlayerListener on the UI thread. Gestures, seek bar calls and
 * the public play, step and jump methods never decode frames themselves: they pause, or set a rate
 * or position in the TimeManager, and report an instruction type to the InstructionSyncController,
 * and the next tick then follows. Local broadcasts set the instruction type, reversal, rotation,
 * translation and zoom of this player when its id is in the broadcast's player list.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

/**
 * 1再生出力
 * 
 */
public class PlayerFragment extends SimplePlayerFragment {
	
	/**
	 * When true and a listener has been given, every gesture from the TouchController goes to
	 * wwTouchControllerListener instead of this player's own handlers.
	 */
	private boolean interceptTouch; // タッチイベント横取り
	/**
	 * Outside listener that receives gestures while interceptTouch is on; with no listener set,
	 * gestures stay local even when interception is on.
	 */
	private TouchController.OnTouchControllerListener wwTouchControllerListener;

	/*---------------------------------------------------------
	 * タッチイベントの横取り
	 *---------------------------------------------------------*/
	@Override
	public void setInterceptTouch(boolean _interceptTouch) {
		// Only changes where later gestures are routed in initTouch; a gesture already in progress
		// is not affected.
		interceptTouch = _interceptTouch;
	}
	
	@Override
	public void setWWTouchControllerListener(TouchController.OnTouchControllerListener listener) {
		// Stored only; it takes effect when interceptTouch is also true.
		wwTouchControllerListener = listener;
	}

	/**
	 * Returns a fresh listener that calls this player's handlers directly, with no interception
	 * check, so a party that intercepts touches can pass gestures back to this player and have
	 * them handled as if they were local.
	 */
	@Override
	public TouchController.OnTouchControllerListener getWWTouchControllerListener() {
		return new TouchController.OnTouchControllerListener() {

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
			public void onOneFingerSwipe(int status, long diffTimeUs) {
				wwOnOneFingerSwipe(status, diffTimeUs);
			}

			@Override
			public void onFlick(double playRate) {
				wwOnFlick(playRate);
			}

			@Override
			public void onZoom(PointF centerPoint, float diffZoomLevel) {
				wwOnZoom(centerPoint, diffZoomLevel);
			}
			
			@Override
			public void onTwoFingersSwipe(int status, float diffMovementX,
					float diffMovementY) {
				wwOnTwoFingersSwipe(status, diffMovementX, diffMovementY);
			}
		};
	}

	/*---------------------------------------------------------
	 * 状態関連
	 *---------------------------------------------------------*/
	/** Video */
	private VideoController mVideoController; // ビデオコントローラ
	/**
	 * Null until openFile succeeds; seek bar math, clamping and decodeRequest all skip or fall
	 * back while it is null.
	 */
	private VideoInfo mVideoInfo; // ビデオインフォ
	/**
	 * Rate used by tap-to-play, set in openFile as frame rate divided by capture rate (for example
	 * 30 / 240 = 0.125) and then replaced by any nonzero rate the timer reads back from the
	 * TimeManager.
	 */
	private double videoDefaultPlayRate;

	/** GL */
	private GLSurfaceView mPlayerView; // MoviePlayerView
	/**
	 * Owns the GL drawing and the view transforms (reversal, rotation, zoom, translation, alpha);
	 * its callback builds the VideoController.
	 */
	private VideoGlLayer mVideoGlLayer;

	/** Context */
	private Context mContext; // Context
	/**
	 * Created in onCreateView on the main thread, so posts from the timer thread run on the UI
	 * thread.
	 */
	private Handler mUiThreadHandler;

	/** タッチ */
	private TouchController mTouchController;

	/** Playing */
	private TimeManager mTimeManager; // タイマー・マネージャクラス
	/**
	 * Rate chosen by setPlayerRate's cycle, starting at 0.1; playOrPause and setPlayType copy it
	 * into playerRate.
	 */
	private double speedPlayRate = 0.1; // 再生レート保存用
	/**
	 * Rate the next playPauseMethod(true) sends to the TimeManager; set from speedPlayRate or
	 * videoDefaultPlayRate depending on who starts playback.
	 */
	private double playerRate = 0.1; // 再生レート保存用
	/**
	 * Rewritten on each timer tick from the TimeManager rate, so any value set by a gesture only
	 * lasts until the next tick.
	 */
	private int mPlayStatus = STATUS_PAUSE; // 現在の状態(停止 or 再生)
	/**
	 * Captured at touch start, before that touch pauses playback, so a single tap can tell whether
	 * the video was playing when the finger went down.
	 */
	private int mBeforeTouchPlayStatus = STATUS_PAUSE; // タッチ開始前の状態(停止 or 再生)
	static final public int STATUS_PAUSE = 0; // 状態：停止
	static final public int STATUS_PLAY = 1; // 状態：再生
	static final public int STATUS_REAL_TIME_PLAY = 2; // 状態：リアルタイム再生
	/**
	 * Key used for every TimeManager and InstructionSyncController call and matched against the
	 * player list in broadcasts; read from the fragment arguments.
	 */
	private int mPlayerId; // プレイヤーID

	/** Instruction */
	private InstructionSyncController mInstructionSyncController; // 命令同期コントローラ
	/**
	 * Selects how decodeRequest fetches frames: 0 asks for a key frame, any other value for a
	 * regular frame. It starts at 2.
	 */
	private int mInstructionType = 2; // 命令タイプ

	/** 判定用 */
	private int CHECK_INTERVAL = 16; // 状態チェック間隔
	/**
	 * Time of the latest decode request, or -1 before a file is opened; openFile sets it to 0 and
	 * the labels and progress callbacks report it.
	 */
	private long mPresentationTimeUs = -1; // 現在の時間の保持
	/**
	 * Copied from mPresentationTimeUs after each label update and used as the position whenever
	 * the TimeManager returns Long.MAX_VALUE.
	 */
	private long mLastPresentationTimeUs = -1; // ひとつ前の時間の保持
	/**
	 * True between seek bar touch start and stop; while set, seek moves are sent to the
	 * TimeManager and timer progress is not pushed back to the bar.
	 */
	private boolean mSeekBarUserControl = false;

	/** Broadcast Receiver */
	private BroadcastReceiver mSetInstructionTypeReceiver = null;
	/**
	 * Each receiver field is non-null only while registered, so releaseInstructionSyncController
	 * unregisters exactly the receivers that exist.
	 */
	private BroadcastReceiver mSetReversalTypeReceiver = null;
	private BroadcastReceiver mSetRotationAngleReceiver = null;
	private BroadcastReceiver mSetTranslationReceiver = null;
	private BroadcastReceiver mSetZoomLevelReceiver = null;

	/** Surfaceを使用するかどうか */
	private final boolean IS_USE_SURFACE = true;
	/**
	 * Set once the GL layer has created its Surface and the VideoController exists; openFile and
	 * setTextureAlpha refuse to work before that.
	 */
	private boolean mIsPreparedVideoGlLayer = false;

	/** リスナー関連 */
	private PlayerListener playerListener;
	/**
	 * Index passed back in every PlayerListener callback so the listener can tell several players
	 * apart; defaults to 0.
	 */
	private int videoIndex; // ビデオの位置
	private boolean setWhieteBgColor; // 背景色を設定するか否か
	private boolean setTouchAble; // タッチ可能かどうか
	/*---------------------------------------------------------
	 * 画像回転
	 *---------------------------------------------------------*/
	private int angle; // 画面の回転角度
	/**
	 * Initial reversal handed to the VideoGlLayer constructor; later reversal changes go to the
	 * layer and are not stored here.
	 */
	private int reversal; // 画面の反転

	/*---------------------------------------------------------
	 * 再生処理の振り分け
	 *---------------------------------------------------------*/
	@Override
	public void setPlayerListener(PlayerListener playerListener) {
		// Shorthand for index 0.
		this.setPlayerListener(0, playerListener);
	}

	@Override
	public void setPlayerListener(int videoIndex, PlayerListener playerListener) {
		// Replaces any earlier listener; only one listener is kept.
		this.videoIndex = videoIndex;
		this.playerListener = playerListener;
	}

	/*---------------------------------------------------------
	 * サブ処理
	 *---------------------------------------------------------*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/** Context */
		mContext = getActivity();
		// Handler is bound to the thread running onCreateView, the main thread for a fragment.
		mUiThreadHandler = new Handler();

		/** Layoutファイル */
		View view = inflater.inflate(R.layout.ww_player_fragment, container,
				false);

		/** MoviePlayerView */
		mPlayerView = (GLSurfaceView) view
				.findViewById(R.id.PlayerGLSurfaceView);

		/** 背景色を設定するか */
		setWhieteBgColor = getArguments().getBoolean("set_whiete_bg", false);

		/** タッチ処理を受け付けるか */
		setTouchAble = getArguments().getBoolean("set_touch_enable", true);

		/** 画像回転・反転のパラメータ */
		angle = getArguments().getInt("video_angle", 0);
		// getArguments() must be non-null: every read here dereferences it, and key_PlayerId has
		// no explicit default, so a missing key gives id 0.
		reversal = getArguments().getInt("video_reversal", 0);

		/** プレイヤーID */
		mPlayerId = getArguments().getInt("key_PlayerId");

		/** 初期値 */
		initValue();
		// The GL layer is created before touch set-up because initTouch attaches the
		// TouchController to the same view; with set_touch_enable false no TouchController exists
		// and gestures are never handled.
		initGlLayer();
		if (setTouchAble) {
			initTouch();
		}

		return view;
	}

	/**
	 * Closes the decoder first and then unregisters the broadcast receivers, so no broadcast can
	 * reach this player once it is torn down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFile();
		releaseInstructionSyncController();
	}

	/**
	 * The frame timer only runs while the fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startCheckTimer();
	}

	/**
	 * Playback is paused first, setting the shared rate to 0, so the timeline in the TimeManager
	 * stops before ticks stop.
	 */
	@Override
	public void onPause() {
		super.onPause();
		playPauseMethod(false);
		stopCheckTimer();
	}

	/**
	 * Called from onCreateView after mPlayerView is found, so the view is enabled here.
	 */
	private void initValue() {
		mPlayStatus = STATUS_PAUSE;
		setUiEnable(true);
	}

	/**
	 * The ready flag is cleared first because a new layer means the old Surface and controller can
	 * no longer be used until the callback fires again.
	 */
	private void initGlLayer() {
		mIsPreparedVideoGlLayer = false;
		// IS_USE_SURFACE makes the layer supply a Surface; the video decoder writes into it, which
		// is why drawUpdate has nothing to draw.
		mVideoGlLayer = new VideoGlLayer(mPlayerView, IS_USE_SURFACE,
				setWhieteBgColor, angle, reversal,
				new GlLayer.GlLayerCallback() {
					@Override
					public void onSurfaceCreated(Surface surface) {
						// The VideoController is created here and nowhere else, so openFile must
						// wait for this callback.
						mVideoController = new VideoController(surface);

						// The lock taken here is the callback object, not the fragment.
						synchronized (this) {
							mIsPreparedVideoGlLayer = true;
						}
					}
				});
	}

	/*---------------------------------------------------------
	 * シークバーTouch
	 *---------------------------------------------------------*/
	@Override
	public void onSeekBarStartTouch(WWPlayControllerView seekBar) {
		// 一時停止
		playPauseMethod(false);

		// シークバーTouch
		mSeekBarUserControl = true;
	}

	/**
	 * Converts a seek bar position into a time and, only for user drags after onSeekBarStartTouch,
	 * moves the TimeManager there.
	 */
	@Override
	public void onSeekBarProgressChanged(WWPlayControllerView aSeekBar,
			int aProgress, boolean aFromUser) {
		// 再生時間の算出
		if (mVideoInfo == null) {
			return;
		}
		// Scales the duration by the fraction of the bar; for example a 10,000,000 µs clip at
		// progress 250 of max 1000 gives 2,500,000 µs. A max of 0 would divide by zero in double
		// math and yield a non-finite value.
		final long newPts = (long) (mVideoInfo.getDurationUs() * ((double) aProgress / aSeekBar
				.getMax()));
		// ユーザーによるシークバー制御か
		if (!aFromUser) {
			// Changes made by code (for example from onPlayProgressChanged updates) are ignored so
			// timer progress never feeds back into the position.
			return;
		}

		// シークバーの変操作中
		if (mSeekBarUserControl) {

			// Without a TimeManager the drag has no effect, since the position lives there.
			if (mTimeManager != null) {
				// 時間の指定
				mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, newPts);
				if (mInstructionSyncController != null) {
					// インストラクション指定
					int instructionType = 0;
					// Instruction type 0 makes decodeRequest fetch key frames while scrubbing; the
					// same type is stored locally so this player follows it even before any
					// broadcast.
					mInstructionSyncController.setInstructionTypeFromPlayer(
							mPlayerId, instructionType);
					mInstructionType = instructionType;
				}
			}
		}
	}

	/**
	 * Ends the drag and writes the last requested time back to the TimeManager, so the position
	 * matches what the timer last decoded, still in key frame mode.
	 */
	@Override
	public void onSeekBarStopTouch(WWPlayControllerView SeekBar) {
		// シークバーの変操作終了
		mSeekBarUserControl = false;

		if (mTimeManager != null) {
			// 時間の指定
			mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId,
					mPresentationTimeUs);
			if (mInstructionSyncController != null) {
				// インストラクション指定
				int instructionType = 0;
				mInstructionSyncController.setInstructionTypeFromPlayer(
						mPlayerId, instructionType);
				mInstructionType = instructionType;
			}
		}
	}

	/*---------------------------------------------------------
	 * 任意の位置にシーク
	 *---------------------------------------------------------*/
	@Override
	public void setPlayingTimes(final long time) {
		// 一時停止
		playPauseMethod(false);

		// The seek needs the TimeManager; the position, the key frame instruction and the progress
		// callback are all handled in this branch.
		if (mTimeManager != null) {
			// 時間の指定
			mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, time);
			if (mInstructionSyncController != null) {
				// インストラクション指定
				int instructionType = 0;
				mInstructionSyncController.setInstructionTypeFromPlayer(
						mPlayerId, instructionType);
				mInstructionType = instructionType;
			}

			// 進捗通知
			if (playerListener != null) {
				playerListener.onPlayProgressChanged(videoIndex, time);
			}
		} else {
			// If the TimeManager has not been set yet, the same call is retried on the UI thread
			// every 50 ms until setTimeManager has run, pausing each time.
			mUiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setPlayingTimes(time);
				}
			}, 50);
		}
	}

	/*---------------------------------------------------------
	 * 前２や次２が指定された時の処理
	 *---------------------------------------------------------*/
	@Override
	public void toPrecOrNextFrame(int precOrNext) {
		// 一時停止
		playPauseMethod(false);

		// Steps 10,000 µs back or forward from the current position while paused; nothing happens
		// without a TimeManager.
		if (mTimeManager != null) {
			// 現在の時間
			long currentUs = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerId);
			// Long.MAX_VALUE means the player has no time to give: the step starts from the last
			// time shown, as the timer does.
			if (currentUs == Long.MAX_VALUE) {
				// Falls back to the last time shown, for example 3,000,000 µs, when the
				// TimeManager has no value for this player.
				currentUs = mLastPresentationTimeUs;
			}

			// 前２
			if (precOrNext == 1) {
				// Value 1 steps back; any other value steps forward.
				currentUs = currentUs - 10000;
			} else { // 次２
				currentUs = currentUs + 10000;
			}

			// Clamped to the clip: starting at 5,000 µs a back step gives -5,000 and becomes 0,
			// and a forward step past the duration stops at the duration.
			if (currentUs < 0) {
				currentUs = 0;
			}

			// mVideoInfo is dereferenced here, so this path expects a file to have been opened.
			if (currentUs > mVideoInfo.getDurationUs()) {
				currentUs = mVideoInfo.getDurationUs();
			}

			// 時間の指定
			mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, currentUs);
			if (mInstructionSyncController != null) {
				// インストラクション指定
				int instructionType = 0;
				mInstructionSyncController.setInstructionTypeFromPlayer(
						mPlayerId, instructionType);
				mInstructionType = instructionType;
			}
		}
	}

	/*---------------------------------------------------------
	 * タッチ開始
	 *---------------------------------------------------------*/
	private void wwOnTouchBegan() {
		// 再生状態を取得しておく
		mBeforeTouchPlayStatus = mPlayStatus;
		// 一時停止
		playPauseMethod(false);
	}

	/*---------------------------------------------------------
	 * シングルタップ
	 *---------------------------------------------------------*/
	private void wwOnSingleTap() {
		// Uses the status from before the touch, because wwOnTouchBegan has already paused and
		// mPlayStatus now reads pause.
		switch (mBeforeTouchPlayStatus) {
		// Paused before the touch: resume at videoDefaultPlayRate, the file's natural rate or the
		// last nonzero rate the timer saw.
		case STATUS_PAUSE: // 停止中
			playerRate = videoDefaultPlayRate;
			playPauseMethod(true);
			break;
		// A tap while in STATUS_REAL_TIME_PLAY matches no case, so the pause from touch start
		// stays in effect.
		case STATUS_PLAY: // 再生中
			playPauseMethod(false);
			break;
		}
	}

	/*---------------------------------------------------------
	 * リアルタイム再生
	 *---------------------------------------------------------*/
	private void wwOnDoubleTap() {
		// 再生中にして
		mPlayStatus = STATUS_PLAY;

		// If the TimeManager is missing the status is left at STATUS_PLAY with no rate change, and
		// the next timer tick is skipped too since it also needs the TimeManager.
		if (mTimeManager != null) {
			// 再生レートを変更する
			videoDefaultPlayRate = 1.0;
			mTimeManager.setPlayRateFromPlayer(mPlayerId, videoDefaultPlayRate);
			// 状態はリアルタイム再生
			mPlayStatus = STATUS_REAL_TIME_PLAY;

			// Instruction type 2 means regular frames, matching continuous play.
			if (mInstructionSyncController != null) {
				// インストラクション指定
				int instructionType = 2;
				mInstructionSyncController.setInstructionTypeFromPlayer(
						mPlayerId, instructionType);
				mInstructionType = instructionType;
			}
		}
	}

	/*---------------------------------------------------------
	 * 一時停止中にコマ飛びする処理
	 *---------------------------------------------------------*/
	private void wwOnOneFingerSwipe(int status, long diffTimeUs) {
		// Every swipe status is handled the same way through the default branch: the finger
		// movement, already turned into a time difference, is added to the current position.
		switch (status) {
		default: {
			if (mTimeManager != null) {

				// The current time is clamped to 0..duration before the difference is added, but
				// the sum is not; decodeRequest skips times outside the clip.
				long mNowUs = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerId);
				if (mNowUs != Long.MAX_VALUE) {
					if (mVideoInfo != null) {
						if (mNowUs < 0) {
							mNowUs = 0;
						} else if (mNowUs > mVideoInfo.getDurationUs()) {
							mNowUs = mVideoInfo.getDurationUs();
						}
					}
				} else {
					// With no time from the TimeManager the swipe starts from the last time shown.
					mNowUs = mLastPresentationTimeUs;
				}

				// For example a position of 1,000,000 µs and a diffTimeUs of -33,000 gives 967,000
				// µs.
				long newPts = mNowUs + diffTimeUs;
				// 一時停止中におこなう
				mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId,
						newPts);
				// Instruction type 1 is sent to the sync controller; the local mInstructionType is
				// not set here.
				if (mInstructionSyncController != null) {
					mInstructionSyncController.setInstructionTypeFromPlayer(
							mPlayerId,
							1);
				}

			}
		}
			break;
		}
	}

	/*---------------------------------------------------------
	 * 任意のレートで再生する処理
	 *---------------------------------------------------------*/
	private void wwOnFlick(double playRate) {

		// The flick's rate becomes the shared rate; the timer then plays at that rate and sets the
		// status from it.
		if (mTimeManager != null) {
			mTimeManager.setPlayRateFromPlayer(mPlayerId, playRate);
		}

		// A rate of 0.0 stops playback and sends no instruction type.
		if (playRate != 0.0 && mInstructionSyncController != null) {
			// 任意レートで動かす時の命令が設定されている
			int instructionType = 2;
			mInstructionSyncController.setInstructionTypeFromPlayer(mPlayerId,
					instructionType);
			mInstructionType = instructionType;
		}
	}

	/*---------------------------------------------------------
	 * 拡大縮小
	 *---------------------------------------------------------*/
	private void wwOnZoom(PointF centerPoint, float diffZoomLevel) {
		// Applies the zoom change locally and forwards it to the sync controller through
		// setZoomLevel.
		setZoomLevel(centerPoint, diffZoomLevel);
	}

	/*---------------------------------------------------------
	 * 平行移動
	 *---------------------------------------------------------*/
	private void wwOnTwoFingersSwipe(int status, float diffMovementX, float diffMovementY) {
		// All statuses move the image by the given amounts through setTranslate.
		switch (status) {
		default:
			setTranslate(diffMovementX, diffMovementY);

			break;
		}
	}

	/*---------------------------------------------------------
	 * タッチ処理の初期化
	 *---------------------------------------------------------*/
	private void initTouch() {
		// Every callback checks interception at call time, so toggling setInterceptTouch reroutes
		// later gestures without rebuilding the controller.
		mTouchController = new TouchController(mContext, mPlayerView,
				new TouchController.OnTouchControllerListener() {

					@Override
					public void onTouchBegan() {
						// Both the flag and a listener are needed to intercept; a flag alone
						// leaves handling local.
						if(interceptTouch && wwTouchControllerListener != null) {
							wwTouchControllerListener.onTouchBegan();
						}
						else {
							wwOnTouchBegan();
						}
					}

					@Override
					public void onSingleTap() {
						if(interceptTouch && wwTouchControllerListener != null) {
							wwTouchControllerListener.onSingleTap();
						}
						else {
							wwOnSingleTap();
						}
					}

					@Override
					public void onDoubleTap() {
						if(interceptTouch && wwTouchControllerListener != null) {
							wwTouchControllerListener.onDoubleTap();
						}
						else {
							wwOnDoubleTap();
						}
					}

					@Override
					public void onOneFingerSwipe(int status,
							long diffTimeUs) {
						if(interceptTouch && wwTouchControllerListener != null) {
							wwTouchControllerListener.onOneFingerSwipe(status, diffTimeUs);
						}
						else {
							wwOnOneFingerSwipe(status, diffTimeUs);
						}
					}

					@Override
					public void onFlick(double playRate) {
						if(interceptTouch && wwTouchControllerListener != null) {
							wwTouchControllerListener.onFlick(playRate);
						}
						else {
							wwOnFlick(playRate);
						}
					}

					@Override
					public void onZoom(PointF centerPoint, float diffZoomLevel) {
						if(interceptTouch && wwTouchControllerListener != null) {
							wwTouchControllerListener.onZoom(centerPoint, diffZoomLevel);
						}
						else {
							wwOnZoom(centerPoint, diffZoomLevel);
						}
					}

					@Override
					public void onTwoFingersSwipe(int status, float diffMovementX, float diffMovementY) {
						if(interceptTouch && wwTouchControllerListener != null) {
							wwTouchControllerListener.onTwoFingersSwipe(status, diffMovementX, diffMovementY);
						}
						else {
							wwOnTwoFingersSwipe(status, diffMovementX, diffMovementY);
						}
					}

				});

		// Tuning values for gesture detection; their meaning is defined inside TouchController.
		mTouchController
				.changeTimeScaleUs(3000L);
		mTouchController.changeMinFlickSpeedAbso(100);
		// Sets the orientation option of the TouchController to false.
		mTouchController.setVertical(false);
	}

	/*---------------------------------------------------------
	 * 反転
	 *---------------------------------------------------------*/
	private void setReversalType(int reversalType) {
		// Applies the reversal to this player first, then reports it with the player id so the
		// sync controller can pass it on.
		if (mVideoGlLayer != null) {
			// 選択された反転状態に設定する
			mVideoGlLayer.setReversalType(reversalType);
		}

		// Without a sync controller the change stays local.
		if (mInstructionSyncController != null) {
			// インストラクション指定
			mInstructionSyncController.setReversalTypeFromPlayer(mPlayerId,
					reversalType);
		}
	}

	/*---------------------------------------------------------
	 * 拡大縮小
	 *---------------------------------------------------------*/
	private void setZoomLevel(PointF centerPoint, float diffZoomLevel) {
		// The layer receives only the zoom change; the center point is forwarded to the sync
		// controller but not used locally.
		if (mVideoGlLayer != null) {
			// 拡大縮小率に変更を加えたものを設定する
			mVideoGlLayer.setZoomLevel(diffZoomLevel);
		}

		if (mInstructionSyncController != null) {
			// インストラクション指定
			mInstructionSyncController.setZoomLevelFromPlayer(mPlayerId,
					centerPoint, diffZoomLevel);
		}
	}

	/*---------------------------------------------------------
	 * 平行移動
	 *---------------------------------------------------------*/
	private void setTranslate(float diffMovementX, float diffMovementY) {
		// Movement is applied as a difference, so repeated calls add up.
		if (mVideoGlLayer != null) {
			// 移動量を設定する
			mVideoGlLayer.setTranslate(diffMovementX, diffMovementY);
		}

		if (mInstructionSyncController != null) {
			// インストラクション指定
			mInstructionSyncController.setTranslationFromPlayer(mPlayerId,
					diffMovementX, diffMovementY);
		}
	}

	/*---------------------------------------------------------
	 * 回転
	 *---------------------------------------------------------*/
	@Override
	public void setRotateAngle(float rotateAngle) {
		// Rotates this player's image and reports the angle with the player id when a sync
		// controller is present.
		if (mVideoGlLayer != null) {
			// 回転させる
			mVideoGlLayer.setRotateAngle(rotateAngle);
		}

		if (mInstructionSyncController != null) {
			// インストラクション指定
			mInstructionSyncController.setRotationAngleFromPlayer(mPlayerId,
					rotateAngle);
		}
	}

	/**
	 * Used by coordinating code to address this player in the TimeManager and in broadcast player
	 * lists.
	 */
	@Override
	public int getPlayerId() {
		return mPlayerId;
	}

	/**
	 * Returns 0 on success, -3 for a null path, -1 while the Surface is not ready yet and -2 when
	 * the controller cannot open the file; on failure the previously opened clip's info is kept.
	 */
	@Override
	public int openFile(String filePath) {
		int status = 0;
		if (null == filePath) {
			return -3;
		}

		// 初期化完了後
		if (mIsPreparedVideoGlLayer == false) {
			// Callers can retry after the GL layer reports its Surface; nothing is opened yet.
			return -1;
		}

		// Info is filled into a local object and only assigned to the field once the open
		// succeeds.
		VideoInfo videoInfo = new VideoInfo();

		// ビデオファイル開く
		status = mVideoController.openFile(filePath, videoInfo);
		if (status != 0) {
			return -2;
		}

		// After this the timer starts decoding, since decodeRequest only needs mVideoInfo and the
		// controller.
		mVideoInfo = videoInfo;

		// 表示サイズを設定する
		if (mVideoInfo != null) {
			// Video回転角度取得
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// A second reader is used only for the rotation tag, which VideoInfo does not provide
			// here.
			retriever.setDataSource(filePath);
			// Width and height are swapped for 90 and 270 degrees so the GL layer gets the
			// displayed size; below API 21 the stored size is always used as is. A clip without
			// the tag counts as 0.
			String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			// release() is declared to throw IOException on newer API levels, hence the catch; the
			// tag has already been read.
			try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			// For example a tag of 90 gives a 1920x1080 clip a displayed size of 1080x1920.
			int videoRotation = rotation != null ? Integer.parseInt(rotation) : 0;

			if (Build.VERSION.SDK_INT < 21) {
				mVideoGlLayer.changeImageSize(mVideoInfo.getWidth(),
						mVideoInfo.getHeight());
			} else if (videoRotation == 90 || videoRotation == 270) {
				mVideoGlLayer.changeImageSize(mVideoInfo.getHeight(),
						mVideoInfo.getWidth());
			} else {
				mVideoGlLayer.changeImageSize(mVideoInfo.getWidth(),
						mVideoInfo.getHeight());
			}

			// Natural play rate as frame rate over capture rate; a clip shot at 240 fps and played
			// at 30 fps gives 0.125.
			videoDefaultPlayRate = mVideoInfo.getFrameRate() / mVideoInfo
							.getCaptureRate();
		}

		// Resets the shown time to the clip start for the labels and progress until the first
		// tick.
		mPresentationTimeUs = 0;

		// Reports the duration so the listener can size its seek bar range.
		if (playerListener != null) {
			playerListener.onSetTotalProgress(videoIndex,
					videoInfo.getDurationUs());
		}

		return 0;
	}

	/**
	 * Returns the controller's close result, or 0 when nothing is open; the controller is dropped,
	 * so a later openFile needs a new Surface callback to build another.
	 */
	public int closeFile() {
		int result = 0;
		// リソース開放
		if (mVideoController != null) {
			result = mVideoController.closeFile();
			mVideoController = null;
		}
		return result;
	}


	/**
	 * Most playback controls do nothing until this is set.
	 */
	@Override
	public void setTimeManager(TimeManager timeManager) {
		mTimeManager = timeManager;
	}

	/**
	 * Null until a file has been opened.
	 */
	@Override
	public VideoInfo getVideoInfo() {
		return mVideoInfo;
	}

	/**
	 * Time of the latest decode request, not necessarily the timestamp of a decoded frame.
	 */
	@Override
	public long getPresentationTimeUs() {
		return mPresentationTimeUs;
	}

	/**
	 * Called before the view exists would do nothing, hence the null check.
	 */
	public void setUiEnable(boolean enable) {
		if (mPlayerView != null) {
			mPlayerView.setEnabled(enable);
		}
	}

	/*---------------------------------------------------------
	 * 動画一時停止
	 *---------------------------------------------------------*/
	@Override
	public void pausePlayVido() {
		// Same as any pause here: the shared rate becomes 0.
		playPauseMethod(false);
	}

	/*---------------------------------------------------------
	 * 命令同期コントローラ
	 *---------------------------------------------------------*/
	@Override
	public void setInstructionSyncController(
			InstructionSyncController instructionSyncController) {
		// A null controller is ignored and leaves any earlier controller and receivers in place.
		if (instructionSyncController != null) {
			mInstructionSyncController = instructionSyncController;

			// The five receivers all follow one pattern: register an action on the local broadcast
			// manager of mContext and hand the intent to the matching handler.
			final IntentFilter filterSetInstructionType = new IntentFilter();
			filterSetInstructionType.addAction("action_instruction_type");
			mSetInstructionTypeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveSetInstructionType(intent);
				}
			};
			// Registered on mContext, so mContext must already be set by onCreateView before this
			// call.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetInstructionTypeReceiver,
					filterSetInstructionType);

			final IntentFilter filterSetReversalType = new IntentFilter();
			filterSetReversalType.addAction("action_reversal_type");
			mSetReversalTypeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveSetReversalType(intent);
				}
			};
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetReversalTypeReceiver,
					filterSetReversalType);

			final IntentFilter filterSetRotateAngle = new IntentFilter();
			filterSetRotateAngle.addAction("action_rotation_angle");
			mSetRotationAngleReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveSetRotationAngle(intent);
				}
			};
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetRotationAngleReceiver,
					filterSetRotateAngle);

			final IntentFilter filterSetTranslation = new IntentFilter();
			filterSetTranslation.addAction("action_translation");
			mSetTranslationReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveSetTranslation(intent);
				}
			};
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetTranslationReceiver,
					filterSetTranslation);

			final IntentFilter filterSetZoomLevel = new IntentFilter();
			filterSetZoomLevel.addAction("action_zoom_level");
			mSetZoomLevelReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveSetZoomLevel(intent);
				}
			};
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mSetZoomLevelReceiver,
					filterSetZoomLevel);
		}
	}

	/**
	 * Unregisters each registered receiver and nulls it so a second call does nothing, then drops
	 * the sync controller so later changes stay local.
	 */
	private void releaseInstructionSyncController() {
		if (mSetInstructionTypeReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetInstructionTypeReceiver);
			mSetInstructionTypeReceiver = null;
		}

		if (mSetReversalTypeReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetReversalTypeReceiver);
			mSetReversalTypeReceiver = null;
		}

		if (mSetRotationAngleReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetRotationAngleReceiver);
			mSetRotationAngleReceiver = null;
		}

		if (mSetTranslationReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetTranslationReceiver);
			mSetTranslationReceiver = null;
		}

		if (mSetZoomLevelReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSetZoomLevelReceiver);
			mSetZoomLevelReceiver = null;
		}

		mInstructionSyncController = null;
	}

	/*---------------------------------------------------------
	 * 命令受信処理
	 *---------------------------------------------------------*/
	private void onReceiveSetInstructionType(Intent intent) {
		// Stores the broadcast instruction type for this player only, which changes how
		// decodeRequest fetches frames from the next tick.
		Bundle extras = intent.getExtras();

		// 対象プレイヤーIDリスト取得
		ArrayList<Integer> playerIdArray = extras
				.getIntegerArrayList("bcextra_player_list");

		// 対象のプレイヤーIDがなければ無視
		if (playerIdArray == null || !playerIdArray.contains(mPlayerId)) {
			// A missing list or one without this player's id means the broadcast is for other
			// players.
			return;
		}

		// インストラクション取得
		int instructionType = extras
				.getInt("bcextra_instruction_type");
		// A missing bcextra_instruction_type key reads as 0, the key frame mode.
		mInstructionType = instructionType;
	}

	/**
	 * Applies a broadcast reversal to the layer only; unlike setReversalType it does not notify
	 * the sync controller, so the change is not sent out again.
	 */
	private void onReceiveSetReversalType(Intent intent) {
		Bundle extras = intent.getExtras();

		// 対象プレイヤーIDリスト取得
		ArrayList<Integer> playerIdArray = extras
				.getIntegerArrayList("bcextra_player_list");

		// 対象のプレイヤーIDがなければ無視
		if (playerIdArray == null || !playerIdArray.contains(mPlayerId)) {
			return;
		}

		// 反転状態取得
		int reversalType = extras
				.getInt("bcextra_reversal_type");

		// プレイヤーに反映
		if (mVideoGlLayer != null) {
			// Without a GL layer the broadcast is dropped.
			mVideoGlLayer.setReversalType(reversalType);
		}
	}

	/**
	 * Applies a broadcast rotation to this player's layer without forwarding it; a missing angle
	 * key reads as 0.
	 */
	private void onReceiveSetRotationAngle(Intent intent) {
		Bundle extras = intent.getExtras();

		// 対象プレイヤーIDリスト取得
		ArrayList<Integer> playerIdArray = extras
				.getIntegerArrayList("bcextra_player_list");

		// 対象のプレイヤーIDがなければ無視
		if (playerIdArray == null || !playerIdArray.contains(mPlayerId)) {
			return;
		}

		// 回転角度取得
		float rotationAngle = extras.getFloat("bcextra_rotation_angle");

		// プレイヤーに反映
		if (mVideoGlLayer != null) {
			mVideoGlLayer.setRotateAngle(rotationAngle);
		}
	}

	/**
	 * Adds the broadcast movement to this player's layer, in the same difference form setTranslate
	 * uses; missing keys read as 0.
	 */
	private void onReceiveSetTranslation(Intent intent) {
		Bundle extras = intent.getExtras();

		// 対象プレイヤーIDリスト取得
		ArrayList<Integer> playerIdArray = extras
				.getIntegerArrayList("bcextra_player_list");

		// 対象のプレイヤーIDがなければ無視
		if (playerIdArray == null || !playerIdArray.contains(mPlayerId)) {
			return;
		}

		// 移動量取得
		float diffMovementX = extras.getFloat("bcextra_diff_movement_x");
		float diffMovementY = extras.getFloat("bcextra_diff_movement_y");

		// プレイヤーに反映
		if (mVideoGlLayer != null) {
			mVideoGlLayer.setTranslate(diffMovementX, diffMovementY);
		}
	}

	/**
	 * Applies a broadcast zoom change to this player's layer without forwarding it.
	 */
	private void onReceiveSetZoomLevel(Intent intent) {
		Bundle extras = intent.getExtras();

		// 対象プレイヤーIDリスト取得
		ArrayList<Integer> playerIdArray = extras
				.getIntegerArrayList("bcextra_player_list");

		// 対象のプレイヤーIDがなければ無視
		if (playerIdArray == null || !playerIdArray.contains(mPlayerId)) {
			return;
		}

		// 拡大縮小率取得
		float diffZoomLevel = extras.getFloat("bcextra_diff_zoom_level");
		float centerPointX = extras.getFloat("bcextra_center_point_x");
		float centerPointY = extras.getFloat("bcextra_center_point_y");

		// プレイヤーに反映
		if (mVideoGlLayer != null) {
			// Only the zoom difference reaches the layer; the broadcast center point is not passed
			// on.
			mVideoGlLayer.setZoomLevel(diffZoomLevel);
		}
	}

	/*---------------------------------------------------------
	 * 再生状態を確認するタイマー
	 *---------------------------------------------------------*/
	private Timer mCheckTimer;

	/**
	 * Runs onCheckMethod on a background Timer thread every CHECK_INTERVAL (16 ms), starting at
	 * once.
	 */
	private void startCheckTimer() {
		// Cancels any running timer first so repeated resumes never leave two timers decoding.
		stopCheckTimer();

		if (mCheckTimer == null) {
			mCheckTimer = new Timer();
			mCheckTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					onCheckMethod();
				}
			}, 0, CHECK_INTERVAL);
		}
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so the field is cleared and startCheckTimer makes a
	 * new one.
	 */
	private void stopCheckTimer() {
		if (mCheckTimer != null) {
			mCheckTimer.cancel();
			mCheckTimer = null;
		}
	}

	/*---------------------------------------------------------
	 * 判定用処理
	 *---------------------------------------------------------*/
	private void onCheckMethod() {
		// Each tick is skipped until a TimeManager has been set.
		if (mTimeManager != null) {
			// 現在の再生時間
			long mNowUs = mTimeManager.getPresentationTimeUsFromPlayer(mPlayerId);
			// Timer値が取得できたか
			if (mNowUs != Long.MAX_VALUE) {
				// Clamps into 0..duration when the clip is known; for example -20,000 µs becomes
				// 0.
				if (mVideoInfo != null) {
					if (mNowUs < 0) {
						mNowUs = 0;
					} else if (mNowUs > mVideoInfo.getDurationUs()) {
						mNowUs = mVideoInfo.getDurationUs();
					}
				}
			} else {
				// Long.MAX_VALUE means no time for this player, so the last shown time is reused.
				mNowUs = mLastPresentationTimeUs;
			}

			// 再生スピード
			double mMoviePlayRate = mTimeManager.getPlayRateFromPlayer(mPlayerId);

			// Order matters: decode first so mPresentationTimeUs holds the new time before the UI
			// update reads it.
			decodeRequest(mNowUs, mMoviePlayRate);

			// 状態を判定する
			checkMoviePlayRate(mMoviePlayRate);

			// UI状態を更新する
			updateAllUi();
		}
	}

	/**
	 * Fetches the frame for absUs in the current instruction mode; with the Surface path the
	 * decoder draws it, and this method only records the time.
	 */
	private void decodeRequest(long absUs, double moviePlayRate) {
		if (mVideoInfo == null) {
			return;
		}

		// Times outside the clip are ignored, which also keeps an unclamped swipe from reaching
		// the decoder.
		if (absUs < 0 || absUs > mVideoInfo.getDurationUs()) {
			return;
		}

		if (mVideoController != null) {
			VideoFrame videoFrame = null;
			// Cases 1, 2 and default do the same thing; only type 0 takes the key frame path.
			switch (mInstructionType) {
			// Key frames are used while scrubbing with the seek bar, steps and seeks.
			case 0:
				videoFrame = mVideoController.getVideoKeyFrame(absUs, moviePlayRate);
				if (videoFrame != null) {
					drawUpdate(videoFrame.getImage(),
							videoFrame.getPresentationTimeUs());

					mPresentationTimeUs = videoFrame.getPresentationTimeUs();
				}
				break;

			// Regular frame at the requested time and rate.
			case 1:
				videoFrame = mVideoController.getVideoFrame(absUs, moviePlayRate);
				if (videoFrame != null) {
					drawUpdate(videoFrame.getImage(),
							videoFrame.getPresentationTimeUs());

					mPresentationTimeUs = videoFrame.getPresentationTimeUs();
				}
				break;

			case 2:
				videoFrame = mVideoController.getVideoFrame(absUs, moviePlayRate);
				if (videoFrame != null) {
					drawUpdate(videoFrame.getImage(),
							videoFrame.getPresentationTimeUs());

					mPresentationTimeUs = videoFrame.getPresentationTimeUs();
				}
				break;

			default:
				videoFrame = mVideoController.getVideoFrame(absUs, moviePlayRate);
				if (videoFrame != null) {
					drawUpdate(videoFrame.getImage(),
							videoFrame.getPresentationTimeUs());

					mPresentationTimeUs = videoFrame.getPresentationTimeUs();
				}
				break;
			}

			// The requested time replaces the frame's own timestamp, so labels and progress follow
			// the requested clock even when no frame came back.
			mPresentationTimeUs = absUs;
		}
	}

	/**
	 * With IS_USE_SURFACE true this always returns at once; the frame buffer is not used.
	 */
	private void drawUpdate(ByteBuffer byteBuffer, long presentationTimeUs) {
		// Surface描画時は何もしない
		if (IS_USE_SURFACE) {
			return;
		}
	}

	/*---------------------------------------------------------
	 * 状態判定処理
	 *---------------------------------------------------------*/
	private void checkMoviePlayRate(final double nowMoviePlayRate) {
		// レートが0の場合は一時停止扱い
		if (nowMoviePlayRate == 0.0) {
			// Rate 0.0 counts as paused, whichever method set it.
			mPlayStatus = STATUS_PAUSE;
		} else {
			// 再生速度の保持
			videoDefaultPlayRate = nowMoviePlayRate;
			// レートが取れている
			if (mVideoInfo != null) {
				// リアルタイム再生時
				if (nowMoviePlayRate == 1.0) {
					// Exactly 1.0 counts as real-time play; any other nonzero rate is normal play.
					// With no file open every nonzero rate is normal play.
					mPlayStatus = STATUS_REAL_TIME_PLAY;
				} else {
					// そのたの再生
					mPlayStatus = STATUS_PLAY;
				}
			} else {
				mPlayStatus = STATUS_PLAY;
			}
		}
	}

	/*---------------------------------------------------------
	 * 動画再生
	 *---------------------------------------------------------*/
	@Override
	public void playOrPause(boolean play) {
		// Plays at the rate picked with setPlayerRate rather than the clip's natural rate.
		playerRate = speedPlayRate;
		playPauseMethod(play);
	}

	/**
	 * Playback control only sets the shared rate and the local status; frames follow on the next
	 * timer tick. Without a TimeManager nothing changes.
	 */
	private void playPauseMethod(final boolean play) {
		if (play) {
			if (mTimeManager != null) {
				mTimeManager.setPlayRateFromPlayer(mPlayerId, playerRate);
				mPlayStatus = STATUS_PLAY;

				// Starting with a zero rate sends no instruction, so the timer reads it as a pause
				// and sets the status back on its next tick.
				if (playerRate != 0.0 && mInstructionSyncController != null) {
					// 任意レートで動かす時の命令が設定されている
					int instructionType = 2;
					mInstructionSyncController.setInstructionTypeFromPlayer(
							mPlayerId, instructionType);
					mInstructionType = instructionType;
				}
			}
		} else {
			// Pause is a rate of 0.0 in the TimeManager, so anything sharing that timeline sees
			// the stop.
			if (mTimeManager != null) {
				mTimeManager.setPlayRateFromPlayer(mPlayerId,
						0.0);
				mPlayStatus = STATUS_PAUSE;
			}

		}
	}

	/*---------------------------------------------------------
	 * UI 更新処理
	 *---------------------------------------------------------*/
	private void updateAllUi() {
		// Runs the updates on the UI thread, since this is called from the timer thread.
		mUiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				checkPlayBtnMode();
				checkRealtimeRate();
				updateTimeUi();
			}
		});
	}

	/*---------------------------------------------------------
	 * 再生ボタン状態 更新
	 *---------------------------------------------------------*/
	private void checkPlayBtnMode() {
		// Both play states report playing to the listener; only pause reports false.
		switch (mPlayStatus) {
		case STATUS_PAUSE: // 停止
			if (playerListener != null) {
				playerListener.onPlayStatusChanged(videoIndex, false);
			}
			break;

		case STATUS_PLAY: // 再生
			if (playerListener != null) {
				playerListener.onPlayStatusChanged(videoIndex, true);
			}
			break;

		case STATUS_REAL_TIME_PLAY: // リアルタイム再生
			if (playerListener != null) {
				playerListener.onPlayStatusChanged(videoIndex, true);
			}
			break;
		}
	}

	private void checkRealtimeRate() {
		if (mTimeManager != null) {
			mTimeManager.getPlayRateFromPlayer(mPlayerId);
		}
	}

	/*---------------------------------------------------------
	 * 時間・シークバー Update
	 *---------------------------------------------------------*/
	private void updateTimeUi() {
		// The label update runs before the progress callback and also updates the fallback time.
		labelUpdate();
		// シークバー(ユーザによるシークバー制御か)
		if (!mSeekBarUserControl && playerListener != null) {
			// Skipped during a seek bar drag so the bar does not jump back under the user's
			// finger.
			playerListener.onPlayProgressChanged(videoIndex,
					mPresentationTimeUs);
		}
	}

	/*---------------------------------------------------------
	 * 時間ラベルUpdate
	 *---------------------------------------------------------*/
	private void labelUpdate() {
		// Formats the time as minutes:seconds:hundredths; for 83,456,000 µs the millisecond value
		// 83,456 gives 45 hundredths, 23 seconds and 1 minute, so "01:23:45".
		String timeText = "";
		// 再生時間(ミリ秒)
		final int presentationTimesMsec = (int) (mPresentationTimeUs / 1000);

		// (ミリ秒)
		int millisecond = presentationTimesMsec % 1000 / 10;
		// (秒)
		int second = presentationTimesMsec / 1000 % 60;
		// (分)
		int minute = (presentationTimesMsec / 1000 - second) % 3600 / 60;
		// (時間)
		int hour = (presentationTimesMsec / 1000) / 3600;

		// 順番間違えないように注意
		timeText = String.format("%02d:%02d:%02d", minute, second, millisecond);

		// The text is sent on the UI thread, as this runs inside the posted update.
		if (playerListener != null) {
			playerListener.onPlayTimeUsChanged(videoIndex, timeText);
		}

		// Stored here, after each shown time, as the fallback position for ticks and swipes when
		// the TimeManager has none.
		mLastPresentationTimeUs = mPresentationTimeUs;
	}

	/**
	 * Returns -1 before the Surface is ready or without a layer, 0 once the alpha has been handed
	 * to the layer.
	 */
	@Override
	public int setTextureAlpha(final float textureAlpha) {
		int ret = 0;
		if (!mIsPreparedVideoGlLayer || mVideoGlLayer == null) {
			ret = -1;
		} else {
			mVideoGlLayer.setTextureAlpha(textureAlpha);
		}
		return ret;
	}

	/**
	 * Status as last set by a control method or by the most recent timer tick.
	 */
	@Override
	public int getmPlayStatus() {
		return mPlayStatus;
	}

	/**
	 * -1 means no GL layer exists yet.
	 */
	public float getRotateAngle() {
		return mVideoGlLayer != null ? mVideoGlLayer.getRotateAngle() : -1;
	}

	/**
	 * Returned as float; -1 means no GL layer exists yet.
	 */
	public float getReversalType() {
		return mVideoGlLayer != null ? mVideoGlLayer.getReversalType() : -1;
	}

	/**
	 * Chooses the rate for the next play: the natural rate for STATUS_PAUSE, the picked speed for
	 * STATUS_PLAY; other values leave playerRate unchanged.
	 */
	@Override
	public void setPlayType(final int playType) {
		switch (playType) {
		case STATUS_PAUSE:
			playerRate = videoDefaultPlayRate;
			break;

		case STATUS_PLAY:
			playerRate = speedPlayRate;
			break;
		}
	}

	/**
	 * Reports the picked speed, which may differ from the rate actually in use.
	 */
	@Override
	public double getPlayerRate() {
		return speedPlayRate;
	}

	/**
	 * Toggles play: from pause it starts at the current playerRate; both play states pause.
	 */
	@Override
	public void startAndPauseVideo() {
		switch (mPlayStatus) {
		case PlayerFragment.STATUS_PAUSE: // 停止中
			playPauseMethod(true);
			break;

		case PlayerFragment.STATUS_PLAY: // 再生中
			playPauseMethod(false);
			break;

		case PlayerFragment.STATUS_REAL_TIME_PLAY: // リアルタイム再生
			playPauseMethod(false);
			break;
		}
	}

	/**
	 * Pauses and moves to 0; the instruction type is not changed, so the current frame mode draws
	 * the first frame.
	 */
	@Override
	public void toVideoStart() {
		if (mTimeManager != null) {
			mPlayStatus = STATUS_PAUSE;

			mTimeManager.setPlayRateFromPlayer(mPlayerId,
					0.0);

			mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId, 0);
		}
	}

	/**
	 * Pauses and moves to the clip end; mVideoInfo must be set, as its duration is read here.
	 */
	@Override
	public void toVideoEnd() {
		if (mTimeManager != null) {
			mPlayStatus = STATUS_PAUSE;

			mTimeManager.setPlayRateFromPlayer(mPlayerId,
					0.0);

			mTimeManager.setCurrentPtsUsFromPlayer(mPlayerId,
					mVideoInfo.getDurationUs());

		}
	}

	/**
	 * Steps the speed 1.0 → 0.5 → 0.3 → 0.1 → 1.0; each check compares the old speedPlayRate, so
	 * only one step applies, and any other value stays unchanged.
	 */
	@Override
	public void setPlayerRate() {
		double rate = speedPlayRate;

		// 1.0 → 0.5 → 0.3 → 0.1 → 1.0 の順に切り替える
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

		// The new speed is stored as the next play rate as well.
		speedPlayRate = rate;

		playerRate = speedPlayRate;
		if (mTimeManager != null) {
			mTimeManager.setPlayRateFromPlayer(mPlayerId, speedPlayRate);
		}
		// The rate just written to the TimeManager is then replaced by 0.0, so choosing a speed
		// always leaves playback paused.
		playPauseMethod(false);
	}

	/**
	 * Toggles between 0 and 1 and sends any other value to 1; goes through setReversalType so the
	 * sync controller is told too. Needs a GL layer.
	 */
	@Override
	public void reflectVideo() {
		float nowReversalType = (mVideoGlLayer.getReversalType());
		if (nowReversalType == 0.0F) {
			// 反転
			setReversalType(1);
		} else if (nowReversalType == 1.0F) {
			// 反転なし
			setReversalType(0);
		} else {
			// どれでもない場合、反転
			setReversalType(1);
		}
	}

}
