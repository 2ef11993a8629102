package jp.co.dradania.exilimanalyzerforgolf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
        PlayerHost.settle();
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
        PlayerHost.settle();
        assertEquals(PlayerFragment.STATUS_PLAY, player.getmPlayStatus());
        assertEquals(40000, progress);

        player.startAndPauseVideo();
        long paused = progress;
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        PlayerHost.settle();
        assertEquals(PlayerFragment.STATUS_PAUSE, player.getmPlayStatus());
        assertEquals(paused, progress);
    }

    @Test
    public void seekAndFrameStepLandOnTheirTimes() {
        player.setPlayingTimes(120000);
        PlayerHost.settle();
        assertEquals(120000, progress);

        player.toPrecOrNextFrame(0);
        PlayerHost.settle();
        assertEquals(130000, progress);
        player.toPrecOrNextFrame(1);
        player.toPrecOrNextFrame(1);
        PlayerHost.settle();
        assertEquals(110000, progress);
    }
}
