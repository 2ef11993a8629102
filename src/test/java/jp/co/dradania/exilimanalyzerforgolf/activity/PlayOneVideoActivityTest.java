package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWGraphInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;

@RunWith(RobolectricTestRunner.class)
public class PlayOneVideoActivityTest {

    /** A red line across the fitted 320 x 240 picture. */
    private static final String LINE = "0|-1697243|1|40.0,60.0+200.0,60.0";

    private OneVideo video;

    @After
    public void tearDown() {
        video.cleanUp();
    }

    private PlayOneVideoActivity open(boolean split) throws Exception {
        video = new OneVideo(split);
        return video.open(PlayOneVideoActivity.class);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        PlayerHost.settle();
    }

    /** Opens the menu and taps one of its items. */
    private static Dialog menu(Activity screen, int item) {
        tap(screen, R.id.operateRelativeLayout);
        Dialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(item).performClick();
        PlayerHost.settle();
        return menu;
    }

    private static int icon(Activity screen) {
        ImageView icon = (ImageView) ((ViewGroup) screen.findViewById(R.id.controller_startAndPause_ImageView)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesAndStepsFrames() throws Exception {
        PlayOneVideoActivity screen = open(false);
        SimplePlayerFragment player = OneVideo.player(screen);
        player.setPlayingTimes(100000);
        PlayerHost.settle();

        tap(screen, R.id.controller_startAndPause_ImageView);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        PlayerHost.settle();
        assertEquals(R.drawable.ic_stop_gr, icon(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.playImageView).getVisibility());
        assertTrue(player.getPresentationTimeUs() > 100000);

        tap(screen, R.id.controller_startAndPause_ImageView);
        long paused = player.getPresentationTimeUs();
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        PlayerHost.settle();
        assertEquals(R.drawable.ic_play_gr, icon(screen));
        assertEquals(paused, player.getPresentationTimeUs());

        tap(screen, R.id.controller_next_image);
        assertEquals(paused + 10000, player.getPresentationTimeUs());
        tap(screen, R.id.controller_last_image);
        tap(screen, R.id.controller_last_image);
        assertEquals(paused - 10000, player.getPresentationTimeUs());
    }

    @Test
    public void jumpsToThePreviousAndNextSwingPoint() throws Exception {
        PlayOneVideoActivity screen = open(true);
        SimplePlayerFragment player = OneVideo.player(screen);

        tap(screen, R.id.controller_to_end_ImageView);
        assertEquals(OneVideo.POINTS[0], player.getPresentationTimeUs());
        tap(screen, R.id.controller_to_end_ImageView);
        assertEquals(OneVideo.POINTS[1], player.getPresentationTimeUs());
        tap(screen, R.id.controller_to_start_ImageView);
        assertEquals(OneVideo.POINTS[0], player.getPresentationTimeUs());
        // within 5 ms of a point counts as on it
        player.setPlayingTimes(OneVideo.POINTS[4] - 4000);
        PlayerHost.settle();
        tap(screen, R.id.controller_to_end_ImageView);
        assertEquals(OneVideo.DURATION_US, player.getPresentationTimeUs());
        tap(screen, R.id.controller_to_start_ImageView);
        assertEquals(OneVideo.POINTS[4], player.getPresentationTimeUs());
    }
}
