package jp.co.dradania.exilimanalyzerforgolf.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of playing a clip under Robolectric, for tests: stands in for the phone's media
 * framework and GL thread.
 * <ul>
 * <li>{@link #installClip()} reads the sample clip's video track (size, duration, samples) and
 * feeds it to the MediaExtractor, MediaCodec and MediaMetadataRetriever shadows, as a phone's
 * framework would read the file. The shadows reset after each test, so call it in each test.</li>
 * <li>{@link #driveGl(Activity)} calls the renderer of every GLSurfaceView on screen as the GL
 * thread would (surface created, changed, one frame drawn), which Robolectric never does.</li>
 * </ul>
 */
public final class PlayerHost {
    /** The sample clip: 48 frames at 30000/1001 fps shot at 240 fps, 64x48, with a QVMI atom. */
    public static final String CLIP = "/sample_clip.mp4";

    private PlayerHost() {
    }

    /** The sample clip's path on disk. */
    public static String clipPath() {
        try {
            return new File(PlayerHost.class.getResource(CLIP).toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Feeds the shadows the sample clip's video track; returns the clip's path. */
    public static String installClip() {
        String path = clipPath();
        installClip(path);
        return path;
    }

    /** Feeds the shadows the video track of the QuickTime/MP4 file at {@code path}. */
    public static void installClip(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            ByteBuffer b = ByteBuffer.wrap(data);
            int mdhd = find(b, "moov/trak/mdia/mdhd");
            int stsd = find(b, "moov/trak/mdia/minf/stbl/stsd");
            int stsz = find(b, "moov/trak/mdia/minf/stbl/stsz");
            int stco = find(b, "moov/trak/mdia/minf/stbl/stco");
            long timeScale = b.getInt(mdhd + 20) & 0xffffffffL;
            long durationUs = (b.getInt(mdhd + 24) & 0xffffffffL) * 1000000L / timeScale;
            // the first sample entry (at 16): its type, then its width and height 32 bytes in
            String type = new String(data, stsd + 20, 4, "US-ASCII");
            int width = b.getShort(stsd + 16 + 32) & 0xffff;
            int height = b.getShort(stsd + 16 + 34) & 0xffff;
            int sampleSize = b.getInt(stsz + 12);
            int count = b.getInt(stsz + 16);
            int offset = b.getInt(stco + 16);
            byte[] samples = new byte[sampleSize * count];
            System.arraycopy(data, offset, samples, 0, samples.length);

            String mime = "avc1".equals(type) ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + type;
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            format.setLong(MediaFormat.KEY_DURATION, durationUs);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
            // one input buffer holds one sample, which the decoder passes through as its picture
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(sampleSize, sampleSize,
                    (in, out) -> out.put(in)));
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Offset of the atom at {@code path} (types separated by '/'), from the file's top level. */
    private static int find(ByteBuffer b, String path) {
        int start = 0;
        int end = b.limit();
        int found = -1;
        for (String type : path.split("/")) {
            found = -1;
            for (int at = start; at + 8 <= end; at += b.getInt(at)) {
                if (type.equals(new String(new byte[]{b.get(at + 4), b.get(at + 5), b.get(at + 6), b.get(at + 7)}))) {
                    found = at;
                    break;
                }
                if (b.getInt(at) < 8) {
                    break;
                }
            }
            if (found < 0) {
                throw new IllegalArgumentException("no " + path);
            }
            start = found + 8;
            end = found + b.getInt(found);
        }
        return found;
    }

    /** Runs, as the GL thread would, the renderers of all GLSurfaceViews in the activity. */
    public static void driveGl(Activity activity) {
        driveGl(activity.getWindow().getDecorView());
    }

    /** Runs, as the GL thread would, the renderers of all GLSurfaceViews under {@code view}. */
    public static void driveGl(View view) {
        if (view instanceof GLSurfaceView) {
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            if (renderer != null) {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                renderer.onDrawFrame(null);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                driveGl(group.getChildAt(i));
            }
        }
    }

    /**
     * Lets the players' timer threads (every 16 ms, real time) run on the present clock, then runs
     * what they posted to the main thread.
     */
    public static void settle() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
