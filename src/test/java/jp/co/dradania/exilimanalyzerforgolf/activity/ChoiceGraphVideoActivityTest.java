/*
 * Tests the screen for choosing swings to chart. Rows are written straight into DBHelper, the
 * chooser is started and its grid cells clicked, then the edit control is clicked and the intent
 * it started is checked. One test follows that intent into MtRotationSpeedChangeActivity and
 * counts the circles its two graphs draw. The other checks that the selection stops at ten. The
 * shared TwoVideoRows rule wraps each test.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.views.graph.GraphView;

/**
 * The tall screen lets all eleven cells of the larger test be laid out at once. This matters
 * because tap looks cells up by adapter position, and that lookup returns null for rows that are
 * not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChoiceGraphVideoActivityTest {

    @Rule
    public final ExternalResource rows = TwoVideoRows.rule();

    /** Tracker swings, newest first in the grid: id "mt0" is the newest. */
    private static void addTrackerSwings(int count) {
        List<WWVideoInfo> videos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            WWVideoInfo video = new WWVideoInfo();
            video.video_id = "mt" + i;
            video.video_path = "";
            // Minutes count down from 59, so mt0 is 12:59 and mt2 is 12:57. Under newest-first
            // ordering, mt{i} lands at grid position i.
            video.video_date = String.format("2024-01-01 12:%02d:00", 59 - i);
            video.isSpilited = 1;
            videos.add(video);
        }
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertVideoInfos(videos);
    }

    private static ChoiceGraphVideoActivity openChoice() {
        ChoiceGraphVideoActivity activity = Robolectric.buildActivity(ChoiceGraphVideoActivity.class)
                .setup().visible().get();
        // Idles the main looper so work posted during setup has run before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(ChoiceGraphVideoActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.Video_RecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // A position that is not laid out gives a null holder, and the NullPointerException fails
        // the test instead of silently skipping the tap.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Counts the points (circles) a graph draws. */
    private static int pointsDrawn(GraphView graph) {
        // A one-element array lets the anonymous Canvas subclass bump a count that the enclosing
        // method reads afterwards.
        final int[] circles = {0};
        // Only drawCircle is overridden, so lines and text still draw to the bitmap uncounted; the
        // count relies on each point being one circle.
        Canvas canvas = new Canvas(Bitmap.createBitmap(350, 240, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles[0]++;
            }
        };
        // The chart activity is set up but never made visible, so the graph is laid out by hand at
        // the bitmap's size before drawing.
        graph.layout(0, 0, 350, 240);
        graph.draw(canvas);
        return circles[0];
    }

    @Test
    public void chosenSwingsAreChartedOnePointEach() {
        addTrackerSwings(3);
        // Only mt2 gets a stored result, yet two points are expected per graph, one for each
        // chosen swing.
        GolfResult result = new GolfResult();
        result._videoId = "mt2";
        result.rotationSpeed = 520;
        result.rotationTime = 280;
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertMtGraph(Arrays.asList(result));

        ChoiceGraphVideoActivity choice = openChoice();
        // Positions 0 and 2 are mt0 and mt2 under the newest-first order.
        tap(choice, 0);
        tap(choice, 2);
        choice.findViewById(R.id.EditRelativeLayout).performClick();

        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(MtRotationSpeedChangeActivity.class.getName(), next.getComponent().getClassName());
        // The expected order, mt0 then mt2, is both the order of the taps and the order of the
        // grid.
        assertEquals(Arrays.asList("mt0", "mt2"), next.getStringArrayListExtra("key_selected_list"));

        MtRotationSpeedChangeActivity chart = Robolectric.buildActivity(MtRotationSpeedChangeActivity.class, next)
                .setup().get();
        assertEquals(2, pointsDrawn((GraphView) chart.findViewById(R.id.speed_graph_view)));
        assertEquals(2, pointsDrawn((GraphView) chart.findViewById(R.id.time_graph_view)));
    }

    @Test
    public void atMostTenSwingsCanBeChosen() {
        // Eleven swings make the eleventh tap, on mt10, go past the cap.
        addTrackerSwings(11);
        ChoiceGraphVideoActivity choice = openChoice();
        for (int i = 0; i < 11; i++) {
            tap(choice, i);
        }
        choice.findViewById(R.id.EditRelativeLayout).performClick();

        ArrayList<String> ids = shadowOf(choice).getNextStartedActivity().getStringArrayListExtra("key_selected_list");
        // Ten ids come back and the last is mt9, so the eleventh tap was refused rather than
        // taking the place of an earlier pick.
        assertEquals(10, ids.size());
        assertEquals("mt9", ids.get(9));
    }
}
