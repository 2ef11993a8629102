/*
 * Checks the trim preview fragment on a bare activity. preview adds the fragment under the tag
 * "player0" and drives GL. The test then opens the clip and attaches a SinglePlayerController's
 * time manager. setNowFrame reports through that manager, so its results are read back from it.
 * The screen is destroyed after each test to stop the player.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.SinglePlayerController;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;

/** The trim screen's preview, as CutVideoActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class CutVideoFragmentTest {
    /**
     * Set by preview, which every test calls before closeScreen runs.
     */
    private ActivityController<FragmentActivity> screen;

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    /** The preview on a screen of its own, its surface made; null args for none. */
    private CutVideoFragment preview(Bundle args) {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        LinearLayout container = new LinearLayout(activity);
        // The id gives the fragment transaction a container to add into.
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        CutVideoFragment preview = new CutVideoFragment();
        preview.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.custom, preview, "player0").commitNow();
        PlayerHost.driveGl(activity);
        return preview;
    }

    @Test
    public void aTrimHandlePutsThePreviewAtItsFractionOfTheClip() {
        String path = PlayerHost.installClip();
        Bundle args = new Bundle();
        args.putInt("key_PlayerId", 0);
        CutVideoFragment preview = preview(args);
        // An empty path returns -3 and the installed clip returns 0.
        assertEquals(-3, preview.openFile(""));
        assertEquals(0, preview.openFile(path));

        SinglePlayerController controller = new SinglePlayerController();
        long duration = preview.getVideoInfo().getDurationUs();
        // The manager starts from the fragment's id, current time and duration, and must be
        // attached before setNowFrame.
        controller.createTimeManager(new PlayerInfo(preview.getPlayerId(),
                preview.getPresentationTimeUs(), duration));
        preview.setTimeManager(controller.getTimeManager());
        TimeManager clock = controller.getTimeManager();

        // The fraction scales the duration, e.g. 0.5 of 200200 µs would give 100100.
        preview.setNowFrame(0.5);
        assertEquals(duration / 2, clock.getPresentationTimeUsFromPlayer(0));
        // A fraction above 1 stops at the clip's end.
        preview.setNowFrame(1.2);
        assertEquals(duration, clock.getPresentationTimeUsFromPlayer(0));
    }

    @Test
    public void aPreviewWithoutArgumentsIsPlayerZeroAndHasNoGridToHide() {
        // With null arguments the player id is 0 and the rotation is 0.
        CutVideoFragment preview = preview(null);
        assertEquals(0, preview.getPlayerId());
        assertEquals(0f, preview.getRotateAngle(), 0f);
        // With no grid layer, hiding it must not throw.
        preview.setEffectGlLayerHidden(true);
    }
}
