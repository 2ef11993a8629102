/*
 * Robolectric tests of the compare screen, which plays two clips seeded as database rows by
 * TwoVideoRows and opened through TwoVideoScreens with an intent naming the pair. Tests switch
 * modes through the screen's menu with choose, tap controls with click, let the clock pass with
 * run and read each clip's position with time. Positions are checked in sync mode, apart, and with
 * the clips aligned by their own swing points. The last tests build screens whose clips have not
 * opened yet, or close straight after a turn, and pass as long as nothing throws.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.choose;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.click;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.menu;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.run;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;

/** The compare screen: both clips in step, apart, or aligned by their swing points. */
@RunWith(RobolectricTestRunner.class)
public class PlayTwoVideoActivityTest {

    /**
     * Resets the seeded rows around each test.
     */
    @Rule
    public final ExternalResource rows = TwoVideoRows.rule();

    /**
     * Seeds v1 and v2, each flagged as a tracker video or not, and opens the screen on the pair.
     */
    private static PlayTwoVideoActivity open(boolean tracker1, boolean tracker2) {
        TwoVideoRows.video("v1", tracker1);
        TwoVideoRows.video("v2", tracker2);
        return TwoVideoScreens.open(PlayTwoVideoActivity.class,
                TwoVideoScreens.pairIntent(TwoVideoRows.pair("v1", "v2"), "v1", "v2"));
    }

    @Test
    public void inSyncBothPlayPauseAndStepTogether() {
        PlayTwoVideoActivity activity = open(false, false);
        choose(activity, R.id.syns_set_LinearLayout);

        click(activity, R.id.playImageView0); // the first clip's own play button
        // After 300 ms of playback started from the first clip's button, both positions must be
        // equal.
        run(300);
        long playing = time(activity, 0);
        assertTrue(playing > 0);
        assertEquals(playing, time(activity, 1));

        // The main control pauses both clips, so neither moves over the next 300 ms.
        click(activity, R.id.controller_startAndPause_ImageView);
        long paused = time(activity, 0);
        run(300);
        assertEquals(paused, time(activity, 0));
        assertEquals(paused, time(activity, 1));

        // one tap steps each clip once, though the screen steps both players of the one group
        click(activity, R.id.controller_next_image);
        assertEquals(paused + 10000, time(activity, 0));
        assertEquals(paused + 10000, time(activity, 1));
        click(activity, R.id.controller_last_image);
        assertEquals(paused, time(activity, 0));
        assertEquals(paused, time(activity, 1));
    }

    @Test
    public void withoutSyncEachClipPlaysOnItsOwn() {
        PlayTwoVideoActivity activity = open(false, false);

        click(activity, R.id.playImageView0);
        run(300);
        assertTrue(time(activity, 0) > 0);
        // Clip 1 stays at 0 because only clip 0's play button was used.
        assertEquals(0, time(activity, 1));

        click(activity, R.id.controller_startAndPause_ImageView); // pauses the one playing
        long first = time(activity, 0);
        // The second clip's own play button starts it while clip 0 stays where it was paused.
        click(activity, R.id.playImageView1);
        run(300);
        assertEquals(first, time(activity, 0));
        assertTrue(time(activity, 1) > 0);
    }

    @Test
    public void pointAlignmentStepsBothBySwingPoints() {
        // Each row gets its own five points, so each clip has its own targets when aligned.
        TwoVideoRows.video("v1", new long[]{20000, 60000, 100000, 140000, 180000});
        TwoVideoRows.video("v2", new long[]{40000, 70000, 90000, 120000, 190000});
        PlayTwoVideoActivity activity = TwoVideoScreens.open(PlayTwoVideoActivity.class,
                TwoVideoScreens.pairIntent(TwoVideoRows.pair("v1", "v2"), "v1", "v2"));
        choose(activity, R.id.point_eidt_LinearLayout);

        // to-end moves each clip to its own next point: first 20000 and 40000, then 60000 and
        // 70000; to-start takes both back to the first pair.
        click(activity, R.id.controller_to_end_ImageView);
        assertEquals(20000, time(activity, 0));
        assertEquals(40000, time(activity, 1));
        click(activity, R.id.controller_to_end_ImageView);
        assertEquals(60000, time(activity, 0));
        assertEquals(70000, time(activity, 1));
        click(activity, R.id.controller_to_start_ImageView);
        assertEquals(20000, time(activity, 0));
        assertEquals(40000, time(activity, 1));

        // While alignment is on, the menu's point item shows the item-4 message.
        TextView label = (TextView) menu(activity).findViewById(R.id.point_edit_text);
        assertEquals(activity.getString(R.string.two_video_dialog_item_4_msg), label.getText().toString());
    }

    @Test
    public void syncTipsShowOnce() {
        PlayTwoVideoActivity activity = open(false, false);
        choose(activity, R.id.syns_set_LinearLayout);
        // Turning sync on the first time shows a tips dialog with the common title; OK closes it.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.two_video_common_title),
                ((TextView) tips.findViewById(R.id.toast_dialg_title_text)).getText().toString());
        tips.findViewById(R.id.okTextView).performClick();
        assertTrue(!tips.isShowing());

        choose(activity, R.id.syns_set_LinearLayout); // off
        choose(activity, R.id.syns_set_LinearLayout); // on again: no tips
        // After off and on again, the latest dialog has no tips title view, so the tips were not
        // shown a second time.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.toast_dialg_title_text));
    }

    @Test
    public void analysisItemOpensTheComparisonWithBothIds() {
        // Only the first clip is a tracker video, yet the analysis item opens the comparison with
        // both ids.
        PlayTwoVideoActivity activity = open(true, false);
        choose(activity, R.id.mt_graph_view_LinearLayout);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MtAllInfoViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v1", started.getStringExtra("key_value_1"));
        assertEquals("v2", started.getStringExtra("key_value_2"));
        assertTrue(started.getBooleanExtra("itemIs_TwoValue", false));
    }

    @Test
    public void pointAlignmentIsOfferedOnlyWhenBothAreTrackerVideos() {
        // With one tracker video the point item is hidden while the analysis item shows.
        PlayTwoVideoActivity activity = open(true, false);
        Dialog menu = menu(activity);
        assertEquals(View.GONE, menu.findViewById(R.id.point_eidt_LinearLayout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mt_graph_view_LinearLayout).getVisibility());
    }

    /**
     * A screen on two tracker videos whose players have no surface yet, so its files are not open
     * (as when the user taps before the open finishes).
     */
    static <T extends FragmentActivity> ActivityController<T> beforeTheClipsOpen(Class<T> screen) {
        TwoVideoRows.video("v1", true);
        TwoVideoRows.video("v2", true);
        // setup() runs the lifecycle without driving GL, so the players have no surface and their
        // files stay unopened.
        return Robolectric.buildActivity(screen,
                TwoVideoScreens.pairIntent(TwoVideoRows.pair("v1", "v2"), "v1", "v2")).setup();
    }

    /** Lets the screen's files open, then closes it. */
    static void openAndClose(ActivityController<? extends FragmentActivity> screen) {
        // Driving GL gives the players surfaces; the loop then polls player 1's
        // mInstructionSyncController in 5 ms runs until it is set or 60 s of wall clock pass, and
        // the screen is closed after 1 s more either way.
        PlayerHost.driveGl(screen.get());
        long deadline = System.currentTimeMillis() + 60000;
        while (ReflectionHelpers.getField(TwoVideoScreens.player(screen.get(), 1), "mInstructionSyncController") == null
                && System.currentTimeMillis() < deadline) {
            run(5);
        }
        run(1000);
        screen.pause().stop().destroy();
    }

    @Test
    public void pointAndModeTapsBeforeTheClipsOpenDoNothing() {
        ActivityController<PlayTwoVideoActivity> screen = beforeTheClipsOpen(PlayTwoVideoActivity.class);
        // These taps land before the files open; the test passes if neither they nor the later
        // opening and closing throw.
        choose(screen.get(), R.id.syns_set_LinearLayout);
        choose(screen.get(), R.id.point_eidt_LinearLayout);
        click(screen.get(), R.id.controller_to_end_ImageView);
        openAndClose(screen);
    }

    @Test
    public void leavingRightAfterATurnRunsNothingOnTheClearedBoxes() {
        for (String id : new String[]{"v1", "v2"}) {
            WWVideoInfo video = TwoVideoRows.video(id, true);
            video.bvhPath = video.video_path + ".bvh"; // none there: each clip gets its box all the same
            TwoVideoRows.store(video);
        }
        PlayTwoVideoActivity activity = TwoVideoScreens.open(PlayTwoVideoActivity.class,
                TwoVideoScreens.pairIntent(TwoVideoRows.pair("v1", "v2"), "v1", "v2"));
        activity.onConfigurationChanged(activity.getResources().getConfiguration()); // refits in 500 ms
        // All screens close before the 500 ms refit; idling 1000 ms lets that time pass after the
        // boxes are cleared, and the test passes if nothing fails then.
        TwoVideoScreens.closeAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
