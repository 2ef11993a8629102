/*
 * Drives the trim path from start to finish under Robolectric. The player's menu starts the cut
 * screen, a pass-through AVC encoder is installed, and the range control is drawn and its start
 * handle dragged. The save button then runs the export. After waiting for the export and idling
 * the main looper, the test checks the output file's QVMI, its database row, the intent that opens
 * the next player, that player's played length, and that the grid can open the file. OneVideo
 * supplies the clip, the made file and the screens, and its cleanUp runs after each test.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.player.WWUtility;

@RunWith(RobolectricTestRunner.class)
public class CutVideoActivityTest {

    /**
     * Assigned at the start of each test and cleaned up in tearDown.
     */
    private OneVideo video;

    @After
    public void tearDown() {
        video.cleanUp();
    }

    /**
     * A trim of the range from a quarter of the clip to its end, chosen from the player's menu,
     * runs the app's export to its end: the new clip is in the folder with the clip's QVMI, its
     * row is written, the player opens on it and the grid lists it.
     */
    @Test
    public void trimWritesANewClipThatThePlayerAndTheGridOpen() throws Exception {
        video = new OneVideo(false);
        PlayOneVideoActivity player = video.open(PlayOneVideoActivity.class);
        player.findViewById(R.id.operateRelativeLayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.move_cut_LinearLayout).performClick();
        Intent started = shadowOf(player).getNextStartedActivityForResult().intent;
        CutVideoActivity screen = video.open(started, CutVideoActivity.class);
        // One 64x48 frame with half as much chroma as luma: 64 * 48 = 3072 bytes plus 1536 gives
        // 4608. This is both the input and the output buffer size, and the encoder copies each
        // input buffer straight to its output.
        int frame = 64 * 48 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));

        // the range control places its handles (the whole clip) when it is first drawn; then the
        // start handle is dragged a quarter of the way in
        View range = screen.findViewById(R.id.cut_controller_view);
        // Drawing into an off-screen bitmap the size of the view is what makes the control place
        // its handles, so the touches below have handles to grab.
        range.draw(new Canvas(Bitmap.createBitmap(range.getWidth(), range.getHeight(), Bitmap.Config.ARGB_8888)));
        int y = range.getHeight() / 2;
        // The press at x 20 is meant to land on the start handle at the left end. The move and
        // release shift it right by a quarter of the view's width, so the trim keeps the last
        // three quarters of the clip.
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20 + range.getWidth() / 4, y, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20 + range.getWidth() / 4, y, 0));

        screen.findViewById(R.id.cutRelativeLayout).performClick();
        Dialog trim = ShadowDialog.getLatestDialog();
        trim.findViewById(R.id.save_video_submit_btn).performClick();
        // Checked right after the tap, before the export can have finished, so the save runs its
        // work in the background and shows progress meanwhile.
        assertEquals(View.VISIBLE, trim.findViewById(R.id.video_clip_progress_view).getVisibility());
        OneVideo.waitForExport();
        // Idling runs what the export posted back to the main thread, after which the dialog must
        // be closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(trim.isShowing());

        // The made clip carries the same QVMI bytes as the source clip.
        assertArrayEquals(WWUtility.getQvmiArray(video.clip), WWUtility.getQvmiArray(video.made));
        WWVideoInfo row = video.row(video.made);
        assertNotNull(row);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(row.video_id, next.getStringExtra("video_id"));
        assertTrue(screen.isFinishing());
        // The made file's path goes to PlayerHost before the new player opens on it.
        PlayerHost.installClip(video.made.getPath());
        PlayOneVideoActivity made = video.open(next, PlayOneVideoActivity.class);
        // the last 36 of the 48 frames, 1001/30000 s each, shot at 240 fps: 1,201,200 us of the
        // file, 150,150 us played
        assertEquals(150150, OneVideo.player(made).getVideoInfo().getDurationUs());
        // The grid finds and opens the made file, so a scan of the folder picks it up.
        assertNotNull(video.openFromGrid(video.made));
    }
}
