/*
 * Tests ChooseTwoVideoActivity through its grid, its next control and its tracker filter, checking
 * the rows in DBHelper, the intents started and the result returned. Rows are made with
 * TwoVideoRows helpers and compare screens with TwoVideoScreens, so one test can go from
 * PlayTwoVideoActivity to the chooser and hand the chooser's result back. The text colour of the
 * next label shows whether a pair is ready: white with two videos chosen, grey otherwise.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

/** Choosing a pair from the grid, from the pairs tab and from the compare screen. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTwoVideoActivityTest {

    @Rule
    public final ExternalResource rows = TwoVideoRows.rule();

    /**
     * Idles after setup so posted work has run before the grid is searched.
     */
    private static ActivityController<ChooseTwoVideoActivity> open(Intent intent) {
        ActivityController<ChooseTwoVideoActivity> controller =
                Robolectric.buildActivity(ChooseTwoVideoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the grid cell of a video (cells carry the ids in display order, date headers skipped). */
    private static void tap(ChooseTwoVideoActivity activity, String videoId) {
        // Finding the cell by video id keeps the tests independent of where date headers shift
        // positions, and the idle after the click lets the selection update before the next check.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gridview);
        TwoVideoRows.cellOf(grid, videoId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int nextColour(ChooseTwoVideoActivity activity) {
        return ((TextView) activity.findViewById(R.id.nextTextView)).getCurrentTextColor();
    }

    @Test
    public void choosingTwoVideosStoresThePairAndOpensTheCompareScreen() {
        TwoVideoRows.video("v1", false);
        TwoVideoRows.video("v2", false);
        TwoVideoRows.video("v3", false);
        ChooseTwoVideoActivity activity = open(new Intent()).get();

        tap(activity, "v1");
        tap(activity, "v3");
        // With v1 and v3 already chosen, v2 is a third pick, and the stored pair confirms it was
        // ignored.
        tap(activity, "v2"); // a third pick is refused
        // White here means exactly two videos are chosen, so next will act.
        assertEquals(Color.WHITE, nextColour(activity));
        activity.findViewById(R.id.nextRelativeLayout).performClick();

        List<TwoVideoInfo> pairs = DBHelper.getInstance(activity).getTwoVideosList();
        assertEquals(1, pairs.size());
        TwoVideoInfo pair = pairs.get(0);
        // The ids are compared as sets because this test does not fix which slot each id is stored
        // in.
        assertEquals(new HashSet<>(Arrays.asList("v1", "v3")), new HashSet<>(Arrays.asList(pair.videoID1, pair.videoID2)));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayTwoVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pair.twoVideoId, started.getStringExtra("two_video_id"));
        assertEquals(pair.videoID1, started.getStringExtra("video_id1"));
        assertEquals(pair.videoID2, started.getStringExtra("video_id2"));
        // The playlist paths follow the pair's stored order, matching video_id1 and video_id2.
        assertEquals(Arrays.asList(TwoVideoRows.path(pair.videoID1), TwoVideoRows.path(pair.videoID2)),
                started.getExtras().getStringArrayList("key_playlist"));
        // The chooser closes itself once the compare screen has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAgainFromTheCompareScreenReplacesThePair() {
        TwoVideoRows.video("v1", false);
        TwoVideoRows.video("v2", false);
        TwoVideoRows.video("v3", false);
        // The compare screen opens on this stored pair, and pairId must still name it after the
        // change.
        String pairId = TwoVideoRows.pair("v1", "v2");
        PlayTwoVideoActivity compare = TwoVideoScreens.open(PlayTwoVideoActivity.class,
                TwoVideoScreens.pairIntent(pairId, "v1", "v2"));
        // Choosing the change item makes the compare screen start the chooser, and that same
        // intent is reused to open it with the pair already selected.
        TwoVideoScreens.choose(compare, R.id.move_change_LinearLayout);
        Intent toChooser = shadowOf(compare).getNextStartedActivity();
        ChooseTwoVideoActivity activity = open(toChooser).get();

        tap(activity, "v2"); // the pair comes preselected: drop v2, take v3
        tap(activity, "v3");
        activity.findViewById(R.id.nextRelativeLayout).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Reached from the compare screen, the chooser reports result code 1003 to it.
        assertEquals(1003, shadow.getResultCode());
        // The same pair id now holds v1 and v3, and no second row was added.
        TwoVideoInfo pair = DBHelper.getInstance(activity).getTwoVideoWithId(pairId);
        assertEquals(new HashSet<>(Arrays.asList("v1", "v3")), new HashSet<>(Arrays.asList(pair.videoID1, pair.videoID2)));
        assertEquals(1, DBHelper.getInstance(activity).getTwoVideosList().size());
        Intent started = shadow.getNextStartedActivity();
        assertEquals(PlayTwoVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pairId, started.getStringExtra("two_video_id"));

        // Handing the chooser's result to the first compare screen makes it finish, leaving only
        // the one the chooser just started.
        shadowOf(compare).receiveResult(toChooser, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(compare.isFinishing()); // the new compare screen replaces the old one
    }

    @Test
    public void trackerOnlyFilterDeselectsTheHiddenVideos() {
        TwoVideoRows.video("plain", false);
        TwoVideoRows.video("tracker", true);
        ChooseTwoVideoActivity activity = open(new Intent()).get();
        // plain is chosen before the filter goes on, so the filter has a selected video to drop.
        tap(activity, "plain");

        activity.findViewById(R.id.action_btn_split).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView icon = (ImageView) ((ViewGroup) activity.findViewById(R.id.action_btn_split)).getChildAt(0);
        // The red tracker icon and the video_split_visible preference both show that the filter is
        // on.
        assertEquals(R.drawable.ic_tracker_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("video_split_visible", false));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gridview);
        // Only the tracker video is left in the grid.
        assertEquals(1, grid.getAdapter().getItemCount());
        tap(activity, "tracker");
        // With plain dropped, tapping tracker leaves a single pick, so the chooser does not finish
        // and no pair is stored.
        activity.findViewById(R.id.nextRelativeLayout).performClick(); // one chosen: nothing happens
        assertFalse(activity.isFinishing());
        assertEquals(0, DBHelper.getInstance(activity).getTwoVideosList().size());
    }

    @Test
    public void aTrackerOnlySwingChosenInTheTrackerListDoesNotPairWithAPlainVideo() {
        TwoVideoRows.video("plain", false);
        WWVideoInfo swing = new WWVideoInfo(); // a tracker recording with no video
        swing.video_id = "swing";
        swing.video_path = "";
        swing.video_date = "2024-01-01 09:00:00";
        swing.isSpilited = 1;
        TwoVideoRows.store(swing);
        ChooseTwoVideoActivity activity = open(new Intent()).get();
        // The filter goes on before swing is picked, so swing is chosen from the tracker list.
        activity.findViewById(R.id.action_btn_split).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, "swing");

        // The filter is turned off again while swing is still chosen, so plain is shown greyed
        // out.
        activity.findViewById(R.id.action_btn_split).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, "plain"); // greyed out: the pick is refused
        // The next label stays grey instead of turning the white of a full pair, which confirms
        // that plain was not added.
        assertEquals(Color.parseColor("#949494"), nextColour(activity));
    }
}
