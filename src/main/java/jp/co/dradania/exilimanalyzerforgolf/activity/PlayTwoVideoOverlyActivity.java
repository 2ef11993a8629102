/*
 * Shows two stored swing videos stacked in one frame, with the top one partly transparent and one
 * shared set of controls. initView loads both records, builds two player fragments and opens their
 * files on a background thread. Once both are open, initTimeManager builds a
 * MultiPlayerController, and a delayed step applies the saved play mode: no sync, one shared sync
 * group, or swing-point alignment. The mode decides which sync groups the controller gets and
 * whether buttons drive one player or both. Player callbacks feed the seek bars, time labels and
 * play button, and the mode, positions and offsets are written to DefaultValues on exit for the
 * next visit.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.PlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.MultiPlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

/**
 * Serves as the PlayerListener for both fragments, and each callback's player id selects which
 * seek bar or label it updates.
 */
public class PlayTwoVideoOverlyActivity extends BaseActivity implements SimplePlayerFragment.PlayerListener {

    /**
     * Sent as the result code by saveTwoVideoPlayStatues, together with the current mode under the
     * "select_mode" extra.
     */
    public static final int ACTION_TWO_VIDEO_OVERLAY_SHOW = 1007;
    /**
     * Created in onCreate, so tasks posted to it run on the main thread; onDestroy drops all of
     * its pending tasks.
     */
    private Handler mhandler;
    /**
     * Position (0 or 1) of the player drawn on top. That player gets aplah and the other gets 1 -
     * aplah. It stays 0 until the delayed step in initData sets it to 1.
     */
    private int fontIndex;

    private RelativeLayout mBackRelativeLayout;

    private ArrayList<SimplePlayerFragment> mPlayerSecondFragmentList;
    /**
     * Next value handed out by generatePlayerId. initView resets it to 0 before the players are
     * built, so each id equals the player's position in the list.
     */
    private int mNextId;
    /**
     * Video file paths from the "key_playlist" extra. One player is built per entry, and each
     * player's id is used as the index into this list.
     */
    private ArrayList<String> mVideoPathsArrayList;
    private ImageView playImageView;
    private WWPlayControllerView videoSeekBar1, videoSeekBar2;
    private SeekBar aplahSeekBar;
    private TextView alphaTextView;
    private RelativeLayout toPrvePointImage, toPrveFrameImage, toNextFrameImage, toNextPointImage, startAndPauseImage, speedTextView;
    private TextView timeUsText1, timeUsText2;

    /**
     * Database records of the two videos. Their isSpilited flags decide whether swing-point jumps
     * and point alignment are offered.
     */
    private WWVideoInfo videoInfo1, videoInfo2;

    /**
     * playRate and playReversal copied from each record and passed to its fragment through the
     * arguments bundle.
     */
    private int videoPlayRate1, videoPlayRate2;
    private int videoPlayReversal1, videoPlayReversal2;
    /**
     * The three play modes: independent players, one sync group holding both players, or the
     * alignment groups built by WWUitls.getSpeedSyncPlayerInfoList.
     */
    private static final int SEGMENT_NO_SYNC = 0;
    private static final int SEGMENT_SYNC = 1;
    private static final int SEGMENT_SPEED_ALIGNMENT = 2;

    /**
     * Current mode. onCreate seeds it from the saved flags, and afterwards only
     * modeSegmentSelected changes it.
     */
    private int mSelectMode = SEGMENT_NO_SYNC;
    /**
     * Seeded from DefaultValues in onCreate and written back on exit. When both saved values are
     * true, onCreate picks SEGMENT_SYNC.
     */
    private boolean isImageViewClick, isPointSysnClick;
    /**
     * Null until both files have opened. Methods that need its time manager return early while it
     * is null.
     */
    private MultiPlayerController mMultiPlayerController;

    /**
     * Opacity of the top player, from 0 to 1; the player below is drawn at 1 minus this value.
     */
    private float aplah = 0.5F;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mhandler = new Handler();
        isImageViewClick = DefaultValues.isSync;
        isPointSysnClick = DefaultValues.isSpeedSync;
        // Example: saved isSync false and isSpeedSync true give SEGMENT_SPEED_ALIGNMENT. The mode
        // takes effect only when the delayed step in initTimeManager passes it to
        // modeSegmentSelected.
        if (isImageViewClick) {
            mSelectMode = SEGMENT_SYNC;
        } else if (isPointSysnClick) {
            mSelectMode = SEGMENT_SPEED_ALIGNMENT;
        } else {
            mSelectMode = SEGMENT_NO_SYNC;
        }
        setContentView(R.layout.activity_play_two_video_overly);
        // Applies the controller layout for the orientation the screen starts in;
        // onConfigurationChanged repeats this with each new orientation.
        showVideoPlayUIWithOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on initView having loaded both records. Closes the screen when either video file
        // is missing as the screen comes back to the foreground.
        if(!WWUitls.isFileExist(videoInfo1.video_path) || !WWUitls.isFileExist(videoInfo2.video_path)){
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showVideoPlayUIWithOrientation(newConfig.orientation);
    }

    private void showVideoPlayUIWithOrientation(int _orientation) {
        // Tablets read the current configuration and turn the whole controllers row. Phones use
        // the passed orientation and turn only the two-video controller layout, leaving it as it
        // is for any value other than portrait or landscape.
        if (WWUitls.isTablet(mContext)) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.controllers);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                layout.setOrientation(LinearLayout.VERTICAL);
            }
        } else {
            LinearLayout controllerLayout = (LinearLayout) findViewById(R.id.two_video_controller_layout);
            if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
                controllerLayout.setOrientation(LinearLayout.VERTICAL);
            } else if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                controllerLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
    }

    @Override
    protected void initView() {
        mContext = this;
        mNextId = 0;
        findViewById(R.id.controllers).setBackgroundColor(Color.parseColor("#262424"));

        DBHelper dbHelper = DBHelper.getInstance(mContext);
        // Each id must match a stored record, because the fields of both records are read below
        // and later without null checks.
        videoInfo1 = dbHelper.getVideoById(getIntent().getStringExtra("video_id1"));
        videoInfo1.setTestSwingDatas();

        videoInfo2 = dbHelper.getVideoById(getIntent().getStringExtra("video_id2"));
        videoInfo2.setTestSwingDatas();

        videoPlayRate1 = videoInfo1.playRate;
        videoPlayRate2 = videoInfo2.playRate;

        videoPlayReversal1 = videoInfo1.playReversal;
        videoPlayReversal2 = videoInfo2.playReversal;

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);

        playImageView = (ImageView) findViewById(R.id.playImageView);

        startAndPauseImage = (RelativeLayout) findViewById(R.id.controller_startAndPause_ImageView);
        startAndPauseImage.setTag(0);
        toPrvePointImage = (RelativeLayout) findViewById(R.id.controller_to_start_ImageView);
        toNextPointImage = (RelativeLayout) findViewById(R.id.controller_to_end_ImageView);
        speedTextView = (RelativeLayout) findViewById(R.id.controller_rate_ImageView);
        toPrveFrameImage = (RelativeLayout) findViewById(R.id.controller_last_image);
        toNextFrameImage = (RelativeLayout) findViewById(R.id.controller_next_image);

        timeUsText1 = (TextView) findViewById(R.id.timeTextView0);
        timeUsText1.setTextColor(Color.WHITE);
        timeUsText2 = (TextView) findViewById(R.id.timeTextView);
        timeUsText2.setTextColor(Color.WHITE);

        videoSeekBar1 = (WWPlayControllerView) findViewById(R.id.seekBar00);
        videoSeekBar2 = (WWPlayControllerView) findViewById(R.id.seekBar10);
        aplahSeekBar = (SeekBar) findViewById(R.id.video_overlay_alpha_seekbar);
        alphaTextView = (TextView) findViewById(R.id.video_overlay_alpha_text);

        // Must be read before makePlayerFragmentList, which builds one player per path.
        mVideoPathsArrayList = getIntent().getExtras().getStringArrayList("key_playlist");

        // The order matters: the fragment list must exist before it is attached to its containers
        // and before the background thread opens files into it.
        makePlayerFragmentList();
        initMultiPlayerView();
        initPlayerFragments();

    }

    @Override
    protected void initListener() {
        addListener(mBackRelativeLayout);
        addListener(playImageView);

        addListener(toPrvePointImage);
        addListener(toPrveFrameImage);
        addListener(startAndPauseImage);
        addListener(toNextFrameImage);
        addListener(toNextPointImage);
        addListener(speedTextView);
        addListener(findViewById(R.id.settinglayout));
        addListener(findViewById(R.id.oklayout));

        addListener(findViewById(R.id.setting_layout));
        addListener(findViewById(R.id.overlay_change_layout));
        addListener(findViewById(R.id.overlay_aplah_change));
        addListener(findViewById(R.id.point_eidt_LinearLayout));
        addListener(findViewById(R.id.syns_set_LinearLayout));

        // Seek bar 1 forwards every touch and progress event to player 0, and seek bar 2 forwards
        // them to player 1, so the fragments perform the seeking.
        videoSeekBar1.setOnSeekBarChangeListener(new WWPlayControllerView.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(WWPlayControllerView seekBar) {
                mPlayerSecondFragmentList.get(0).onSeekBarStartTouch(seekBar);
            }

            @Override
            public void onProgressChanged(WWPlayControllerView seekBar, int progress, boolean fromUser) {
                mPlayerSecondFragmentList.get(0).onSeekBarProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStopTrackingTouch(WWPlayControllerView seekBar) {
                mPlayerSecondFragmentList.get(0).onSeekBarStopTouch(seekBar);
            }
        });
        videoSeekBar2.setOnSeekBarChangeListener(new WWPlayControllerView.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(WWPlayControllerView seekBar) {
                mPlayerSecondFragmentList.get(1).onSeekBarStartTouch(seekBar);
            }

            @Override
            public void onProgressChanged(WWPlayControllerView seekBar, int progress, boolean fromUser) {
                mPlayerSecondFragmentList.get(1).onSeekBarProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStopTrackingTouch(WWPlayControllerView seekBar) {
                mPlayerSecondFragmentList.get(1).onSeekBarStopTouch(seekBar);
            }
        });
        aplahSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made in code, such as the setProgress call in initData, which
                // sets the alphas itself.
                if (fromUser) {
                    // Example: progress 30 of max 100 gives aplah 0.3, so the top player
                    // (fontIndex) is drawn at 0.3, the lower one at 0.7, and the label reads 30%.
                    aplah = (float) progress / seekBar.getMax();
                    mPlayerSecondFragmentList.get(fontIndex).setTextureAlpha(aplah);
                    mPlayerSecondFragmentList.get(1 - fontIndex).setTextureAlpha(1 - aplah);
                    alphaTextView.setText(progress + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void initData() {
        // Runs 600 ms later on the main thread. Player 1 becomes the top layer, and both players
        // start at half opacity.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fontIndex = 1;
                aplah = 0.5F;
                mPlayerSecondFragmentList.get(0).setTextureAlpha(1 - aplah);
                mPlayerSecondFragmentList.get(1).setTextureAlpha(aplah);
                aplahSeekBar.setMax(100);
                // (int)(100 * 0.5) = 50, so the bar starts at its middle and the label reads 50%.
                aplahSeekBar.setProgress((int) (aplahSeekBar.getMax() * aplah));
                alphaTextView.setText(aplahSeekBar.getProgress() + "%");
            }
        }, 600);
        // The point-alignment entry is shown only when both videos have split data, which is the
        // same check onClick makes before switching to that mode.
        if (videoInfo1.isSpilited == 1
                && videoInfo2.isSpilited == 1) {
            findViewById(R.id.point_eidt_LinearLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.point_eidt_LinearLayout).setVisibility(View.GONE);

        }
    }

    private void setSyncSeekBarController(int left1, int left2) {
        // Both bars show the second marker only in SEGMENT_SYNC, each with its own left offset.
        // The speed-sync flag is set only on bar 2, which is also the bar that modeSegmentSelected
        // makes intercept touches in that mode.
        videoSeekBar1.setTwoProgressAbale(mSelectMode == SEGMENT_SYNC, left1);
        videoSeekBar2.setTwoProgressAbale(mSelectMode == SEGMENT_SYNC, left2);
        videoSeekBar2.setIsSpeedSync(mSelectMode == SEGMENT_SPEED_ALIGNMENT);

        ImageView sysnSetImg = (ImageView) findViewById(R.id.syns_set_img);
        // The icon and the text follow the two click flags, so the flags must be updated before
        // this runs.
        sysnSetImg.setImageResource(isImageViewClick ? R.drawable.ic_ichi_red : R.drawable.ic_ichi_gr);

        TextView pointSysText = (TextView) findViewById(R.id.point_edit_text);
        pointSysText.setText(isPointSysnClick ? getResources().getString(R.string.two_video_dialog_item_4_msg) :
                getResources().getString(R.string.two_video_dialog_item_1_msg));
    }

    private void setSyncSeekBarController() {
        // Passes -1 for both offsets. initTimeManager later calls the two-argument form with the
        // saved offsets.
        setSyncSeekBarController(-1, -1);
    }

    /**
     * Switches the play mode. The old time manager is released before the new sync group is built.
     * The two click flags are kept so that exactly one of them is true in SYNC or SPEED_ALIGNMENT
     * mode and neither is true in NO_SYNC mode. Before both files have opened it does nothing.
     */
    private void modeSegmentSelected(int segmentSelected) {
        if (mMultiPlayerController == null) {
            return;
        }
        // The old controller is finished but the field keeps it, and createSyncGroup is then
        // called on that same object for the new mode.
        releaseTimeManager();
        mSelectMode = segmentSelected;
        switch (mSelectMode) {
            case SEGMENT_NO_SYNC:
                mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
                isImageViewClick = false;
                isPointSysnClick = false;
                // Player 1 and seek bar 2 accept touches in every mode except
                // SEGMENT_SPEED_ALIGNMENT.
                mPlayerSecondFragmentList.get(1).setInterceptTouch(false);
                videoSeekBar2.setInterceptTouch(false);
                break;
            case SEGMENT_SYNC:
                mMultiPlayerController.createSyncGroup(getSyncPlayerInfoList());
                isImageViewClick = true;
                isPointSysnClick = false;
                mPlayerSecondFragmentList.get(1).setInterceptTouch(false);
                videoSeekBar2.setInterceptTouch(false);
                // Records a one-count analytics event each time this mode is entered.
                Tracker tracker = ((WWCasioApplication) getApplication()).getDefaultTacker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("\u753b\u9762\u8868\u793a")
                        .setAction("(\u91cd\u306d)\u30ab\u30fc\u30bd\u30eb\u3092\u30ed\u30c3\u30af\u3059\u308b")
                        .setValue(1)
                        .build());
                break;
            case SEGMENT_SPEED_ALIGNMENT:
                mMultiPlayerController.createSyncGroup(getSpeedSyncPlayerInfoList());
                isImageViewClick = false;
                isPointSysnClick = true;
                mPlayerSecondFragmentList.get(1).setInterceptTouch(true);
                videoSeekBar2.setInterceptTouch(true);
                Tracker tracker1 = ((WWCasioApplication) getApplication()).getDefaultTacker();
                tracker1.send(new HitBuilders.EventBuilder()
                        .setCategory("\u753b\u9762\u8868\u793a")
                        .setAction("(\u91cd\u306d)\u30dd\u30a4\u30f3\u30c8\u3092\u5408\u308f\u305b\u308b")
                        .setValue(1)
                        .build());
                break;
        }
        // Refreshes the seek bar markers, icon and label after the flags change, with both offsets
        // at -1.
        setSyncSeekBarController();

    }

    private void saveTwoVideoPlayStatues() {
        // Writes to the static DefaultValues, which onCreate and initTimeManager read the next
        // time this screen opens: both flags, both seek bars' sync offsets and both players'
        // current times in microseconds.
        DefaultValues.isSync = isImageViewClick;
        DefaultValues.isSpeedSync = isPointSysnClick;
        DefaultValues.sync_left_1 = videoSeekBar1.getSyncLeft();
        DefaultValues.sync_left_2 = videoSeekBar2.getSyncLeft();

        DefaultValues.playing_t_1 = mPlayerSecondFragmentList.get(0).getPresentationTimeUs();
        DefaultValues.playing_t_2 = mPlayerSecondFragmentList.get(1).getPresentationTimeUs();
        Intent data = new Intent();
        data.putExtra("select_mode", mSelectMode);
        // The result carries the current mode under "select_mode", with
        // ACTION_TWO_VIDEO_OVERLAY_SHOW as the result code.
        setResult(ACTION_TWO_VIDEO_OVERLAY_SHOW, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // If the settings panel is open, Back closes it and consumes the key. Otherwise the state
        // is saved and the key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.setting_layout).getVisibility() == View.VISIBLE) {
                findViewById(R.id.setting_layout).setVisibility(View.GONE);
                return true;
            } else {
                saveTwoVideoPlayStatues();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first, and the switch below then handles this screen's
        // own views.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.backRelativeLayout:
                saveTwoVideoPlayStatues();
                finish();
                break;
            case R.id.settinglayout:
                findViewById(R.id.setting_layout).setVisibility(View.VISIBLE);
                break;
            case R.id.oklayout:
                findViewById(R.id.seekbar_layout).setVisibility(View.GONE);
                findViewById(R.id.oklayout).setVisibility(View.GONE);
                findViewById(R.id.settinglayout).setVisibility(View.VISIBLE);
                break;
            case R.id.playImageView:
                // In speed-alignment mode only player 0 is set to pause and toggled; in the other
                // modes both players are.
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {//点同步模式
                    mPlayerSecondFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PAUSE);
                    mPlayerSecondFragmentList.get(0).startAndPauseVideo();
                } else {
                    mPlayerSecondFragmentList.get(0).setPlayType(PlayerFragment.STATUS_PAUSE);
                    mPlayerSecondFragmentList.get(0).startAndPauseVideo();
                    mPlayerSecondFragmentList.get(1).setPlayType(PlayerFragment.STATUS_PAUSE);
                    mPlayerSecondFragmentList.get(1).startAndPauseVideo();
                }
                break;
            case R.id.setting_layout:
                findViewById(R.id.setting_layout).setVisibility(View.GONE);
                break;
            case R.id.point_eidt_LinearLayout:
                findViewById(R.id.setting_layout).setVisibility(View.GONE);
                if (videoInfo1.isSpilited == 1
                        && videoInfo2.isSpilited == 1) {
                    // Example: from SEGMENT_SYNC this selects SEGMENT_SPEED_ALIGNMENT, and a
                    // second press returns to SEGMENT_NO_SYNC. Nothing changes unless both videos
                    // are split.
                    modeSegmentSelected(mSelectMode == SEGMENT_SPEED_ALIGNMENT ? SEGMENT_NO_SYNC : SEGMENT_SPEED_ALIGNMENT);
                }
                break;
            case R.id.syns_set_LinearLayout:
                findViewById(R.id.setting_layout).setVisibility(View.GONE);
                // Toggles between SEGMENT_SYNC and SEGMENT_NO_SYNC; from speed alignment it
                // switches to SEGMENT_SYNC.
                modeSegmentSelected(mSelectMode == SEGMENT_SYNC ? SEGMENT_NO_SYNC : SEGMENT_SYNC);
                break;
            case R.id.overlay_change_layout:
                findViewById(R.id.setting_layout).setVisibility(View.GONE);
                // Swaps which player is on top and swaps their alphas, then records an analytics
                // event.
                changeOverlayLayout();
                Tracker tracker = ((WWCasioApplication) getApplication()).getDefaultTacker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("\u753b\u9762\u8868\u793a")
                        .setAction("\u4e0a\u4e0b\u306e\u52d5\u753b\u3092\u5165\u308c\u66ff\u3048\u308b")
                        .setValue(1)
                        .build());
                break;
            case R.id.overlay_aplah_change:
                findViewById(R.id.setting_layout).setVisibility(View.GONE);
                // Opens the alpha seek bar and swaps the settings button for the OK button; the
                // oklayout case undoes these three changes.
                findViewById(R.id.seekbar_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.settinglayout).setVisibility(View.GONE);
                findViewById(R.id.oklayout).setVisibility(View.VISIBLE);
                Tracker tracker1 = ((WWCasioApplication) getApplication()).getDefaultTacker();
                tracker1.send(new HitBuilders.EventBuilder()
                        .setCategory("\u753b\u9762\u8868\u793a")
                        .setAction("\u4e0a\u306e\u52d5\u753b\u306e\u900f\u904e\u7387\u3092\u5909\u66f4\u3059\u308b")
                        .setValue(1)
                        .build());
                break;


            case R.id.controller_to_start_ImageView:
                // 1 selects the previous point or the start, and 2 the next point or the end; the
                // two-argument overload treats any value other than 1 as next.
                toPervOrNextPointFrame(1);
                break;

            case R.id.controller_last_image:
                // In speed-alignment mode only player 0 steps; in the other modes both players
                // step.
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {//点同步模式
                    mPlayerSecondFragmentList.get(0).
                            toPrecOrNextFrame(1);
                } else {
                    mPlayerSecondFragmentList.get(0).
                            toPrecOrNextFrame(1);
                    mPlayerSecondFragmentList.get(1).
                            toPrecOrNextFrame(1);
                }
                break;
            case R.id.controller_next_image:
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {//点同步模式
                    mPlayerSecondFragmentList.get(0).
                            toPrecOrNextFrame(2);
                } else {
                    mPlayerSecondFragmentList.get(0).
                            toPrecOrNextFrame(2);
                    mPlayerSecondFragmentList.get(1).
                            toPrecOrNextFrame(2);
                }
                break;
            case R.id.controller_to_end_ImageView:
                toPervOrNextPointFrame(2);
                break;
            case R.id.controller_startAndPause_ImageView:
                // The tag is 0 at first and whenever onPlayStatusChanged last saw both players
                // with status 0, and 1 otherwise. Tag 0 passes true to playOrPause and tag 1
                // passes false.
                int playStatues = (Integer) v.getTag();
                if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {//点同步模式
                    mPlayerSecondFragmentList.get(0).playOrPause(playStatues != 1 ? true : false);
                } else {
                    mPlayerSecondFragmentList.get(0).playOrPause(playStatues != 1 ? true : false);
                    mPlayerSecondFragmentList.get(1).playOrPause(playStatues != 1 ? true : false);
                }
                break;
            case R.id.controller_rate_ImageView:
                // Both players change rate together, and the label shows player 0's rate followed
                // by "x".
                mPlayerSecondFragmentList.get(0).setPlayerRate();
                mPlayerSecondFragmentList.get(1).setPlayerRate();
                ((TextView) speedTextView.getChildAt(0)).setText(mPlayerSecondFragmentList.get(0).getPlayerRate() + "x");
                break;
        }
    }

    private void changeOverlayLayout() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.two_video_play_layout);
        View childView1 = findViewById(R.id.MultiPlayerContainer1);
        View childView2 = findViewById(R.id.MultiPlayerContainer2);
        // Example: with fontIndex 1 and aplah 0.3, container 1 is brought to the top of the
        // FrameLayout, player 0 gets 0.3, player 1 gets 0.7, and fontIndex becomes 0. The next
        // call reverses all of this.
        if (fontIndex == 1) {
            frameLayout.bringChildToFront(childView1);
            mPlayerSecondFragmentList.get(0).setTextureAlpha(aplah);
            mPlayerSecondFragmentList.get(1).setTextureAlpha(1 - aplah);
            fontIndex = 0;
        } else {
            frameLayout.bringChildToFront(childView2);
            mPlayerSecondFragmentList.get(0).setTextureAlpha(1 - aplah);
            mPlayerSecondFragmentList.get(1).setTextureAlpha(aplah);
            fontIndex = 1;
        }

    }


    /**
     * Both players are paused before jumping. Only when both videos are split and speed alignment
     * is on does player 0 alone jump. Otherwise each player jumps on its own, to a swing point or
     * to the start or end of its video. Before both files have opened nothing moves.
     */
    private void toPervOrNextPointFrame(int fromActionType) {
        if (mMultiPlayerController == null) {
            return;
        }

        mPlayerSecondFragmentList.get(0).pausePlayVido();
        mPlayerSecondFragmentList.get(1).pausePlayVido();

        if (videoInfo1.isSpilited == 1
                && videoInfo2.isSpilited == 1) {
            if (mSelectMode == SEGMENT_SPEED_ALIGNMENT) {
                toPervOrNextPointFrame(0, fromActionType);
            } else {
                toPervOrNextPointFrame(0, fromActionType);
                toPervOrNextPointFrame(1, fromActionType);
            }
        } else {
            toPervOrNextPointFrame(0, fromActionType);
            toPervOrNextPointFrame(1, fromActionType);
        }
    }

    /**
     * Moves one player to the previous (fromActionType 1) or next (any other value) swing point.
     * The five points must be in ascending order, because the backward search takes the first
     * point below the current time and the forward search the first point above it. If no point
     * qualifies, the target is 0 for previous and totalTimeUs for next.
     */
    private void toPervOrNextPointFrame(int videoIndex, int fromActionType) {
        // Index 0 uses video 1's record, and any other index uses video 2's.
        WWVideoInfo videoInfo;
        if (videoIndex == 0) {
            videoInfo = videoInfo1;
        } else {
            videoInfo = videoInfo2;
        }

        if (videoInfo.isSpilited == 1) {
            TimeManager timeManager = mMultiPlayerController.getTimeManager();
            // The target is applied through the controller's time manager under this player's id,
            // not on the fragment directly.
            int id = mPlayerSecondFragmentList.get(videoIndex).getPlayerId();
            long time = mPlayerSecondFragmentList.get(videoIndex).getPresentationTimeUs();
            long[] points = new long[]{
                    videoInfo.swingDataSetFile.getAddressOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getTopOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getDownOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getImpactOffsetTimeUs(),
                    videoInfo.swingDataSetFile.getFollowOffsetTimeUs()
            };
            // Snap to a swing point when the current time is within 5 ms of it
            for (long point : points) {
                // Without this snap, a player paused 3 ms past a point would land back on that
                // same point when previous is pressed. Example: points 1,000,000 and 1,500,000
                // with time 1,503,000 snap to 1,500,000, so previous goes to 1,000,000.
                if (Math.abs(time - point) <= DefaultValues.VIDEO_SPLIITE_ERROR_CORRECTING) {
                    time = point;
                }
            }
            long toTimeUs;
            if (fromActionType == 1) {
                toTimeUs = 0;
                // Example: with points 1,000,000, 1,500,000, 2,000,000, 2,400,000 and 3,000,000
                // and a time of 1,700,000, the scan from the end stops at 1,500,000. Below the
                // first point the target stays 0.
                for (int i = points.length - 1; i > -1; i--) {
                    if (points[i] < time) {
                        toTimeUs = points[i];
                        break;
                    }
                }
            } else {
                toTimeUs = videoInfo.totalTimeUs;
                // With the same points and a time of 1,700,000, the first point above is
                // 2,000,000. At 3,200,000 no point is above, so the target stays totalTimeUs.
                for (int i = 0; i < points.length; i++) {
                    if (points[i] > time) {
                        toTimeUs = points[i];
                        break;
                    }
                }
            }

            timeManager.setCurrentPtsUsFromPlayer(id, toTimeUs);
        } else {

            if (fromActionType == 1) {
                // Without split data, previous and next go to the very start or end of the video.
                mPlayerSecondFragmentList.get(videoIndex).toVideoStart();
            } else {
                mPlayerSecondFragmentList.get(videoIndex).toVideoEnd();
            }
        }

    }


    @Override
    public void onPlayStatusChanged(int playerId, boolean isPlaying) {
        // The large play overlay is hidden as soon as any player starts; nothing here shows it
        // again.
        if (isPlaying) {
            playImageView.setVisibility(View.GONE);
        }

        int playerStatuse1 = mPlayerSecondFragmentList.get(0).getmPlayStatus();
        int playerStatuse2 = mPlayerSecondFragmentList.get(1).getmPlayStatus();

        // Tag 0 and the play icon only when both players report status 0. Any other pair of
        // statuses gives tag 1 and the stop icon.
        if (playerStatuse1 == 0 && playerStatuse2 == 0) {
            startAndPauseImage.setTag(0);
        } else {
            startAndPauseImage.setTag(1);
        }

        ((ImageView) startAndPauseImage.getChildAt(0)).
                setImageResource((playerStatuse1 == 0 && playerStatuse2 == 0) ?
                        R.drawable.ic_play_gr : R.drawable.ic_stop_gr);
    }

    @Override
    public void onPlayProgressChanged(int playId, long progress) {
        // Player ids 0 and 1 map to seek bars 1 and 2. The progress is cast to int for the bar,
        // and other ids are ignored.
        if (playId == 0) {
            videoSeekBar1.setProgress((int) progress);
        }
        if (playId == 1) {
            videoSeekBar2.setProgress((int) progress);

        }
    }

    @Override
    public void onSetTotalProgress(int playerId, long max) {
        if (playerId == 0) {
            // The bar's max is the duration reported by the player, cast to int.
            videoSeekBar1.setMax((int) max);
            // The split markers are the record's five split times. They are posted to the handler,
            // so they are set on the main thread after this callback returns.
            if (videoInfo1.isSpilited == 1) {
                final long[] splitedTimes = {
                        videoInfo1.splitTimeUs1,
                        videoInfo1.splitTimeUs2,
                        videoInfo1.splitTimeUs3,
                        videoInfo1.splitTimeUs4,
                        videoInfo1.splitTimeUs5
                };

                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSeekBar1.setSplitedValues(splitedTimes);
                    }
                });

            }
        }
        if (playerId == 1) {
            videoSeekBar2.setMax((int) max);
            if (videoInfo2.isSpilited == 1) {
                final long[] splitedTimes = {
                        videoInfo2.splitTimeUs1,
                        videoInfo2.splitTimeUs2,
                        videoInfo2.splitTimeUs3,
                        videoInfo2.splitTimeUs4,
                        videoInfo2.splitTimeUs5
                };
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSeekBar2.setSplitedValues(splitedTimes);
                    }
                });
            }
        }
    }

    @Override
    public void onPlayTimeUsChanged(int playId, String timeString) {
        // Each label shows the text the player formatted, and ids other than 0 and 1 are ignored.
        if (playId == 0) {
            timeUsText1.setText(timeString);
        }
        if (playId == 1) {
            timeUsText2.setText(timeString);
        }
    }

    /**
     * Drops the screen's queued steps and releases the sync controller, if one was created, when
     * the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mhandler.removeCallbacksAndMessages(null);
        releaseTimeManager();
    }

    private void makePlayerFragmentList() {
        // Builds one PlayerFragment per path. Index 0 gets video 1's rate and reversal, and every
        // later index gets video 2's. At least two paths are needed, because player 1 then takes
        // player 0's touch controller listener.
        mPlayerSecondFragmentList = new ArrayList<SimplePlayerFragment>();
        for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
            PlayerFragment player = new PlayerFragment();
            player.setPlayerListener(i, this);
            Bundle bundles = new Bundle();
            int playerId = generatePlayerId();
            // Since initView reset mNextId to 0, the id stored under "key_PlayerId" equals i,
            // which is also the index given to setPlayerListener.
            bundles.putInt("key_PlayerId", playerId);

            if (i == 0) {
                bundles.putInt("video_angle", videoPlayRate1);
                bundles.putInt("video_reversal", videoPlayReversal1);
            } else {
                bundles.putInt("video_angle", videoPlayRate2);
                bundles.putInt("video_reversal", videoPlayReversal2);
            }
            bundles.putBoolean("set_whiete_bg", false);

            player.setArguments(bundles);
            mPlayerSecondFragmentList.add(player);
        }
        // The touch listener must be shared across players.
        mPlayerSecondFragmentList.get(1).setWWTouchControllerListener(
                mPlayerSecondFragmentList.get(0).getWWTouchControllerListener());
    }

    /**
     * 就是ID生成器
     */
    private int generatePlayerId() {
        // Ids count up from mNextId, so the two players get 0 and 1, which match their list
        // positions and the ids the callbacks compare against.
        int playerId = mNextId;
        mNextId++;
        return playerId;
    }

    /**
     * A fragment is added under "player0" or "player1" only when the manager holds no fragment
     * with that tag yet; one that the system restored when it recreated the screen is replaced by
     * this screen's own player, which gets the file.
     */
    private void initMultiPlayerView() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        String tag0 = "player" + Integer.toString(0);
        String tag1 = "player" + Integer.toString(1);

        if (manager.findFragmentByTag(tag0) == null) {
            transaction.add(R.id.MultiPlayerContainer1, mPlayerSecondFragmentList.get(0), tag0);
        } else {
            transaction.replace(R.id.MultiPlayerContainer1, mPlayerSecondFragmentList.get(0), tag0);
        }
        if (manager.findFragmentByTag(tag1) == null) {
            transaction.add(R.id.MultiPlayerContainer2, mPlayerSecondFragmentList.get(1), tag1);
        } else {
            transaction.replace(R.id.MultiPlayerContainer2, mPlayerSecondFragmentList.get(1), tag1);
        }
        // commit() only schedules the transaction, so the fragments are attached later on the main
        // thread, not before this method returns.
        transaction.commit();
    }

    private void initPlayerFragments() {
        // Opens the files off the main thread, one player at a time in list order.
        Thread openthread = new Thread(new Runnable() {
            @Override
            public void run() {
                int idx = 0;
                while (idx < mVideoPathsArrayList.size()) {
                    SimplePlayerFragment player = mPlayerSecondFragmentList.get(idx);
                    // The player's id is used as the index into the path list, so it must be a
                    // valid position there.
                    String path = mVideoPathsArrayList.get(player.getPlayerId());
                    while (true) {
                        // 0 means the file opened, and -1 retries after 5 ms. Any other value ends
                        // the thread, so initTimeManager never runs and the controller stays null.
                        int ret = player.openFile(path);
                        if (ret == 0) {
                            break;
                        }
                        // Error received, terminate openFile() operation immediately.
                        if (ret != -1) {
                            return;
                        }
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    idx++;
                }
                // Reached only after every player has opened its file, and it runs on this
                // background thread.
                initTimeManager();
            }
        });
        openthread.start();
    }

    private void initTimeManager() {
        // The controller is created on the background thread, while the work that touches players
        // and views is posted to the main thread.
        if (mMultiPlayerController == null) {
            mMultiPlayerController = new MultiPlayerController(mContext);
        }

        mhandler.post(new Runnable() {
            @Override
            public void run() {
                // Starts with one group per player, restores each player's saved time, and then
                // gives both players the controller's time manager and instruction sync
                // controller.
                mMultiPlayerController.createSyncGroup(getNonSyncPlayerInfoList());
                mPlayerSecondFragmentList.get(0).setPlayingTimes(DefaultValues.playing_t_1);
                mPlayerSecondFragmentList.get(1).setPlayingTimes(DefaultValues.playing_t_2);
                for (int idx = 0; idx < mPlayerSecondFragmentList.size(); idx++) {
                    SimplePlayerFragment player = mPlayerSecondFragmentList.get(idx);
                    player.setTimeManager(mMultiPlayerController.getTimeManager());
                    player.setInstructionSyncController(mMultiPlayerController.getInstructionSyncController());
                }
            }
        });

        // 500 ms later the saved mode replaces the non-sync groups, and the saved seek bar offsets
        // then replace the -1 offsets that modeSegmentSelected applied.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                modeSegmentSelected(mSelectMode);
                setSyncSeekBarController(DefaultValues.sync_left_1, DefaultValues.sync_left_2);
            }
        }, 500);

    }

    private void releaseTimeManager() {
        // Does nothing before the controller exists; otherwise it finishes the controller without
        // clearing the field.
        if (mMultiPlayerController != null) {
            mMultiPlayerController.finish();
        }
    }

    private ArrayList<ArrayList<Object>> getNonSyncPlayerInfoList() {
        ArrayList<ArrayList<Object>> syncGroupList = new ArrayList<ArrayList<Object>>();
        // One sync group per player.
        for (int idx = 0; idx < mPlayerSecondFragmentList.size(); idx++) {
            ArrayList<Object> syncGroup = new ArrayList<Object>();
            SimplePlayerFragment player = mPlayerSecondFragmentList.get(idx);
            VideoInfo vinfo = player.getVideoInfo();
            // A player without video info, one that has not opened a file, is skipped and gets no
            // group.
            if (vinfo == null) {
                continue;
            }
            PlayerInfo playerInfo = new PlayerInfo(player.getPlayerId(), player.getPresentationTimeUs(), vinfo.getDurationUs());
            syncGroup.add(playerInfo);
            syncGroupList.add(syncGroup);
        }
        return syncGroupList;
    }

    private ArrayList<ArrayList<Object>> getSyncPlayerInfoList() {
        ArrayList<ArrayList<Object>> syncGroupList = new ArrayList<ArrayList<Object>>();
        ArrayList<Object> syncGroup = new ArrayList<Object>();
        // Create a sync group that includes all players.
        for (int idx = 0; idx < mPlayerSecondFragmentList.size(); idx++) {
            SimplePlayerFragment player = mPlayerSecondFragmentList.get(idx);
            VideoInfo vinfo = player.getVideoInfo();
            if (vinfo == null) {
                continue;
            }
            PlayerInfo playerInfo = new PlayerInfo(player.getPlayerId(), player.getPresentationTimeUs(), vinfo.getDurationUs());
            syncGroup.add(playerInfo);

        }
        // The single group is added even when no player has video info, which gives one empty
        // group.
        syncGroupList.add(syncGroup);
        return syncGroupList;
    }

    private ArrayList<ArrayList<Object>> getSpeedSyncPlayerInfoList() {
        // Built by WWUitls from both fragments and both records, and used only for
        // SEGMENT_SPEED_ALIGNMENT.
        return WWUitls.getSpeedSyncPlayerInfoList(mPlayerSecondFragmentList, videoInfo1, videoInfo2);
    }

}
