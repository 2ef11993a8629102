/*
 * Tests the drawing screen for two clips side by side, reached from the compare screen.
 * openCompare stores two clips and a pair through TwoVideoRows and opens the compare screen on
 * them. Its edit button then starts the drawing screen, where each half has its own DrawLineView.
 * The tests check that both halves' lines are saved to the pair's graph row and shown again once
 * the result returns, and that a sync choice made while drawing carries over to the compare
 * screen. They also check that taps before the clips open throw nothing, and that point jumps
 * ignore each clip's offset.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.click;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.menu;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.run;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWGraphInfo;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;

/** Drawing on both clips, reached from the compare screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawLineTwoVideoActivityTest {

    /**
     * The stored pair's id, set by openCompare and used to find the pair's graph row.
     */
    private String pairId;

    @Rule
    public final ExternalResource rows = TwoVideoRows.rule();

    /**
     * Stores both clips before the pair that names them, then opens the compare screen on that
     * pair.
     */
    private PlayTwoVideoActivity openCompare() {
        TwoVideoRows.video("v1", false);
        TwoVideoRows.video("v2", false);
        pairId = TwoVideoRows.pair("v1", "v2");
        return TwoVideoScreens.open(PlayTwoVideoActivity.class, TwoVideoScreens.pairIntent(pairId, "v1", "v2"));
    }

    private static DrawLineView lines(android.app.Activity activity, int half) {
        // Each half's layout holds its own draw_line_view, so the lookup starts from the half's
        // layout id.
        return (DrawLineView) activity.findViewById(half).findViewById(R.id.draw_line_view);
    }

    private static void drag(DrawLineView view, float x0, float y0, float x1, float y1) {
        // One gesture shares one down time, with the move and the release 50 and 100 ms after it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void linesDrawnOnBothAreSavedAndShownAgain() {
        PlayTwoVideoActivity compare = openCompare();
        click(compare, R.id.editRelativeLayout);
        Intent toDraw = shadowOf(compare).getNextStartedActivity();
        DrawLineTwoVideoActivity draw = TwoVideoScreens.open(DrawLineTwoVideoActivity.class, toDraw);

        drag(lines(draw, R.id.video_1_layout), 5, 5, 60, 40);
        // Each half gets a different drag, so a mix-up between the halves would show in the
        // asserts.
        drag(lines(draw, R.id.video_2_layout), 10, 30, 50, 5);
        click(draw, R.id.saveRelativeLayout);

        ShadowActivity result = shadowOf(draw);
        assertEquals(1004, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("edited", false));
        DBHelper db = DBHelper.getInstance(draw);
        // The graph row is found through the pair row's graphId; graphData1 belongs to
        // video_1_layout and graphData2 to video_2_layout.
        WWGraphInfo graph = db.getGraphDataWithId(db.getTwoVideoWithId(pairId).graphId);
        assertEquals(lines(draw, R.id.video_1_layout).getDrawdGraphDataString(), graph.graphData1);
        assertEquals(lines(draw, R.id.video_2_layout).getDrawdGraphDataString(), graph.graphData2);
        assertFalse(graph.graphData1.isEmpty());
        assertFalse(graph.graphData2.isEmpty());

        // Hands the result to the compare screen as the system would on return, then run(600) lets
        // the compare screen handle it.
        shadowOf(compare).receiveResult(toDraw, result.getResultCode(), result.getResultIntent());
        run(600);
        assertEquals(graph.graphData1, lines(compare, R.id.video_1_layout).getDrawdGraphDataString());
        assertEquals(graph.graphData2, lines(compare, R.id.video_2_layout).getDrawdGraphDataString());
    }

    @Test
    public void syncChosenWhileDrawingReachesTheCompareScreen() {
        PlayTwoVideoActivity compare = openCompare();
        click(compare, R.id.editRelativeLayout);
        DrawLineTwoVideoActivity draw = TwoVideoScreens.open(DrawLineTwoVideoActivity.class,
                shadowOf(compare).getNextStartedActivity());

        // The first tap on editImageView turns sync on, which the red icon shows.
        click(draw, R.id.editImageView);
        ImageView icon = (ImageView) draw.findViewById(R.id.editImageView);
        assertEquals(R.drawable.ic_ichi_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        long before = time(draw, 0);
        // With sync on, one tap on next moves both clips: each time is 10000 more than the first
        // clip's time before the tap.
        click(draw, R.id.controller_next_image); // one step for each clip
        assertEquals(before + 10000, time(draw, 0));
        assertEquals(before + 10000, time(draw, 1));

        // No result is delivered to the compare screen here, yet its play button moves both clips
        // to the same time, and its menu shows the same red icon.
        click(compare, R.id.playImageView0); // the compare screen now moves both clips together
        run(300);
        assertTrue(time(compare, 0) > 0);
        assertEquals(time(compare, 0), time(compare, 1));
        ImageView menuIcon = (ImageView) menu(compare).findViewById(R.id.syns_set_img);
        assertEquals(R.drawable.ic_ichi_red, shadowOf(menuIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void syncAndPointTapsBeforeTheClipsOpenDoNothing() {
        // A screen built before its clips open. A sync tap and a to-the-end tap on it must throw
        // nothing, and openAndClose then ends the screen.
        ActivityController<DrawLineTwoVideoActivity> screen =
                PlayTwoVideoActivityTest.beforeTheClipsOpen(DrawLineTwoVideoActivity.class);
        click(screen.get(), R.id.editImageView);
        click(screen.get(), R.id.controller_to_end_ImageView);
        PlayTwoVideoActivityTest.openAndClose(screen);
    }

    @Test
    public void pointJumpsLandOnTheSwingPointsWhateverTheVideoOffset() {
        // Runs the point-jump check from TwoVideoScreens against this screen class.
        TwoVideoScreens.assertPointJumpsIgnoreTheOffset(DrawLineTwoVideoActivity.class);
    }
}
