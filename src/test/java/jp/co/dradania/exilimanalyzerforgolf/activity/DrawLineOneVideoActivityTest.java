/*
 * Tests the one-clip drawing screen. It is opened from the player and its first-run tips are
 * dismissed. Each colour and tool is chosen from two pop-up menus and shapes are drawn by touch.
 * The shapes are saved to the clip's graph row, and the result goes back to the player. Other
 * tests cover the limit of thirty shapes, selecting and deleting a shape by a tap, and a screen
 * recreated by the system getting its player ready again. Shapes are read through
 * getDrawdGraphDataString, a '/'-separated list whose entries start with the tool index and colour
 * value. OneVideo opens the screens, and its cleanUp runs after each test.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;

@RunWith(RobolectricTestRunner.class)
public class DrawLineOneVideoActivityTest {

    /**
     * The three colour arrays are parallel: index i holds a button, the colour value stored for
     * that button, and the icon the left button shows once it is chosen.
     */
    private static final int[] COLOURS = {R.id.draw_color_1, R.id.draw_color_2, R.id.draw_color_3,
            R.id.draw_color_4, R.id.draw_color_5};
    private static final int[] COLOUR_VALUES = {DefaultValues.GRAPH_COLOR_1, DefaultValues.GRAPH_COLOR_2,
            DefaultValues.GRAPH_COLOR_3, DefaultValues.GRAPH_COLOR_4, DefaultValues.GRAPH_COLOR_5};
    private static final int[] COLOUR_ICONS = {R.drawable.btn_e_on, R.drawable.btn_b_on, R.drawable.btn_d_on,
            R.drawable.btn_c_on, R.drawable.btn_a_on};
    /** Line, circle, curve and angle. */
    private static final int[] TOOLS = {R.id.draw_style_1, R.id.draw_style_2, R.id.draw_style_3, R.id.draw_style_4};
    /**
     * Parallel to TOOLS: the icon the right button shows for each tool.
     */
    private static final int[] TOOL_ICONS = {R.drawable.btn_4_on, R.drawable.btn_2_on, R.drawable.btn_3_on,
            R.drawable.btn_1_on};

    private OneVideo video;
    /**
     * The intent the player started, kept so the screen's result can be handed back for that same
     * request.
     */
    private Intent started;

    @After
    public void tearDown() {
        video.cleanUp();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static int icon(Activity screen, int id) {
        // Reads which drawable resource the ImageView shows now, from Robolectric's record of the
        // resource id it was created from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; recycle returns the event to the
        // pool once it is dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on an empty corner ends the selection, then a drag from (x, y) draws a new shape. */
    private static void draw(View view, float x, float y) {
        // The press and release at (315, 235) must land on no shape, or they would select a shape
        // instead of ending the selection.
        touch(view, MotionEvent.ACTION_DOWN, 315, 235);
        touch(view, MotionEvent.ACTION_UP, 315, 235);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 60, y + 10);
        touch(view, MotionEvent.ACTION_MOVE, x + 120, y + 20);
        touch(view, MotionEvent.ACTION_UP, x + 120, y + 20);
    }

    private DrawLineOneVideoActivity openFromPlayer(PlayOneVideoActivity player) {
        // eidtRelativeLayout is the player's button that starts this screen for a result.
        tap(player, R.id.eidtRelativeLayout);
        started = shadowOf(player).getNextStartedActivityForResult().intent;
        DrawLineOneVideoActivity screen = video.open(started, DrawLineOneVideoActivity.class);
        // the tips show the first time: four steps, then gone
        assertEquals(View.VISIBLE, screen.findViewById(R.id.todo_layout).getVisibility());
        // Each tap on OK steps through the tips, and after four taps the tips layout is gone.
        for (int i = 0; i < 4; i++) {
            tap(screen, R.id.okTextView);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.todo_layout).getVisibility());
        return screen;
    }

    @Test
    public void linesOfEachToolAndColourAreSavedAndShownOnThePlayer() throws Exception {
        video = new OneVideo(false);
        PlayOneVideoActivity player = video.open(PlayOneVideoActivity.class);
        DrawLineOneVideoActivity screen = openFromPlayer(player);
        DrawLineView lines = (DrawLineView) screen.findViewById(R.id.draw_line_view);

        // Each pass opens the colour menu, picks colour i and closes it, then does the same for
        // tool i % 4, then draws. With five colours and four tools, the fifth shape reuses tool 0.
        for (int i = 0; i < COLOURS.length; i++) {
            tap(screen, R.id.leftImageView);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.leftLinearLayout).getVisibility());
            tap(screen, COLOURS[i]);
            assertEquals(COLOUR_ICONS[i], icon(screen, R.id.leftImageView));
            tap(screen, R.id.leftImageView);
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.leftLinearLayout).getVisibility());

            int tool = i % TOOLS.length;
            tap(screen, R.id.rightImageView);
            tap(screen, TOOLS[tool]);
            assertEquals(TOOL_ICONS[tool], icon(screen, R.id.rightImageView));
            tap(screen, R.id.rightImageView);
            // Shapes start 40 px apart: y = 20, 60, 100, 140, 180.
            draw(lines, 20, 20 + 40 * i);
        }
        String drawn = lines.getDrawdGraphDataString();
        String[] shapes = drawn.split("/");
        assertEquals(COLOURS.length, shapes.length);
        for (int i = 0; i < shapes.length; i++) {
            // Entry i starts with its tool index and colour value; the fifth, for example, starts
            // with 0, then GRAPH_COLOR_5. So the string keeps the shapes in drawing order.
            assertTrue(shapes[i], shapes[i].startsWith((i % TOOLS.length) + "|" + COLOUR_VALUES[i] + "|"));
        }

        tap(screen, R.id.saveRelativeLayout);
        // Save writes exactly the drawn string to the graph row that the clip's row links to.
        assertEquals(drawn, video.db().getGraphDataWithId(video.row().graphId).graphData);
        ShadowActivity result = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(1001, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("edited", false));

        // Hands the screen's result to the player for the intent it started, as the system would
        // on return.
        shadowOf(player).receiveResult(started, 1001, result.getResultIntent());
        PlayerHost.settle(player);
        // The player's own drawing view now shows the saved shapes.
        assertEquals(drawn, ((DrawLineView) player.findViewById(R.id.draw_line_view)).getDrawdGraphDataString());
    }

    @Test
    public void aScreenTheSystemRecreatesOpensTheClipInThePlayerItShows() throws Exception {
        video = new OneVideo(false);
        ActivityController<DrawLineOneVideoActivity> screen = Robolectric.buildActivity(DrawLineOneVideoActivity.class,
                video.intent(DrawLineOneVideoActivity.class).putExtra("playing_t", 0L)).setup();
        try {
            // Turn 0 checks the first opening. Turn 1 repeats the wait after recreate, so the
            // player restored from saved state must also set its mTimeManager.
            for (int turn = 0; turn < 2; turn++) {
                if (turn == 1) {
                    screen.recreate(); // the shown player comes back from the saved state
                }
                PlayerHost.driveGl(screen.get());
                // Polls until the player's private mTimeManager field, read by reflection, is set.
                OneVideo.waitWhile(() -> ReflectionHelpers.getField(OneVideo.player(screen.get()), "mTimeManager") == null);
            }
            assertNotNull(ReflectionHelpers.getField(OneVideo.player(screen.get()), "mTimeManager"));
        } finally {
            // The screen is torn down even when a wait or assert fails.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void atMostThirtyShapesAndTheSelectedOneCanBeDeleted() throws Exception {
        video = new OneVideo(false);
        DrawLineOneVideoActivity screen = video.open(video.intent(DrawLineOneVideoActivity.class)
                .putExtra("playing_t", 0L), DrawLineOneVideoActivity.class);
        DrawLineView lines = (DrawLineView) screen.findViewById(R.id.draw_line_view);

        for (int i = 0; i < 31; i++) {
            // Draws 31 shapes in two columns, at x 20 and 170, with rows 13 px apart. Shape i
            // starts at y = 10 + (i / 2) * 13, so shape 30 starts at y = 205. Only 30 are kept, so
            // the 31st is refused.
            draw(lines, 20 + (i % 2) * 150, 10 + (i / 2) * 13);
        }
        assertEquals(30, lines.getDrawdGraphDataString().split("/").length);
        // the preset guide lines do not fit either
        tap(screen, R.id.draw_style_5);
        assertEquals(30, lines.getDrawdGraphDataString().split("/").length);

        // a tap on a line selects it; delete removes that one only
        touch(lines, MotionEvent.ACTION_DOWN, 80, 10);
        touch(lines, MotionEvent.ACTION_UP, 80, 10);
        tap(screen, R.id.delete_now_drawline);
        String[] left = lines.getDrawdGraphDataString().split("/");
        assertEquals(29, left.length);
        // clear_all_drawline removes every shape, leaving an empty string.
        tap(screen, R.id.clear_all_drawline);
        assertEquals("", lines.getDrawdGraphDataString());
    }

    @Test
    public void aTapBesideTheMiddleOfALineSelectsIt() throws Exception {
        video = new OneVideo(false);
        DrawLineOneVideoActivity screen = video.open(video.intent(DrawLineOneVideoActivity.class)
                .putExtra("playing_t", 0L), DrawLineOneVideoActivity.class);
        DrawLineView lines = (DrawLineView) screen.findViewById(R.id.draw_line_view);
        draw(lines, 20, 20); // a line from (20, 20) to (140, 40)

        touch(lines, MotionEvent.ACTION_DOWN, 80, 38); // 8 px below its middle
        touch(lines, MotionEvent.ACTION_UP, 80, 38);
        // Deleting after the tap empties the list, which shows that the tap selected the only
        // line.
        tap(screen, R.id.delete_now_drawline);
        assertEquals("", lines.getDrawdGraphDataString());
    }
}
