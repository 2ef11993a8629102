/*
 * Checks TimeManager, which keeps one presentation time per group of players made by
 * createGroupTime. A player in no group reads Long.MAX_VALUE. A group's time follows Robolectric's
 * system clock at its own rate and stops, with rate 0, at either end. A step or seek through one
 * player reaches the group's other players in the order traced below.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The clock's rules: grouping, rate, and no time for a player in no group. */
@RunWith(RobolectricTestRunner.class)
public class TimeManagerTest {
    private final TimeManager clock = new TimeManager();

    /**
     * Each array is one group; copying it into a new ArrayList gives the ArrayList type that
     * createGroupTime takes, which Arrays.asList does not.
     */
    private static ArrayList<ArrayList<Object>> groups(Object[]... groups) {
        ArrayList<ArrayList<Object>> list = new ArrayList<>();
        for (Object[] group : groups) {
            list.add(new ArrayList<>(Arrays.asList(group)));
        }
        return list;
    }

    /**
     * Moves Robolectric's shadow system clock, the time base that the groups' times follow in
     * these tests.
     */
    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void aPlayerInNoGroupHasNoTimeAndTheClockIsReusedAfterFinish() {
        assertEquals(Long.MAX_VALUE, clock.getPresentationTimeUsFromPlayer(0));
        clock.createGroupTime(groups(new Object[]{new PlayerInfo(0, 1000, 5000)}));
        assertEquals(1000, clock.getPresentationTimeUsFromPlayer(0));
        assertEquals(Long.MAX_VALUE, clock.getPresentationTimeUsFromPlayer(1));

        clock.finish();
        assertEquals(Long.MAX_VALUE, clock.getPresentationTimeUsFromPlayer(0));
        clock.createGroupTime(groups(new Object[]{new PlayerInfo(0, 2000, 5000)}));
        assertEquals(2000, clock.getPresentationTimeUsFromPlayer(0));
    }

    @Test
    public void aGroupRunsAtItsRateAloneAndStopsAtTheEnds() {
        clock.createGroupTime(groups(new Object[]{new PlayerInfo(0, 0, 1000000)},
                new Object[]{new PlayerInfo(1, 0, 1000000)}));
        clock.setPlayRateFromPlayer(0, 0.5);
        advance(1000);
        // Rate 0.5 over 1000 ms gives 500 ms, which is 500000 us; player 1's group was given no
        // rate and stays at 0.
        assertEquals(500000, clock.getPresentationTimeUsFromPlayer(0));
        assertEquals(0, clock.getPresentationTimeUsFromPlayer(1));

        advance(2000);
        // 500000 plus 2000 ms at 0.5 would be 1500000, but the time stops at the end, 1000000, and
        // the rate drops to 0.
        assertEquals(1000000, clock.getPresentationTimeUsFromPlayer(0));
        assertEquals(0.0, clock.getPlayRateFromPlayer(0), 0);

        clock.setPlayRateFromPlayer(0, -1.0);
        advance(300);
        // Running backwards from the end, 1000000 - 300 ms gives 700000; the next 1000 ms would
        // reach -300000, so the time stops at 0.
        assertEquals(700000, clock.getPresentationTimeUsFromPlayer(0));
        advance(1000);
        assertEquals(0, clock.getPresentationTimeUsFromPlayer(0));
        assertEquals(0.0, clock.getPlayRateFromPlayer(0), 0);
    }

    @Test
    public void aStepOfEachPlayerOfAGroupMovesItOnceAndASeekReachesTheOthersOnTheirThirdRead() {
        clock.createGroupTime(groups(new Object[]{new PlayerInfo(0, 1000, 500000),
                new PlayerInfo(1, 3000, 500000)}));
        // a screen steps both players in the same moment, each from the time it reads
        clock.setCurrentPtsUsFromPlayer(0, clock.getPresentationTimeUsFromPlayer(0) + 10000);
        clock.setCurrentPtsUsFromPlayer(1, clock.getPresentationTimeUsFromPlayer(1) + 10000);
        // The two steps moved the shared group time once: each player is 10000 past its own start,
        // not 20000.
        assertEquals(11000, clock.getPresentationTimeUsFromPlayer(0));
        assertEquals(13000, clock.getPresentationTimeUsFromPlayer(1));

        clock.setCurrentPtsUsFromPlayer(0, 101000);
        assertEquals(101000, clock.getPresentationTimeUsFromPlayer(0));
        // After player 0 seeks to 101000, player 1 still reads its old 13000 twice; on the third
        // read it shows the seek, 101000 plus its 2000 offset.
        assertEquals(13000, clock.getPresentationTimeUsFromPlayer(1));
        assertEquals(13000, clock.getPresentationTimeUsFromPlayer(1));
        assertEquals(103000, clock.getPresentationTimeUsFromPlayer(1));
    }
}
