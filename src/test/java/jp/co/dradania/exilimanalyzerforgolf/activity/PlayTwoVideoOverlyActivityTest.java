/*
 * Checks the overlay screen, where both clips share one frame: the compare screen starts it, a
 * settings menu swaps which clip lies on top, and a seek bar splits the opacity between them. Rows
 * and clips come from TwoVideoRows, whose rule removes them afterwards. Screens open through
 * TwoVideoScreens, so both players are ready before the first tap. Stacking order is read from the
 * frame's children and opacity from each player's GL layer.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.click;
import static jp.co.dradania.exilimanalyzerforgolf.activity.TwoVideoScreens.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.dradania.exilimanalyzerforgolf.R;

/** The two clips laid over each other, reached from the compare screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTwoVideoOverlyActivityTest {

    /**
     * Runs prepare before each test and finish after it, so clips, opened screens and the database
     * singleton never carry over to the next test.
     */
    @Rule
    public final ExternalResource rows = TwoVideoRows.rule();

    private static float alpha(PlayTwoVideoOverlyActivity activity, int index) {
        // Reads the private fields mVideoGlLayer and mTextureAlpha by reflection, so renaming
        // either field breaks every opacity check here.
        Object layer = ReflectionHelpers.getField(TwoVideoScreens.player(activity, index), "mVideoGlLayer");
        return ReflectionHelpers.getField(layer, "mTextureAlpha");
    }

    /** The clip drawn last in the frame is the upper one. */
    private static int upper(PlayTwoVideoOverlyActivity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.two_video_play_layout);
        // A ViewGroup draws its children in order, so the last child covers the ones before it.
        return frame.getChildAt(frame.getChildCount() - 1).getId();
    }

    @Test
    public void swapChangesTheUpperClipAndTheBarSetsItsAlpha() {
        TwoVideoRows.video("v1", false);
        TwoVideoRows.video("v2", false);
        PlayTwoVideoActivity compare = TwoVideoScreens.open(PlayTwoVideoActivity.class,
                TwoVideoScreens.pairIntent(TwoVideoRows.pair("v1", "v2"), "v1", "v2"));
        click(compare, R.id.compareImageView);
        PlayTwoVideoOverlyActivity overlay = TwoVideoScreens.open(PlayTwoVideoOverlyActivity.class,
                shadowOf(compare).getNextStartedActivity());
        // On opening, the second clip's container is on top and drawn at half opacity.
        assertEquals(R.id.MultiPlayerContainer2, upper(overlay));
        assertEquals(0.5f, alpha(overlay, 1), 0.001f);

        click(overlay, R.id.settinglayout);
        click(overlay, R.id.overlay_aplah_change);
        SeekBar bar = (SeekBar) overlay.findViewById(R.id.video_overlay_alpha_seekbar);
        // Idles so the dialog's seek bar is laid out; before layout its width is zero and the
        // touch below would land on the padding.
        shadowOf(Looper.getMainLooper()).idle();
        // Aims at 20% of the track between the paddings, e.g. width 200 with 10 on each side gives
        // x = 10 + 180 × 0.2 = 46.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x move the bar straight to the touched spot.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        int progress = bar.getProgress();
        // Makes sure the touch moved the bar off its starting 50, so the asserts below check a
        // real change.
        assertNotEquals(50, progress);
        assertEquals(progress + "%", ((TextView) overlay.findViewById(R.id.video_overlay_alpha_text)).getText().toString());
        // The upper clip takes progress / 100 and the lower one the rest, e.g. progress 20 gives
        // 0.2 and 0.8.
        assertEquals(progress / 100f, alpha(overlay, 1), 0.001f);
        assertEquals(1 - progress / 100f, alpha(overlay, 0), 0.001f);

        click(overlay, R.id.settinglayout);
        click(overlay, R.id.overlay_change_layout);
        // After the swap, container 1 is on top, and the opacities move with the upper position
        // rather than staying with the clip, so player 0 now takes progress / 100.
        assertEquals(R.id.MultiPlayerContainer1, upper(overlay));
        assertEquals(progress / 100f, alpha(overlay, 0), 0.001f);
        assertEquals(1 - progress / 100f, alpha(overlay, 1), 0.001f);
    }

    @Test
    public void pointAndModeTapsBeforeTheClipsOpenDoNothing() {
        // The screen is built but its clips are not open yet.
        ActivityController<PlayTwoVideoOverlyActivity> screen =
                PlayTwoVideoActivityTest.beforeTheClipsOpen(PlayTwoVideoOverlyActivity.class);
        // Sync, point-edit and next-point taps must not throw while no player exists; openAndClose
        // then takes the screen through the rest of its life cycle.
        click(screen.get(), R.id.syns_set_LinearLayout);
        click(screen.get(), R.id.point_eidt_LinearLayout);
        click(screen.get(), R.id.controller_to_end_ImageView);
        PlayTwoVideoActivityTest.openAndClose(screen);
    }

    @Test
    public void pointJumpsLandOnTheSwingPointsWhateverTheVideoOffset() {
        // Runs the shared point-jump scenario against this screen.
        TwoVideoScreens.assertPointJumpsIgnoreTheOffset(PlayTwoVideoOverlyActivity.class);
    }
}
