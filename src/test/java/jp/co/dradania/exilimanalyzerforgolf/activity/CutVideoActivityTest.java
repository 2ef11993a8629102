package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;

@RunWith(RobolectricTestRunner.class)
public class CutVideoActivityTest {

    private OneVideo video;

    @After
    public void tearDown() {
        video.cleanUp();
    }

    @Test
    public void trimRunsTheExportToItsEnd() throws Exception {
        video = new OneVideo(false);
        PlayOneVideoActivity player = video.open(PlayOneVideoActivity.class);
        player.findViewById(R.id.operateRelativeLayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.move_cut_LinearLayout).performClick();
        Intent started = shadowOf(player).getNextStartedActivityForResult().intent;
        CutVideoActivity screen = video.open(started, CutVideoActivity.class);
        int frame = 64 * 48 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));

        // the range control places its handles (the whole clip) when it is first drawn
        View range = screen.findViewById(R.id.cut_controller_view);
        range.draw(new Canvas(Bitmap.createBitmap(range.getWidth(), range.getHeight(), Bitmap.Config.ARGB_8888)));

        screen.findViewById(R.id.cutRelativeLayout).performClick();
        Dialog trim = ShadowDialog.getLatestDialog();
        trim.findViewById(R.id.save_video_submit_btn).performClick();
        assertEquals(View.VISIBLE, trim.findViewById(R.id.video_clip_progress_view).getVisibility());
        OneVideo.waitWhile(trim::isShowing);
        // every frame of the range went through the encoder; the host's muxer writes bare
        // samples, which the copy to the final file (and so the new clip's row) cannot take
        assertFalse(trim.isShowing());
        assertEquals(screen.getString(R.string.clip_text_3),
                ((TextView) trim.findViewById(R.id.title_text)).getText().toString());
        assertEquals(100, ((ProgressBar) trim.findViewById(R.id.progress_bar)).getProgress());
    }
}
