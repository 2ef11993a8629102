package jp.co.dradania.exilimanalyzerforgolf.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import jp.co.dradania.exilimanalyzerforgolf.player.MultiPlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;

/** Two players on one screen, wired as the two-video screens wire them. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerTest {
    private final PlayerFragment[] players = new PlayerFragment[2];
    private final long[] progress = new long[2];
    private MultiPlayerController controller;
    private ActivityController<FragmentActivity> screen;

    @Before
    public void openTwoClips() {
        String path = PlayerHost.installClip();
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        for (int i = 0; i < 2; i++) {
            LinearLayout container = new LinearLayout(activity);
            container.setId(100 + i);
            layout.addView(container, new LinearLayout.LayoutParams(320, 240));
            players[i] = new PlayerFragment();
            Bundle args = new Bundle();
            args.putInt("key_PlayerId", i);
            players[i].setArguments(args);
            players[i].setPlayerListener(i, new SimplePlayerFragment.PlayerListener() {
                public void onSetTotalProgress(int index, long total) {
                }

                public void onPlayProgressChanged(int index, long p) {
                    progress[index] = p;
                }

                public void onPlayTimeUsChanged(int index, String time) {
                }

                public void onPlayStatusChanged(int index, boolean playing) {
                }
            });
            activity.getSupportFragmentManager().beginTransaction()
                    .add(100 + i, players[i], "player" + i).commitNow();
        }
        PlayerHost.driveGl(activity);
        controller = new MultiPlayerController(activity);
        for (PlayerFragment player : players) {
            assertEquals(0, player.openFile(path));
            player.setTimeManager(controller.getTimeManager());
            player.setInstructionSyncController(controller.getInstructionSyncController());
        }
    }

    @After
    public void closeScreen() {
        // stops the players' timers and closes their clips
        screen.pause().stop().destroy();
    }

    /** PlayTwoVideoActivity's groups: one per player, or both in one keeping their times. */
    private ArrayList<ArrayList<Object>> groups(boolean sync) {
        ArrayList<ArrayList<Object>> groups = new ArrayList<>();
        ArrayList<Object> group = new ArrayList<>();
        for (PlayerFragment player : players) {
            if (!sync) {
                group = new ArrayList<>();
                groups.add(group);
            }
            group.add(new PlayerInfo(player.getPlayerId(), player.getPresentationTimeUs(),
                    player.getVideoInfo().getDurationUs()));
        }
        if (sync) {
            groups.add(group);
        }
        return groups;
    }

    @Test
    public void playersOfOneSyncGroupMoveTogetherKeepingTheirOffset() {
        controller.createSyncGroup(groups(false));
        players[0].setPlayingTimes(50000);
        players[1].setPlayingTimes(80000);
        PlayerHost.settle();
        controller.createSyncGroup(groups(true));

        players[0].startAndPauseVideo();
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        PlayerHost.settle();
        assertEquals(90000, progress[0]);
        assertEquals(120000, progress[1]);

        players[1].setPlayingTimes(40000);
        PlayerHost.settle();
        assertEquals(10000, progress[0]);
        assertEquals(40000, progress[1]);
    }

    @Test
    public void zoomOnOnePlayerReachesOnlyTheOther() {
        controller.createSyncGroup(groups(true));
        // the gesture as the other player's touch controller hands it on (speed alignment)
        players[0].getWWTouchControllerListener().onZoom(new PointF(0f, 0f), 0.5f);
        PlayerHost.settle();
        assertEquals(1.5f, zoomOf(players[0]), 0f);
        assertEquals(1.5f, zoomOf(players[1]), 0f);

        controller.createSyncGroup(groups(false));
        players[0].getWWTouchControllerListener().onZoom(new PointF(0f, 0f), 0.5f);
        PlayerHost.settle();
        assertEquals(2.0f, zoomOf(players[0]), 0f);
        assertEquals(1.5f, zoomOf(players[1]), 0f);
    }

    private static float zoomOf(PlayerFragment player) {
        Object layer = ReflectionHelpers.getField(player, "mVideoGlLayer");
        return ReflectionHelpers.getField(layer, "mZoomLevel");
    }
}
