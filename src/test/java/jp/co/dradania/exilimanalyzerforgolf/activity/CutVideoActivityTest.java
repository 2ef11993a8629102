package jp.co.dradania.exilimanalyzerforgolf.activity;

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
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.video.EditVideoAndOutputWithGL;
import jp.co.dradania.exilimanalyzerforgolf.video.OnEncodeListener;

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

    @Test
    public void whenTheTrimEndsTheNewClipsRowIsWritten() throws Exception {
        video = new OneVideo(false);
        CutVideoActivity screen = video.open(CutVideoActivity.class);
        // the screen's listener is kept at the first frame, the host's run goes on without it
        AtomicReference<EditVideoAndOutputWithGL> export = new AtomicReference<>();
        AtomicReference<OnEncodeListener> listener = new AtomicReference<>();
        int frame = 64 * 48 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> {
            if (export.compareAndSet(null, (EditVideoAndOutputWithGL) Thread.currentThread())) {
                listener.set(ReflectionHelpers.getField(export.get(), "mListener"));
                ReflectionHelpers.setField(export.get(), "mListener", Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{OnEncodeListener.class}, (proxy, method, args) -> null));
            }
            out.put(in);
        }));
        View range = screen.findViewById(R.id.cut_controller_view);
        range.draw(new Canvas(Bitmap.createBitmap(range.getWidth(), range.getHeight(), Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.cutRelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_video_submit_btn).performClick();
        OneVideo.waitWhile(() -> export.get() == null || export.get().isAlive());

        // a device's export ends with the new clip at the destination, then onFinish and onEnd
        String clip = ReflectionHelpers.getField(export.get(), "mFinalOutPath");
        Files.copy(Paths.get(PlayerHost.clipPath()), Paths.get(clip));
        PlayerHost.installClip(clip);
        listener.get().onFinish();
        listener.get().onEnd();
        shadowOf(Looper.getMainLooper()).idle();

        WWVideoInfo row = null;
        for (WWVideoInfo stored : video.db().getAllVideos()) {
            row = clip.equals(stored.video_path) ? stored : row;
        }
        assertNotNull(row);
        assertEquals(row.video_id, shadowOf(screen).getNextStartedActivity().getStringExtra("video_id"));
        assertTrue(screen.isFinishing());
    }
}
