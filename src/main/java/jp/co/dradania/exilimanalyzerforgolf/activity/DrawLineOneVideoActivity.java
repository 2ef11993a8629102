/*
 * Lets the user draw shapes over a single golf swing video while controlling its playback, then
 * saves the drawing to the database. onCreate fixes the control bar orientation, then uses
 * mhandler to fit the drawing view to the player container after 500 ms and to load any saved
 * graph after 800 ms. initView reads the video record and playlist from the intent, builds one
 * player fragment per path, attaches the first one, and opens the files on a worker thread that
 * ends by creating the time manager. Every playback control, seek bar event and callback works on
 * fragment 0 only. Leaving through back or save sets result 1001 with the "edited" flag and the
 * current position.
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
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

/**
 * 机能：添加精灵线。
 */
public class DrawLineOneVideoActivity extends BaseActivity implements SimplePlayerFragment.PlayerListener{

	// 精灵线
	private DrawLineView mDrawLineView;

	/** View元素 */
	private RelativeLayout mBackRelativeLayout, mSaveRelativeLayout;

	/**
	 * Buttons that toggle the colour panel (left) and shape panel (right); their icons change to
	 * show the colour or shape last chosen.
	 */
	private ImageView mLeftImageView, mRightImageView;

	/**
	 * Panels whose visibility the left and right buttons toggle between VISIBLE and INVISIBLE.
	 */
	private LinearLayout mLeftLinearLayout, mRightLinearLayout;

	private RelativeLayout startAndPauseImage , // 播放键.
			toPrvePointImage, // 到上一个点.
			toNextPointImage, // 到下一个点.
			toPrveFrameImage, // 到上一帧.
			toNextFrameImage ;// 到下一帧.

	/**
	 * Child 0 is a TextView that shows the current rate, such as "2x", after each tap.
	 */
	private RelativeLayout speedTextView;  // 播放速度调节键
	
	private TextView timeUsText;  // 时间戳.

	/**
	 * Its maximum comes from onSetTotalProgress and its progress from onPlayProgressChanged, both
	 * in microseconds, and it also draws the split markers.
	 */
	private WWPlayControllerView videoSeekBar = null;

	/**
	 * Database record for the intent's "video_id", loaded in initView; gives the path, rotation,
	 * split points, frame size and total length.
	 */
	private WWVideoInfo mVideoInfo;
	
	/**
	 * Rotation in degrees taken from the record's playRate; 90 and 270 make the sizing code swap
	 * width and height, and it is passed to each player as "video_angle".
	 */
	private int videoPlayRate;
	
	/**
	 * Passed to each player as "video_reversal"; the value 1 becomes true in drawHeartGraph.
	 */
	private int videoPlayReversal;
	
	/**
	 * Frame width divided by height, such as 1920 / 1080 = 1.78, used to fit the drawing view over
	 * the video.
	 */
	private float mVideoWH;
	
	/**
	 * Created in onCreate on the main thread; used to defer sizing, graph loading and the first
	 * seek, and to post split markers from player callbacks.
	 */
	private Handler mhandler;
	
	
	//// player
	
	// 播放列表的。
    /** The PathList of videos to play */
    private ArrayList<String> mVideoPathsArrayList;
    
    /**
     * One fragment per playlist path, but only index 0 is attached to the layout and driven by the
     * controls.
     */
    private ArrayList<SimplePlayerFragment> mPlayerFirstFragmentList;
    
    /**
     * Created lazily by initTimeManager and finished in onDestroy.
     */
    private SinglePlayerController mSinglePlayerController = null;
    
    /**
     * Counter for generatePlayerId, so ids run 0, 1, 2 in the order the fragments are built.
     */
    private int mNextId;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mhandler = new Handler();
		setContentView(R.layout.activity_draw_line_one);
		
		showVideoPlayUIWithOrientation(this.getResources().getConfiguration().orientation);
		
		// Passing true defers the measurement, because the container has no width or height until
		// layout has run.
		resetDrawLineViewSize(true);
		// Queued after the 500 ms resize, so the view already has its fitted size when the saved
		// graph is handed to it.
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
		// 判断用户原因导致的文件不存在的情况。
		if (!WWUitls.isFileExist(mVideoInfo.video_path)) {
			this.finish();
		}
	}
	
	/***
	 * 查询是否有精灵线简洁描绘
	 */
	private void setDrawedGraph(){
		/** 设置精灵线 */	
		String mGraphId = DBHelper.getInstance(mContext).getVideoById(mVideoInfo.video_id).graphId;
		// A null or empty id means no drawing was saved, and the view is left blank.
		if (!TextUtils.isEmpty(mGraphId)) {
			WWGraphInfo graphInfo = DBHelper.getInstance(mContext).getGraphDataWithId(mGraphId);
			// The width stored with the graph is passed along with its data.
			mDrawLineView.setDrawGraphStringData(graphInfo.graphData, graphInfo.graphWidth);
		}
	}
	
	@Override
	public void onConfigurationChanged(final android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation keeps the activity, so the control bar is re-oriented and the drawing view is
		// re-fitted 500 ms later, once the new layout is done.
		showVideoPlayUIWithOrientation(newConfig.orientation);
		resetDrawLineViewSize(true);
	};

	private void showVideoPlayUIWithOrientation(final int _orientation) {
		// Tablets always lay the controls out horizontally; phones use vertical in portrait and
		// horizontal in landscape, and any other orientation value leaves the layout as it was.
		if(WWUitls.isTablet(mContext)){
			LinearLayout mediaController = (LinearLayout) findViewById(R.id.mediaController);
			mediaController.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			LinearLayout mediaController = (LinearLayout) findViewById(R.id.mediaController);
			if(_orientation == Configuration.ORIENTATION_PORTRAIT){
				mediaController.setOrientation(LinearLayout.VERTICAL);
			} else if(_orientation == Configuration.ORIENTATION_LANDSCAPE){
				mediaController.setOrientation(LinearLayout.HORIZONTAL);
			}
		}
	}

	/**
	 * true only schedules a call with false 500 ms later; false measures the player container and
	 * fits the drawing view inside it, keeping the video's aspect ratio.
	 */
	private void resetDrawLineViewSize(boolean _automat) {
		if(_automat){
			// 通过UI布局来调整size。 使用mhandler延迟500ms，在UI布局完成以后执行。
			mhandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							resetDrawLineViewSize(false);
						}
					}, 500);
		} else {
			RelativeLayout.LayoutParams _parmas = (RelativeLayout.LayoutParams) mDrawLineView.getLayoutParams();
			
			LinearLayout _videoViewLayout = (LinearLayout)findViewById(R.id.SinglePlayerContainer);
			int _UIlayoutWidth = _videoViewLayout.getWidth();			// 播放器宽。
			int _UIlayoutHeight = _videoViewLayout.getHeight();			// 播放器高，UI布局高度。

			// At 90 or 270 degrees the displayed picture is rotated, so the ratio is compared with
			// height / width. For a 1920x1000 container and a ratio of 1.78, 1.78 > 0.52, giving
			// width 1000 / 1.78 = 562 and height 1000.
			if(videoPlayRate == 90 || videoPlayRate == 270){
				// 旋转90度或270度时，宽高互换来比较。
				if(mVideoWH > (float) _UIlayoutHeight / (float) _UIlayoutWidth    ) {
						_parmas.width = (int)(_UIlayoutHeight / mVideoWH);
						_parmas.height = _UIlayoutHeight;
					} else {
						_parmas.width = _UIlayoutWidth;
						_parmas.height = (int)(_UIlayoutWidth * mVideoWH);
					}
			}else {
				// Unrotated, or at 180 degrees: for a 1080x1500 container and a ratio of 1.78,
				// 1.78 > 0.72, so the width is filled at 1080 and the height is 1080 / 1.78 = 607.
				if(mVideoWH > (float) _UIlayoutWidth / (float) _UIlayoutHeight    ) {
						// 宽度占满，高度随之调整
						_parmas.width = _UIlayoutWidth;
						_parmas.height = (int)(_UIlayoutWidth / mVideoWH);
					} else {
						// 高度占满，宽度随之调整
						_parmas.width = (int)(_UIlayoutHeight * mVideoWH);
						_parmas.height = _UIlayoutHeight;
					}
			}
			
			
			mDrawLineView.setLayoutParams(_parmas);
			// Only the new width is reported to the drawing view.
			mDrawLineView.onSizeChanged(_parmas.width);
		}
	}
	
	@Override
	protected void initView() {
		
		// The id and the "key_playlist" list read below are both required extras from the caller.
		final String vid = this.getIntent().getStringExtra("video_id");
		findViewById(R.id.draw_line_layout).setClickable(true);
		findViewById(R.id.mediaController).setBackgroundColor(Color.parseColor("#262424"));
		mVideoInfo = DBHelper.getInstance(mContext).getVideoById(vid);
		videoPlayRate = mVideoInfo.playRate;
		videoPlayReversal = mVideoInfo.playReversal;
		// Float division, so a zero height gives Infinity or NaN rather than an exception.
		mVideoWH = (float)mVideoInfo.video_width / (float)mVideoInfo.video_height;
		mDrawLineView = (DrawLineView) findViewById(R.id.draw_line_view);
		// Lets the user draw on this view.
		mDrawLineView.setDrawAble(true);
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		mSaveRelativeLayout = (RelativeLayout) findViewById(R.id.saveRelativeLayout);
		mLeftImageView = (ImageView) findViewById(R.id.leftImageView);
		mRightImageView = (ImageView) findViewById(R.id.rightImageView);
		mLeftLinearLayout = (LinearLayout) findViewById(R.id.leftLinearLayout);
		mRightLinearLayout = (LinearLayout) findViewById(R.id.rightLinearLayout);
		startAndPauseImage = (RelativeLayout) findViewById(R.id.controller_startAndPause_ImageView);
		toPrvePointImage = (RelativeLayout) findViewById(R.id.controller_to_start_ImageView);
		toNextPointImage = (RelativeLayout) findViewById(R.id.controller_to_end_ImageView);
		speedTextView = (RelativeLayout) findViewById(R.id.controller_rate_ImageView);
		toPrveFrameImage = (RelativeLayout) findViewById(R.id.controller_last_image);
		toNextFrameImage = (RelativeLayout) findViewById(R.id.controller_next_image);
		
		// 时间戳
		timeUsText = (TextView)findViewById(R.id.timeTextView);
		timeUsText.setTextColor(Color.WHITE);
		
		videoSeekBar = (WWPlayControllerView) findViewById(R.id.seekBar);
		
		/** 创建播放器并打开视频 */
		mVideoPathsArrayList = this.getIntent().getExtras().getStringArrayList("key_playlist");
		// The order matters: the fragment list must exist before the first fragment is attached
		// and before the opener thread iterates over it.
		makePlayerFragmentList();
		initSinglePlayerView();
		initPlayerFragments();

	}

	@Override
	protected void initListener() {
		// Each view is registered through addListener; onClick below switches on these same ids.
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
		addListener(toPrvePointImage);
		addListener(toPrveFrameImage);
		addListener(startAndPauseImage);
		addListener(toNextFrameImage);
		addListener(toNextPointImage);
		addListener(speedTextView);

		// Seek bar touches and drags are forwarded unchanged to the first player.
		videoSeekBar.setOnSeekBarChangeListener(new WWPlayControllerView.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(WWPlayControllerView aSeekBar) {
				mPlayerFirstFragmentList.get(0).onSeekBarStartTouch(aSeekBar);
			}

			public void onProgressChanged(WWPlayControllerView aSeekBar, int aProgress, boolean aFromUser) {
				mPlayerFirstFragmentList.get(0).onSeekBarProgressChanged(aSeekBar, aProgress, aFromUser);
			}

			public void onStopTrackingTouch(WWPlayControllerView aSeekBar) {
				mPlayerFirstFragmentList.get(0).onSeekBarStopTouch(aSeekBar);
			}
		});
	}

	@Override
	protected void initData() {
		
		//判断是否开启drawline教程界面
		showDrawLineToast();
		// After 300 ms, seeks to the caller's "playing_t" position in microseconds (0 if absent),
		// the same key this screen returns in its result.
		mhandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPlayerFirstFragmentList.get(0).setPlayingTimes(DrawLineOneVideoActivity.this.getIntent().getLongExtra("playing_t", 0L));
			}
		}, 300);
	}

	/**
	 * 自动教程.
	 */
	private void showDrawLineToast() {
		// The four-page tutorial appears only when the preference check returns false; page 1 is
		// visible first.
		if(!SharedPreferencesUtil.checkVideoDrawLineToastFlag(mContext)) {
			this.findViewById(R.id.todo_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.todo_view_1).setVisibility(View.VISIBLE);
			this.findViewById(R.id.todo_view_2).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.todo_view_3).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.todo_view_4).setVisibility(View.INVISIBLE);
			
			final TextView todoTitleTextView = (TextView) this.findViewById(R.id.toast_dialg_title_text);
			final TextView todoMsgTextView = (TextView) this.findViewById(R.id.toast_dialg_msg_text);
			todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_1_title));
			todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_1_msg));
			
			// Each OK tap finds the visible page, hides it and shows the next with its title and
			// message; on page 4 the whole overlay is set to GONE.
			this.findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(findViewById(R.id.todo_view_1).getVisibility() == View.VISIBLE) {
						findViewById(R.id.todo_view_1).setVisibility(View.INVISIBLE);
						findViewById(R.id.todo_view_2).setVisibility(View.VISIBLE);
						todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_2_title));
						todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_2_msg));
					} else if(findViewById(R.id.todo_view_2).getVisibility() == View.VISIBLE) {
						findViewById(R.id.todo_view_2).setVisibility(View.INVISIBLE);
						findViewById(R.id.todo_view_3).setVisibility(View.VISIBLE);
						todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_3_title));
						todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_3_msg));
						
					} else if(findViewById(R.id.todo_view_3).getVisibility() == View.VISIBLE) {
						findViewById(R.id.todo_view_3).setVisibility(View.INVISIBLE);
						findViewById(R.id.todo_view_4).setVisibility(View.VISIBLE);
						todoTitleTextView.setText(getResources().getString(R.string.draw_line_todo_4_title));
						todoMsgTextView.setText(getResources().getString(R.string.draw_line_todo_4_msg));
					} else if(findViewById(R.id.todo_view_4).getVisibility() == View.VISIBLE) {
						findViewById(R.id.todo_layout).setVisibility(View.GONE);
					}
				}
			});
		}
	}

	
	/**
	 * 设置当前此页播放状态
	 * @param _is 是否保存过精灵线
	 */
	private void setPlayingStatuas(final boolean _is) {
		// Result code 1001 carries whether a drawing was saved and fragment 0's current position
		// in microseconds, so the caller can resume from the same point.
		final Intent intent = new Intent();
		intent.putExtra("edited", _is);
		intent.putExtra("playing_t", mPlayerFirstFragmentList.get(0).getPresentationTimeUs());
		this.setResult(1001, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records an unsaved result, then leaves the key to the default handling, which closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setPlayingStatuas(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backRelativeLayout:
			setPlayingStatuas(false);
			this.finish();
			break;
		// Stores the drawing with the view's graph width and the rotation it was drawn at, then
		// returns edited = true.
		case R.id.saveRelativeLayout:
			/** 保存精灵线涂鸦 */
			String graphString = mDrawLineView.getDrawdGraphDataString();
			DBHelper.getInstance(mContext).insertVideoGraph(mVideoInfo.video_id, graphString,
					mDrawLineView.getGraphWidth(), videoPlayRate);
			setPlayingStatuas(true);
			this.finish();
			break;
		case R.id.leftImageView:
			// Each break sits inside its branch, so neither branch falls through into the colour
			// cases below.
			if(mLeftLinearLayout.getVisibility()==View.VISIBLE){
				mLeftLinearLayout.setVisibility(View.INVISIBLE);
				break;
			}else{
				mLeftLinearLayout.setVisibility(View.VISIBLE);
				break;
			}
		// Each colour case sets the pen colour and shows that colour on the left button.
		case R.id.draw_color_1:
			mDrawLineView.setDrawColor(DefaultValues.GRAPH_COLOR_1);
			mLeftImageView.setImageResource(R.drawable.btn_e_on);
			break;
		case R.id.draw_color_2:
			mDrawLineView.setDrawColor(DefaultValues.GRAPH_COLOR_2);
			mLeftImageView.setImageResource(R.drawable.btn_b_on);
			break;
		case R.id.draw_color_3:
			mDrawLineView.setDrawColor(DefaultValues.GRAPH_COLOR_3);
			mLeftImageView.setImageResource(R.drawable.btn_d_on);
			break;
		case R.id.draw_color_4:
			mDrawLineView.setDrawColor(DefaultValues.GRAPH_COLOR_4);
			mLeftImageView.setImageResource(R.drawable.btn_c_on);
			break;
		case R.id.draw_color_5:
			mDrawLineView.setDrawColor(DefaultValues.GRAPH_COLOR_5);
			mLeftImageView.setImageResource(R.drawable.btn_a_on);
			break;
		case R.id.rightImageView:
			if(mRightLinearLayout.getVisibility()==View.VISIBLE){
				mRightLinearLayout.setVisibility(View.INVISIBLE);
				break;
			}else{
				mRightLinearLayout.setVisibility(View.VISIBLE);
				break;
			}
		// Each shape case sets the draw mode and shows that shape on the right button.
		case R.id.draw_style_1:
			mDrawLineView.setDrawMode(DrawLineView.DrawStatus.draw_line);
			mRightImageView.setImageResource(R.drawable.btn_4_on);
			break;
		case R.id.draw_style_2:
			mDrawLineView.setDrawMode(DrawLineView.DrawStatus.draw_circle);
			mRightImageView.setImageResource(R.drawable.btn_2_on);
			break;
		case R.id.draw_style_3:
			mDrawLineView.setDrawMode(DrawLineView.DrawStatus.draw_curve);
			mRightImageView.setImageResource(R.drawable.btn_3_on);
			break;
		case R.id.draw_style_4:
			mDrawLineView.setDrawMode(DrawLineView.DrawStatus.draw_triangle);
			mRightImageView.setImageResource(R.drawable.btn_1_on);
			break;
		case R.id.draw_style_5:
			// Only when deviceRoomIs4X returns true is the rate reduced by the recorded rotation:
			// 90 subtracts 270, 180 subtracts 180, 270 subtracts 90. For example, rate 270 with
			// rotation 90 gives 0, and rate 0 with rotation 90 gives -270.
			int _rate = videoPlayRate;
			if(WWUitls.deviceRoomIs4X()) {
				if(mVideoInfo.video_rotation == 90) {
					_rate -= 270;
				}
				if(mVideoInfo.video_rotation == 180) {
					_rate -= 180;
				}
				if(mVideoInfo.video_rotation == 270) {
					_rate -= 90;
				}
				
			}
			mDrawLineView.drawHeartGraph(mVideoInfo.video_rotation, _rate, videoPlayReversal == 1 ? true : false, mVideoInfo.scene_image, mVideoInfo.subject_area);
			break;
		case R.id.delete_now_drawline:
			mDrawLineView.deleteNowDrawLine();
			break;
		case R.id.clear_all_drawline:
			mDrawLineView.clearAllDrawLines();
			break;
		// Previous split point, or video start when the video is not split.
		case R.id.controller_to_start_ImageView:
			toPervOrNextPointFrame(1);
			break;
		case R.id.controller_last_image:
			// 1 steps back one frame and 2 steps forward.
			mPlayerFirstFragmentList.get(0).toPrecOrNextFrame(1);
			break;
		case R.id.controller_startAndPause_ImageView:
			//播放暂停。
			mPlayerFirstFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PLAY);
			mPlayerFirstFragmentList.get(0).startAndPauseVideo();
			break;
		case R.id.controller_next_image:
			mPlayerFirstFragmentList.get(0).toPrecOrNextFrame(2);
			break;
		case R.id.controller_to_end_ImageView:
			toPervOrNextPointFrame(2);
			break;
		case R.id.controller_rate_ImageView:
			// The fragment moves to its next rate, and the label is rewritten from the rate it
			// then reports.
			mPlayerFirstFragmentList.get(0).setPlayerRate();
			((TextView)speedTextView.getChildAt(0)).setText(mPlayerFirstFragmentList.get(0).getPlayerRate() + "x");
			break;
		default:
			break;
		}
	}
	

	/**
	 * 
	 * @param _toPervOrNT 1为上一点，其他为下一点.
	 */
	private void toPervOrNextPointFrame(int _toPervOrNT){
		// For split videos, seeks between five split times. With splits of 1, 2, 3, 4 and 5 s and
		// a position within tolerance of 2 s, the position snaps to 2 s; "previous" scans down to
		// 1 s and "next" scans up to 3 s. No earlier point gives 0 and no later point gives
		// totalTimeUs. The scans return the nearest point only when the five times are in
		// ascending order.
		SimplePlayerFragment mCurrentPlayerFragment = mPlayerFirstFragmentList.get(0);
		if(mVideoInfo.isSpilited == 1){
			// 当前播放时间戳.
			long mCurrent = mCurrentPlayerFragment.getPresentationTimeUs();
			// 将时间戳提取到数组里面，方便查找。
			long splits[] = new long[] {mVideoInfo.splitTimeUs1,mVideoInfo.splitTimeUs2,mVideoInfo.splitTimeUs3,
					mVideoInfo.splitTimeUs4,mVideoInfo.splitTimeUs5};
			// 接近某个分割点时，当作就在该点上.
			for (long l : splits) {
				// Snapping keeps a position just past a split point from treating that same point
				// as the previous one.
				if(Math.abs(mCurrent - l) <= DefaultValues.VIDEO_SPLIITE_ERROR_CORRECTING){  // 误差值.
					mCurrent = l;
				}
			}
			
			// 扫描所有的分割点，寻找目标时间戳。找不到时回到开头。
			long mTarget = 0;
			// 上一点
			if(_toPervOrNT == 1){				
				for (int i = 4; i > -1 ; i--) {
					if(splits[i] < mCurrent){
						mTarget = splits[i];
						break;
					}
				}
			}else {
				// 下一点  如果找不到之后的点，那么跳到视频末尾。
				mTarget = mVideoInfo.totalTimeUs ;
				for (int i=0; i<5; i++) {
					if(splits[i] > mCurrent){
						mTarget = splits[i];
						break;
					}
				}
			}
			
			mCurrentPlayerFragment.setPlayingTimes(mTarget);
			
		}else {
			// Unsplit videos jump straight to the start or end.
			if(_toPervOrNT == 1){
				mCurrentPlayerFragment.toVideoStart();
			}else {
				mCurrentPlayerFragment.toVideoEnd();
			}
		}
	}

	@Override
	public void onPlayStatusChanged(int index, boolean playFlag) {
		((ImageView)startAndPauseImage.getChildAt(0)).setImageResource(playFlag ? R.drawable.ic_stop_gr : R.drawable.ic_play_gr);
	}

	@Override
	public void onPlayProgressChanged(int index, long nowUs) {
		// The seek bar takes int, so microsecond values fit only up to Integer.MAX_VALUE, about
		// 35.8 minutes.
		videoSeekBar.setProgress((int) nowUs);
	}

	@Override
	public void onSetTotalProgress(int index, final long totalUs) {
		videoSeekBar.setMax((int) totalUs);
		if(mVideoInfo.isSpilited == 1){
			final long splits[] = new long[] {mVideoInfo.splitTimeUs1,mVideoInfo.splitTimeUs2,mVideoInfo.splitTimeUs3,
					mVideoInfo.splitTimeUs4,mVideoInfo.splitTimeUs5};
			// Posted through mhandler, whose looper is the main thread's, so the markers are set
			// on the UI thread.
			mhandler.post( new Runnable() {
				
				@Override
				public void run() {
					videoSeekBar.setSplitedValues(splits);
				}
			});
		}
	}

	@Override
	public void onPlayTimeUsChanged(int playerId, String time_showing) {
		timeUsText.setText(time_showing);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Finishes the controller only if initTimeManager has created it.
		releaseTimeManager();
	}
	
	/**
	 * 将视频列表转为播放列表
	 */
	private void makePlayerFragmentList() {
		// Builds a PlayerFragment for each path, with its own id and the video's rotation and
		// reversal as arguments, and registers this activity as its listener.
		mPlayerFirstFragmentList = new ArrayList<SimplePlayerFragment>();
        for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
            PlayerFragment player = new PlayerFragment();
            player.setPlayerListener(this);
            Bundle args = new Bundle();
            args.putInt("key_PlayerId", generatePlayerId());
            args.putInt("video_angle", videoPlayRate);
            args.putInt("video_reversal", videoPlayReversal);
            player.setArguments(args);
            mPlayerFirstFragmentList.add(player);
        }
	}

    /**
     * Ids are assigned in build order starting at 0. initPlayerFragments looks up each path by
     * getPlayerId, which matches the list index when the id is the one assigned here.
     */
    private int generatePlayerId() {
        int id = mNextId;
        ++mNextId;
        return id;
    }
    
    
    private void initSinglePlayerView() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String tag = "player" + Integer.toString(0);
        // Adds the first player only when no fragment is already registered under "player0". This
        // avoids a second copy in the container. One that the system restored there when it
        // recreated the screen gives way to this screen's own player, which gets the file.
        if (fm.findFragmentByTag(tag) == null) {
            ft.add(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), tag);
            ft.commit();
        } else {
            ft.replace(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), tag).commit();
        }
    }

    /**
     * Opens the video file of every player on a worker thread, retrying while the player is busy
     */
    private void initPlayerFragments() {
        // A return value of 0 moves on to the next file. Any other value except -1 ends the whole
        // thread, and so does an interrupt, so initTimeManager is then never called.
        Thread openthread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
                    SimplePlayerFragment fragment = mPlayerFirstFragmentList.get(i);
                    String videoPath = mVideoPathsArrayList.get(fragment.getPlayerId());
                    System.out.println("---------> DrawLineOneVideoActivity videoPath=" + videoPath);
                    while (true) {
                        int iret = fragment.openFile(videoPath);
                        if (iret == -1) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else if (iret == 0){
                            break;
                        } else {
                            return;
                        }
                    }
                }
                // Runs on the worker thread, and only after every file has returned 0.
                initTimeManager();
            }
        });
        openthread.start();
    }
    
        private void initTimeManager() {
        // The time manager starts from fragment 0's id, its current position and the decoded
        // duration, and the existing controller is reused if there is one.
        SimplePlayerFragment fragment = mPlayerFirstFragmentList.get(0);
        VideoInfo videoInfo = fragment.getVideoInfo();
        PlayerInfo info = new PlayerInfo(fragment.getPlayerId(), fragment.getPresentationTimeUs(), videoInfo.getDurationUs());
        if (null == mSinglePlayerController) {
            mSinglePlayerController = new SinglePlayerController();
        }
        mSinglePlayerController.createTimeManager(info);
        fragment.setTimeManager(mSinglePlayerController.getTimeManager());
    }

    private void releaseTimeManager() {
        if (null != mSinglePlayerController) {
            mSinglePlayerController.finish();
        }
    }
}
