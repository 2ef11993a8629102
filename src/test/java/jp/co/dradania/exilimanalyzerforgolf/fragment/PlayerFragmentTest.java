package jp.co.dradania.exilimanalyzerforgolf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.SinglePlayerController;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    /** The sample clip lasts 48 × 1001 / 30000 s in the file, an eighth of that in real time. */
    private static final long DURATION_US = 200200;

    private ActivityController<FragmentActivity> screen;
    private FragmentActivity activity;
    private PlayerFragment player;
    private WWPlayControllerView seekBar;
    private long progress = -1;

    @Before
    public void openClip() {
        String path = PlayerHost.installClip();
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        LinearLayout container = new LinearLayout(activity);
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        seekBar = new WWPlayControllerView(activity, null);

        player = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt("key_PlayerId", 0);
        args.putBoolean("set_whiete_bg", true);
        player.setArguments(args);
        // what PlayOneVideoActivity does with the callbacks
        player.setPlayerListener(new SimplePlayerFragment.PlayerListener() {
            public void onSetTotalProgress(int index, long total) {
                seekBar.setMax((int) total);
            }

            public void onPlayProgressChanged(int index, long p) {
                progress = p;
                seekBar.setProgress((int) p);
            }

            public void onPlayTimeUsChanged(int index, String time) {
            }

            public void onPlayStatusChanged(int index, boolean playing) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.custom, player, "player0").commitNow();

        assertEquals(-1, player.openFile(path));
        PlayerHost.driveGl(activity);
        assertEquals(0, player.openFile(path));

        SinglePlayerController controller = new SinglePlayerController();
        controller.createTimeManager(new PlayerInfo(player.getPlayerId(),
                player.getPresentationTimeUs(), player.getVideoInfo().getDurationUs()));
        player.setTimeManager(controller.getTimeManager());
        PlayerHost.settle(activity);
    }

    @After
    public void closeScreen() {
        // stops the players' timers and closes their clips
        screen.pause().stop().destroy();
    }

    @Test
    public void clipOpensAndItsDurationReachesTheSeekBar() {
        assertNotNull(player.getVideoInfo());
        assertEquals(DURATION_US, player.getVideoInfo().getDurationUs());
        assertEquals((int) DURATION_US, seekBar.getMax());
        assertEquals(0, progress);
    }

    @Test
    public void playAdvancesAndPauseHolds() {
        player.startAndPauseVideo();
        // the play button plays at the speed step, 0.1 of real time at first
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        PlayerHost.settle(activity);
        assertEquals(PlayerFragment.STATUS_PLAY, player.getmPlayStatus());
        assertEquals(40000, progress);

        player.startAndPauseVideo();
        long paused = progress;
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        PlayerHost.settle(activity);
        assertEquals(PlayerFragment.STATUS_PAUSE, player.getmPlayStatus());
        assertEquals(paused, progress);
    }

    @Test
    public void seekAndFrameStepLandOnTheirTimes() {
        player.setPlayingTimes(120000);
        PlayerHost.settle(activity);
        assertEquals(120000, progress);

        player.toPrecOrNextFrame(0);
        PlayerHost.settle(activity);
        assertEquals(130000, progress);
        player.toPrecOrNextFrame(1);
        player.toPrecOrNextFrame(1);
        PlayerHost.settle(activity);
        assertEquals(110000, progress);
    }

    private void touch(int action, float x, long timeMs) {
        View view = player.getView().findViewById(R.id.PlayerGLSurfaceView);
        view.dispatchTouchEvent(MotionEvent.obtain(0, timeMs, action, x, 100, 0));
    }

    @Test
    public void aTapPlaysAtTheCapturesOwnSpeed() {
        touch(MotionEvent.ACTION_DOWN, 100, 0);
        touch(MotionEvent.ACTION_UP, 100, 50);
        // the tap is confirmed once no second tap came
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        PlayerHost.settle(activity);
        assertEquals(PlayerFragment.STATUS_PLAY, player.getmPlayStatus());
        long start = progress;
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        PlayerHost.settle(activity);
        // 30 fps of a 240 fps capture: 1/8 of real time
        assertEquals(start + 100000, progress);
    }

    @Test
    public void aOneFingerSwipeScrubs() {
        touch(MotionEvent.ACTION_DOWN, 100, 0);
        // slowly, 50 pixels a second: too slow for a flick
        touch(MotionEvent.ACTION_MOVE, 120, 400);
        touch(MotionEvent.ACTION_MOVE, 140, 800);
        touch(MotionEvent.ACTION_UP, 140, 850);
        PlayerHost.settle(activity);
        // 3 ms of the swing a pixel
        assertEquals(120000, progress);
        assertEquals(PlayerFragment.STATUS_PAUSE, player.getmPlayStatus());
    }

    @Test
    public void aFlickPlaysOnInItsDirection() {
        player.setPlayingTimes(20000);
        touch(MotionEvent.ACTION_DOWN, 100, 0);
        touch(MotionEvent.ACTION_MOVE, 120, 20);
        touch(MotionEvent.ACTION_MOVE, 140, 40);
        touch(MotionEvent.ACTION_UP, 140, 50);
        PlayerHost.settle(activity);
        long flicked = progress;
        assertEquals(20000 + 40 * 3000, flicked);
        assertEquals(PlayerFragment.STATUS_PLAY, player.getmPlayStatus());
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        PlayerHost.settle(activity);
        assertTrue(progress > flicked);
    }

    @Test
    public void speedAndSeekBarBeforeAClipOpensDoNothing() {
        for (SimplePlayerFragment unopened : new SimplePlayerFragment[]{new PlayerFragment(),
                new BvhPlayerFragment()}) {
            unopened.setPlayerRate();
            unopened.onSeekBarProgressChanged(seekBar, 10, true);
            // the speed step still turns from 0.1 to 1.0
            assertEquals(1.0, unopened.getPlayerRate(), 0);
        }
    }

    @Test
    public void aDoubleTapPlaysInRealTime() {
        touch(MotionEvent.ACTION_DOWN, 100, 0);
        touch(MotionEvent.ACTION_UP, 100, 50);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 150);
        PlayerHost.settle(activity);
        assertEquals(PlayerFragment.STATUS_REAL_TIME_PLAY, player.getmPlayStatus());
        long start = progress;
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        PlayerHost.settle(activity);
        assertEquals(start + 100000, progress);
    }

    @Test
    public void twoFingersPanThePicture() {
        View view = player.getView().findViewById(R.id.PlayerGLSurfaceView);
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_DOWN, 0, 1));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 2));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 2));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40, 2));
        Object layer = ReflectionHelpers.getField(player, "mVideoGlLayer");
        // the fingers' middle moved 40 pixels right: 80 / width of the -1..1 view
        assertEquals(80f / view.getWidth(), (float) ReflectionHelpers.getField(layer, "mTranslateX"), 1e-6f);
        assertEquals(0f, (float) ReflectionHelpers.getField(layer, "mTranslateY"), 0f);
    }

    private static MotionEvent twoFingers(int action, float dx, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 60 + 80 * i + dx;
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
