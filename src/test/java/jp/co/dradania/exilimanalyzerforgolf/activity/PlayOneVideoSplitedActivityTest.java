/*
 * Robolectric tests of the screen that edits a split clip's five swing points, opened either from
 * the player's menu or directly from the OneVideo fixture's intent. Each point is picked with its
 * split item, moved with the frame-step controls and saved into the clip's row. The player must
 * show the new value once the result comes back, and points must not pass their neighbours or the
 * clip's ends.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class PlayOneVideoSplitedActivityTest {

    private OneVideo video;

    @After
    public void tearDown() {
        video.cleanUp();
    }

    /**
     * Settling after each click makes each step act on the position the previous one left.
     */
    private static void tap(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
            PlayerHost.settle(screen);
        }
    }

    /**
     * The screen's position in µs, read from its player fragment.
     */
    private static long at(Activity screen) {
        return OneVideo.player((PlayOneVideoSplitedActivity) screen).getPresentationTimeUs();
    }

    @Test
    public void pointIsMovedSavedAndShownOnThePlayerOnReturn() throws Exception {
        video = new OneVideo(true);
        PlayOneVideoActivity player = video.open(PlayOneVideoActivity.class);
        tap(player, R.id.operateRelativeLayout, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.point_change_LinearLayout).performClick();
        // The player starts the point screen for a result; its intent is reused so the point
        // screen opens on the same clip.
        Intent started = shadowOf(player).getNextStartedActivityForResult().intent;

        PlayOneVideoSplitedActivity points = video.open(started, PlayOneVideoSplitedActivity.class);
        assertTrue(points.findViewById(R.id.split_item_1).isSelected());
        assertEquals(OneVideo.POINTS[0], at(points));
        tap(points, R.id.split_item_2, 1);
        assertTrue(points.findViewById(R.id.split_item_2).isSelected());
        assertEquals(OneVideo.POINTS[1], at(points));
        // Two frame steps of 10000 µs move point 2 to POINTS[1] + 20000, the value saved into
        // splitTimeUs2.
        tap(points, R.id.controller_next_image, 2);
        tap(points, R.id.saveRelativeLayout, 1);
        long moved = OneVideo.POINTS[1] + 20000;
        assertEquals(moved, video.row().splitTimeUs2);
        assertEquals(points.getString(R.string.tracker_set_save_msg), ShadowToast.getTextOfLatestToast());

        tap(points, R.id.backRelativeLayout, 1);
        assertTrue(points.isFinishing());
        assertEquals(PlayOneVideoSplitedActivity.ACTION_VIDEO_POINT_CHANGE, shadowOf(points).getResultCode());
        // Once the result reaches the player, the seek bar's markers hold the moved second point
        // and the other four unchanged.
        shadowOf(player).receiveResult(started, shadowOf(points).getResultCode(), null);
        long[] markers = ReflectionHelpers.getField(player.findViewById(R.id.seekBar), "spliteValues");
        assertArrayEquals(new long[]{OneVideo.POINTS[0], moved, OneVideo.POINTS[2], OneVideo.POINTS[3],
                OneVideo.POINTS[4]}, markers);
    }

    @Test
    public void pointStaysBetweenItsNeighboursAndInsideTheClip() throws Exception {
        video = new OneVideo(true);
        PlayOneVideoSplitedActivity points = video.open(video.intent(PlayOneVideoSplitedActivity.class),
                PlayOneVideoSplitedActivity.class);

        tap(points, R.id.split_item_3, 1);
        // Point 3 cannot pass its neighbours: six steps forward stop on POINTS[3] and ten back
        // stop on POINTS[1].
        tap(points, R.id.controller_next_image, 6);
        assertEquals(OneVideo.POINTS[3], at(points));
        tap(points, R.id.controller_last_image, 10);
        assertEquals(OneVideo.POINTS[1], at(points));

        // a point at the very start or end is saved just inside the clip
        tap(points, R.id.split_item_1, 1);
        tap(points, R.id.controller_last_image, 4);
        assertEquals(0, at(points));
        tap(points, R.id.saveRelativeLayout, 1);
        // Shown at 0, point 1 is saved as 3352.
        assertEquals(3352, video.row().splitTimeUs1);

        tap(points, R.id.split_item_5, 1);
        tap(points, R.id.controller_next_image, 4);
        assertEquals(OneVideo.DURATION_US, at(points));
        tap(points, R.id.saveRelativeLayout, 1);
        // Shown at DURATION_US, point 5 is saved one µs short of it.
        assertEquals(OneVideo.DURATION_US - 1, video.row().splitTimeUs5);
    }
}
