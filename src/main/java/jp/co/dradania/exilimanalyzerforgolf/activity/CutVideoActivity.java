/*
 * Lets the user pick a start and end point on one stored video, re-encodes that range into a new
 * file, records it in the database, and opens it for playback. The video record is looked up by
 * the "video_id" extra and the paths to play come from the "key_playlist" extra. One
 * CutVideoFragment is built per path, and only the first one is shown. A background thread opens
 * each fragment's file and then attaches a time manager. The range slider moves the shown frame,
 * and the clip dialog starts an EditVideoAndOutputWithGL encode. The encode callbacks update the
 * dialog on the main thread and, on success, hand the new clip to PlayOneVideoActivity.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.CutVideoFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.MultiPlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.SinglePlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.ToastUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;
import jp.co.dradania.exilimanalyzerforgolf.video.EditVideoAndOutputWithGL;
import jp.co.dradania.exilimanalyzerforgolf.video.OnEncodeListener;
import jp.co.dradania.exilimanalyzerforgolf.views.WWClipVideoDialog;
import jp.co.dradania.exilimanalyzerforgolf.views.WWCutVideoControllerView;

public class CutVideoActivity extends BaseActivity implements WWClipVideoDialog.ClipVideoDialogListener {

    private RelativeLayout mBackRelativeLayout;
    private RelativeLayout mCutRelativeLayout;

    private WWVideoInfo mVideoInfo;

    private WWCutVideoControllerView cutVideoControllerView;
    private WWClipVideoDialog mClipVideoDialog;

    /**
     * Paths from the "key_playlist" extra; index i here pairs with index i of
     * mPlayerFirstFragmentList.
     */
    private ArrayList<String> mVideoPathsArrayList;
    /**
     * One fragment per playlist path, in the same order. Only element 0 is put on screen and
     * driven by the slider.
     */
    private ArrayList<CutVideoFragment> mPlayerFirstFragmentList;

    private SinglePlayerController mSinglePlayerController = null;
    private MultiPlayerController mMultiPlayerController = null; // multi video play

    /**
     * Next id handed out by generatePlayerId; it starts at 0 and counts up once per fragment.
     */
    private int mNextId;
    /**
     * True from the encoder's onStart until onEnd or onFailure. While it is set, the cut button
     * does not open a new dialog.
     */
    private boolean isClipVideo;

    /**
     * Created in onCreate on the main thread, so runnables posted from the thumbnail thread and
     * the encoder callbacks run where views may be touched.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        // The layout must be set before showCutControllerWithOritetaion, because that method looks
        // up cut_controller_layout in it.
        setContentView(R.layout.activity_cut_video);

        showCutControllerWithOritetaion(this.getResources().getConfiguration().orientation);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        showCutControllerWithOritetaion(newConfig.orientation);
    }

    /**
     * Sets the controller's margins in place on its existing layout params. Portrait gives top 20
     * and bottom 120, landscape gives 20 and 20, and any other orientation leaves them as they
     * were. An open clip dialog is also told to re-lay out its buttons.
     */
    private void showCutControllerWithOritetaion(int _oritetaion) {
        View cutControllerView = findViewById(R.id.cut_controller_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cutControllerView.getLayoutParams();

        if(_oritetaion == Configuration.ORIENTATION_PORTRAIT){
            params.topMargin = 20;
            params.bottomMargin = 120;
        }else if(_oritetaion == Configuration.ORIENTATION_LANDSCAPE){
            params.topMargin = 20;
            params.bottomMargin = 20;
        }

        if(mClipVideoDialog != null){
            mClipVideoDialog.setBtnShowType();
        }
    }


    @Override
    protected void initView() {

        String videoId = getIntent().getStringExtra("video_id");
        // mVideoInfo supplies the path, duration, rotation, frame-rate ratio and name used by the
        // thumbnails, the fragments and the clip.
        mVideoInfo = DBHelper.getInstance(mContext).getVideoById(videoId);

        cutVideoControllerView = (WWCutVideoControllerView) findViewById(R.id.cut_controller_view);
        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
        mCutRelativeLayout = (RelativeLayout) findViewById(R.id.cutRelativeLayout);

        mVideoPathsArrayList = getIntent().getExtras().getStringArrayList("key_playlist");

        // The fragment list must exist before the two calls below, which both read it.
        makePlayerFragmentList();

        initSinglePlayerView();
        // Opening the files runs on its own thread, so initView returns before the players are
        // ready.
        initPlayerFragments();
    }


    @Override
    protected void initListener() {
        addListener(mBackRelativeLayout);
        addListener(mCutRelativeLayout);
    }

    @Override
    protected void initData() {

        cutVideoControllerView.setListener(new WWCutVideoControllerView.CutViewControllerListener() {

            @Override
            public void onProgressChanged(double progress) {
                // Only the first fragment follows the slider, even when the playlist holds more
                // than one path.
                mPlayerFirstFragmentList.get(0).setNowFrame(progress);
            }
        });

        showThumbImgs();

    }

    /**
     * Decodes ten frames on a background thread and posts each bitmap to the main thread as soon
     * as it is ready. The slots therefore fill from left to right while the UI stays responsive.
     */
    private void showThumbImgs(){
        String videoPath = mVideoInfo.video_path;

        new Thread(){
            @Override
            public void run() {

                int videoDuration = mVideoInfo.video_druation;
                int IMG_COUNT = 10;
                // Integer division truncates. A duration of 10005 gives 1000, so images 1 to 9 are
                // taken at 0, 1000, ... 8000.
                int frameDurationMs = videoDuration / IMG_COUNT;
                int curDurationMs = 0;

                // The first image always comes from position 0, whatever the duration.
                final Bitmap bitmap1 = WWVideoUtils.getVideoFrameBitamap(videoPath, 0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_1)).setImageBitmap(bitmap1);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap2 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_2)).setImageBitmap(bitmap2);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap3 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_3)).setImageBitmap(bitmap3);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap4 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_4)).setImageBitmap(bitmap4);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap5 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_5)).setImageBitmap(bitmap5);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap6 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_6)).setImageBitmap(bitmap6);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap7 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_7)).setImageBitmap(bitmap7);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap8 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_8)).setImageBitmap(bitmap8);
                    }
                });

                curDurationMs += frameDurationMs;
                final Bitmap bitmap9 = WWVideoUtils.getVideoFrameBitamap(videoPath, curDurationMs);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_9)).setImageBitmap(bitmap9);
                    }
                });

                // last thumbnail is taken slightly before the end of the video
                final Bitmap bitmap10 = WWVideoUtils.getVideoFrameBitamap(videoPath, (videoDuration-3352));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) findViewById(R.id.img_10)).setImageBitmap(bitmap10);
                    }
                });

            };
        }.start();
    }


    /**
     * Any existing dialog is dismissed and dropped before a new one is built, so at most one is on
     * screen. The new dialog calls back into onClipVideo through this activity as its listener.
     */
    private void showClipVideoDialog(){

        if(mClipVideoDialog != null){
            if(mClipVideoDialog.isShowing()){
                mClipVideoDialog.dismiss();
            }

            mClipVideoDialog = null;
        }

        mClipVideoDialog = new WWClipVideoDialog(mContext);
        mClipVideoDialog.setListener(this);
        mClipVideoDialog.show();
    }

    @Override
    public void onClipVideo() {
        clipVideo();
    }

    /**
     * Converts the slider's two fractions into times against the stored duration, picks an output
     * rotation, and starts an encode whose callbacks drive the dialog and, on success, the
     * database insert and the switch to playback.
     */
    private void clipVideo(){
        String videoFilePath = mVideoInfo.video_path;
        long totalTimeUs = mVideoInfo.video_druation;

        //获取截取的视频的开始时间
        double startProgress = cutVideoControllerView.getStartProgress();
        // The cast truncates. A duration of 8000000 and a start progress of 0.25 give 2000000.
        long startTimeUs = (long)(totalTimeUs * startProgress);
        //获取截取的视频的结束时间
        double endProgress = cutVideoControllerView.getEndProgress();
        long endTimeUs = (long)(totalTimeUs * endProgress);

        // Each time is divided by one million for the encoder's setters, so 2000000 becomes 2.0.
        double startTime = startTimeUs / 1000000.0;
        double endTime = endTimeUs / 1000000.0;


        String mp4OutPutPath = WWVideoUtils.getTempVideoFilePath();

        // Stays rotation_0 unless deviceRoomIs4X is true and the stored rotation is exactly 90,
        // 180 or 270. Each of those maps to the enum of the same angle.
        EditVideoAndOutputWithGL.VIDEO_ROTATION mVideoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_0;
        if(WWUitls.deviceRoomIs4X()){
            if (mVideoInfo.video_rotation != 0) {
                if(mVideoInfo.video_rotation == 90){
                    mVideoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_90;
                }else if(mVideoInfo.video_rotation == 180){
                    mVideoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_180;
                }else if(mVideoInfo.video_rotation == 270){
                    mVideoRotation = EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_270;
                }
            }
        }

        // Computed once and made final, because onEnd needs the same name to read back the
        // finished file's metadata.
        final String videoName = WWVideoUtils.getNewVideoFilePath(mVideoInfo.video_name, 1);

        EditVideoAndOutputWithGL editVideoAndOutputWithGL = new EditVideoAndOutputWithGL(videoFilePath, mp4OutPutPath, videoName);
        editVideoAndOutputWithGL.setStartTime(startTime);
        editVideoAndOutputWithGL.setEndTime(endTime);
        editVideoAndOutputWithGL.setmVideoRotation(mVideoRotation);
        editVideoAndOutputWithGL.setOnEncodeListener(new OnEncodeListener() {

            @Override
            public void onStart() {
                isClipVideo = true;
            }

            @Override
            public void onPrepared(int width, int height) {
            }

            // Forces the dialog to 100% and the finished title even if the last onDoing value was
            // lower. The dialog is touched only through mHandler.
            @Override
            public void onFinish() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mClipVideoDialog.updateProgress(100);
                        mClipVideoDialog.setProgressText(" 100%");
                        mClipVideoDialog.setTitleText(getResources().getString(R.string.clip_text_3));
                    }
                });
            }

            @Override
            public void onEnd() {

                isClipVideo = false;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mClipVideoDialog.dismiss();
                        mClipVideoDialog = null;
                    }
                });

                WWVideoInfo videoInfo = WWVideoUtils.checkVideoMetadata(mContext, videoName);
                if (videoInfo != null) {
                    List<WWVideoInfo> videoInfos = new ArrayList<WWVideoInfo>();
                    videoInfos.add(videoInfo);
                    DBHelper.getInstance(mContext).insertVideoInfos(videoInfos);

                    Intent data = new Intent();
                    data.putExtra("cut_changed", true);
                    // Result code 1007 with "cut_changed" set to true is what the calling screen
                    // receives when the cut succeeds.
                    setResult(1007, data);

                    // Starts the player with the same "key_playlist" and "video_id" extras this
                    // screen reads, holding only the new clip.
                    Intent intent = new Intent(mContext, PlayOneVideoActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> playList = new ArrayList<String>();
                    playList.add(videoInfo.video_path);
                    bundle.putStringArrayList("key_playlist", playList);
                    intent.putExtras(bundle);
                    intent.putExtra("video_id", videoInfo.video_id);
                    startActivity(intent);

                    finish();
                }
            }

            @Override
            public void onFailure() {

                isClipVideo = false;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mClipVideoDialog.dismiss();
                        mClipVideoDialog = null;

                        ToastUtil.showToast(mContext, getResources().getString(R.string.clip_text_4));
                    }
                });

            }

            @Override
            public void onDoing(int framesDone, int totalFrames, int videoFrameRate, EditVideoAndOutputWithGL mEncodeRunnable) {

                // Progress is reported only while a dialog exists, so the callbacks do not post
                // updates after the dialog has been cleared.
                if(mClipVideoDialog != null){

                  // The float division keeps the fraction before scaling: 45 of 60 gives 75. The
                  // int cast truncates. When totalFrames is 0, float division gives NaN or
                  // infinity instead of throwing.
                  final int progress = ((int) (((float) framesDone / (float) totalFrames) * 100));

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mClipVideoDialog.updateProgress(progress);
                            mClipVideoDialog.setProgressText(" " + progress + "%");

                            // At 100 the title switches to the finished text; above 0 it shows the
                            // in-progress text; at 0 it is left unchanged.
                            if(progress == 100){
                                mClipVideoDialog.setTitleText(getResources().getString(R.string.clip_text_3));
                            }else if(progress > 0){
                                mClipVideoDialog.setTitleText(getResources().getString(R.string.clip_text_2));
                            }
                        }
                    });

                }

            }
        });

        editVideoAndOutputWithGL.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backRelativeLayout:
                finish();
                break;

            case R.id.cutRelativeLayout:
                // The flag keeps a second encode from being offered while one is running.
                if (!isClipVideo) {
                    showClipVideoDialog();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever controller matches the fragment count, the same test initTimeManager
        // uses.
        releaseTimeManager();
    }


    /**
     * Each fragment gets a bundle holding its sequential player id, a playback angle, the stored
     * frame-rate ratio and its own path.
     */
    private void makePlayerFragmentList() {
        mPlayerFirstFragmentList = new ArrayList<CutVideoFragment>();
        for (int i = 0; i < mVideoPathsArrayList.size(); i++) {
            CutVideoFragment player = new CutVideoFragment();
            Bundle b = new Bundle();
            // Ids count from 0 in list order, so a fragment's id equals its list index.
            // initPlayerFragments relies on this when it looks up the path by id.
            int playerId = generatePlayerId();
            b.putInt("key_PlayerId", playerId);

            // The angle given to the fragment runs the opposite way to the stored rotation: 90
            // becomes 270, 270 becomes 90 and 180 stays 180. Any other rotation, or a device where
            // deviceRoomIs4X is false, gives 0.
            int videoPlayRate = 0;
            if(WWUitls.deviceRoomIs4X()){
                if(mVideoInfo.video_rotation == 90){
                    videoPlayRate = 270;
                }
                if (mVideoInfo.video_rotation == 180) {
                    videoPlayRate = 180;
                }
                if (mVideoInfo.video_rotation == 270) {
                    videoPlayRate = 90;
                }
            }
            b.putInt("video_angle", videoPlayRate);
            b.putDouble("video_ratio", mVideoInfo.frameRateRatio);

            b.putString("key_videopath", mVideoPathsArrayList.get(i));
            player.setArguments(b);

            mPlayerFirstFragmentList.add(player);
        }
    }

    /**
     * Returns the current value and then increments it, so the first call gives 0 and the second
     * gives 1.
     */
    private int generatePlayerId() {
        int player_id = mNextId;
        mNextId++;
        return player_id;
    }

    private void initSinglePlayerView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        String tag = "player"+Integer.toString(0);
        // The fragment is added only if the manager does not already hold "player0". This stops a
        // second copy being stacked into the container; one that the system restored when it
        // recreated the screen is replaced by this screen's own player, which gets the file. Only
        // the first fragment is ever shown.
        if( fm.findFragmentByTag(tag) == null ){
            fragmentTransaction.add(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), tag);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.replace(R.id.SinglePlayerContainer, mPlayerFirstFragmentList.get(0), tag).commit();
        }
    }



    /**
     * Opens each fragment's file in list order on a new thread. An openFile result of 0 moves on,
     * -1 waits 5 ms and retries, and any other value or an interrupt stops the thread. The time
     * manager is attached only after every file has opened with 0.
     */
    private void initPlayerFragments() {

        Thread openthread = new Thread(new Runnable() {
            public void run() {
                int i = 0;
                while(i  < mVideoPathsArrayList.size()){
                    CutVideoFragment player = mPlayerFirstFragmentList.get(i);
                    // The id is the list index (see generatePlayerId), so this reads the path at
                    // the same position the fragment was built from.
                    String videoPath = mVideoPathsArrayList.get(player.getPlayerId());
                    int ret = 0;
                    while(true) {
                        ret = player.openFile(videoPath);
                        if(ret == 0){
                            break;
                        }else if(ret == -1){
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }else{
                            return;
                        }
                    }
                    i++;
                }
                // Runs on the opening thread, not the main thread.
                initTimeManager();
            }
        });
        openthread.start();
    }


    /**
     * Acts only when exactly one fragment exists. It builds a PlayerInfo from that player's id,
     * current presentation time and duration. An existing controller is reused, but a fresh time
     * manager is created each call and then given to the fragment.
     */
    private void initTimeManager() {
        if(mPlayerFirstFragmentList.size()== 1) {
            CutVideoFragment player = mPlayerFirstFragmentList.get(0);
            VideoInfo videoInfo = player.getVideoInfo();
            PlayerInfo playerInfo = new PlayerInfo(player.getPlayerId(), player.getPresentationTimeUs(), videoInfo.getDurationUs());
            if(mSinglePlayerController == null){
                mSinglePlayerController = new SinglePlayerController();
            }

            mSinglePlayerController.createTimeManager(playerInfo);
            player.setTimeManager(mSinglePlayerController.getTimeManager());
        }
    }

    /**
     * With exactly one fragment only the single controller is finished, and otherwise only the
     * multi controller is. A controller that was never created is skipped.
     */
    private void releaseTimeManager() {
        if(mPlayerFirstFragmentList.size() == 1){
            if(mSinglePlayerController != null){
                mSinglePlayerController.finish();
            }
        }else{
            if(mMultiPlayerController != null){
                mMultiPlayerController.finish();
            }
        }
    }

}
