/*
 * Opens the compare and overlay screens as the app does, then waits until they are steady. open
 * starts the activity, drives GL, and polls in real time until both player fragments have a sync
 * controller. Every controller it opens goes into a static list, so closeAll, called from
 * TwoVideoRows.finish, can close them in reverse order. Taps and clock runs end with
 * PlayerHost.settle, so the work they queue has run before any assert.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;

/** Opens the two-video screens as the app does and plays their clips on the host. */
final class TwoVideoScreens {

    private TwoVideoScreens() {
    }

    /** The extras the chooser and the pairs tab send to the compare screen. */
    static Intent pairIntent(String pairId, String videoId1, String videoId2) {
        Bundle bundle = new Bundle();
        // Paths are listed in player order, first clip then second; the ids travel as separate
        // extras.
        bundle.putStringArrayList("key_playlist", new ArrayList<>(Arrays.asList(
                TwoVideoRows.path(videoId1), TwoVideoRows.path(videoId2))));
        return new Intent().putExtras(bundle).putExtra("two_video_id", pairId)
                .putExtra("video_id1", videoId1).putExtra("video_id2", videoId2);
    }

    /**
     * Kept in opening order, which closeAll walks backwards.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen and waits until both clips are open and the delayed set-up has run. */
    static <T extends FragmentActivity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        T activity = controller.get();
        // Runs the posts from setup before GL is driven.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerHost.driveGl(activity);
        // Allows up to 60 s of real time, because the clips open on another thread that idling the
        // looper cannot hurry.
        long deadline = System.currentTimeMillis() + 60000;
        while (!(clocked(activity, 0) && clocked(activity, 1)) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5); // real time, for the opener thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if either clip did not open before the deadline.
        assertTrue(clocked(activity, 0) && clocked(activity, 1));
        // One more second of looper time runs the set-up that is posted after the clips open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        PlayerHost.settle();
        return activity;
    }

    private static boolean clocked(FragmentActivity activity, int index) {
        // A non-null private mInstructionSyncController is the sign that this player's clip is
        // open.
        return ReflectionHelpers.getField(player(activity, index), "mInstructionSyncController") != null;
    }

    /** Closes the screens a test opened, which stops their players. */
    static void closeAll() {
        // Goes in reverse, so a screen started from another, such as the overlay from the compare
        // screen, closes before the screen that started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    static SimplePlayerFragment player(FragmentActivity activity, int index) {
        // The screens tag their players "player0" and "player1".
        return (SimplePlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("player" + index);
    }

    static long time(FragmentActivity activity, int index) {
        return player(activity, index).getPresentationTimeUs();
    }

    static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        PlayerHost.settle();
        PlayerHost.settle();
    }

    /** Lets the clock run (players that play move at their rate). */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        PlayerHost.settle();
        PlayerHost.settle();
    }

    /** Opens the compare screen's menu and returns it. */
    static Dialog menu(FragmentActivity activity) {
        click(activity, R.id.selectRelativeLayout);
        // Returns the latest dialog Robolectric saw shown, which is the menu the tap opened.
        return ShadowDialog.getLatestDialog();
    }

    static void choose(FragmentActivity activity, int itemId) {
        // Looks the item up inside the dialog, not in the activity's own views.
        View item = menu(activity).findViewById(itemId);
        item.performClick();
        PlayerHost.settle();
    }

    /**
     * Two tracker videos whose offset is 0.1 s: next, next lands on the second swing point, then
     * previous on the first, both players alike.
     */
    static void assertPointJumpsIgnoreTheOffset(Class<? extends FragmentActivity> screen) {
        for (String id : new String[]{"v1", "v2"}) {
            WWVideoInfo video = TwoVideoRows.video(id, true);
            // Gives both videos the same 0.1 s offset (100000 µs); storing the row again saves it.
            video.videoOffsetTimeUs = 100000;
            TwoVideoRows.store(video);
        }
        FragmentActivity activity = open(screen, pairIntent(TwoVideoRows.pair("v1", "v2"), "v1", "v2"));

        // Two next jumps from the start pass the first point at 20000 and land on the second at
        // 60000; the offset does not shift them.
        click(activity, R.id.controller_to_end_ImageView);
        click(activity, R.id.controller_to_end_ImageView);
        assertEquals(60000, time(activity, 0));
        // The previous jump returns to the first point, and player 1 lands on 20000 as well.
        click(activity, R.id.controller_to_start_ImageView);
        assertEquals(20000, time(activity, 0));
        assertEquals(20000, time(activity, 1));
    }
}
