/*
 * Runs EditVideoAndOutputWithGL on its own thread under Robolectric, with a shadow AVC encoder,
 * and records its OnEncodeListener calls as strings so each test can compare their order and
 * sizes. Two more tests build small MP4 files from atoms and check WWUtility.copyFile, which
 * writes the temp clip to dest with the sample clip's QVMI added. Every test uses the same temp,
 * dest and turned paths, and tearDown deletes all three.
 */
package jp.co.dradania.exilimanalyzerforgolf.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.player.WWUtility;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

@RunWith(RobolectricTestRunner.class)
public class EditVideoAndOutputWithGLTest {

    /** One 64x48 NV12 picture of the sample clip, as the encoder is handed it. */
    private static final int FRAME_BYTES = 64 * 48 * 3 / 2;

    private final String temp = WWVideoUtils.getTempVideoFilePath();
    private final String turned = new File(temp).getParent() + "/turned_clip.mp4";
    private String dest;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        // The name and the 1 given here come back as the listed name export_clip 1.mp4, which
        // copyFileGivesTheTempClipTheSourceQvmi checks.
        dest = WWVideoUtils.getNewVideoFilePath("export_clip.mov", 1);
    }

    @After
    public void tearDown() {
        new File(temp).delete();
        new File(dest).delete();
        new File(turned).delete();
    }

    /**
     * A trim set up as CutVideoActivity.clipVideo does on Android 5.0 and later, of a clip whose
     * track is stored turned by 90 degrees: the new clip is turned as the player shows it, every
     * frame of the range is drawn and encoded before onFinish, and onEnd comes once the new clip
     * is in place.
     */
    @Test
    public void trimRunsThroughEncodeAndMuxToFinish() throws Exception {
        // the sample clip turned as a phone held upright stores it: tkhd's matrix (at 192) starts
        // with the column (cos, sin) = (0, 1) and the column (-1, 0), in 16.16
        byte[] data = Files.readAllBytes(Paths.get(PlayerHost.clipPath()));
        // ByteBuffer writes big-endian, as MP4 stores its numbers; 0x10000 is 1.0 in 16.16, and
        // the four bytes at 200, the matrix's u, are left as they were.
        ByteBuffer.wrap(data).putInt(192, 0).putInt(196, 0x10000).putInt(204, -0x10000).putInt(208, 0);
        String clip = write(new File(turned), data).getPath();
        EditVideoAndOutputWithGL edit = new EditVideoAndOutputWithGL(clip, temp, dest);
        edit.setStartTime(0);
        edit.setEndTime(0.2002);
        // The rotation given here is rotation_0, so the turn comes only from the track's own
        // matrix.
        edit.setmVideoRotation(EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_0);

        // the frames from 0 to 200,200 us of the file, 1001/30000 s apart
        List<String> expected = new ArrayList<>(Arrays.asList("start", "prepared 48x64"));
        // 1001/30000 s is about 33,367 us, so the seventh frame falls at 6 × 33,366.7 = 200,200
        // us, the end itself; that makes seven frames, reported as 0/7 through 6/7.
        for (int i = 0; i < 7; i++) {
            expected.add("doing " + i + "/7");
        }
        expected.addAll(Arrays.asList("finish", "end"));
        // prepared 48x64 shows that the 64x48 pictures were turned upright by the track's matrix.
        assertEquals(expected, encode(edit, null));
        assertTrue(new File(dest).exists());
    }

    /**
     * The export set up as PlayOneVideoActivity.addLogoWithVideo does, shown turned by 90 degrees
     * and mirrored, with the drawn lines set in onStart: the frames come out upright as shown.
     */
    @Test
    public void turnedExportWithOverlayHasTheShownSize() throws Exception {
        final EditVideoAndOutputWithGL edit = new EditVideoAndOutputWithGL(PlayerHost.installClip(), temp, dest, 0, 0);
        edit.setRotate(EditVideoAndOutputWithGL.ROTATE.r90);
        edit.setmVideoRotation(EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_90);
        edit.setIsMirror(true);
        // The overlay bitmap is set inside onStart, which comes before onPrepared and any frame;
        // it is 48x64, the size of the shown picture.
        List<String> calls = encode(edit, new Runnable() {
            public void run() {
                edit.setLogoImageInfo(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
            }
        });

        // r90 turns the 64x48 source, so the prepared size is 48 wide and 64 high.
        assertEquals("prepared 48x64", calls.get(1));
        // The last report is 47/48, so there are 48 frames in all, followed by finish and end with
        // no failure.
        assertEquals(Arrays.asList("doing 47/48", "finish", "end"), calls.subList(calls.size() - 3, calls.size()));
    }

    /** Runs the encode as the screens do and returns the listener's calls in order. */
    private List<String> encode(EditVideoAndOutputWithGL edit, final Runnable onStart) throws InterruptedException {
        // the shadow encoder passes each picture through as its sample
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
        // Filled on the encode's thread and read here only after join.
        final List<String> calls = new ArrayList<>();
        edit.setOnEncodeListener(new OnEncodeListener() {
            public void onStart() {
                calls.add("start");
                if (onStart != null) {
                    onStart.run();
                }
            }
            public void onPrepared(int width, int height) { calls.add("prepared " + width + "x" + height); }
            public void onDoing(int done, int total, int frameRate, EditVideoAndOutputWithGL media) {
                calls.add("doing " + done + "/" + total);
            }
            public void onFinish() { calls.add("finish"); }
            public void onEnd() { calls.add("end"); }
            // A failure is recorded too, so that it shows up in the compared list rather than
            // being lost.
            public void onFailure() { calls.add("failure"); }
        });
        // start runs the encode on its own thread; join waits up to 60 s and makes the listener's
        // additions visible here. A run that takes longer returns the calls so far and fails the
        // comparison.
        edit.start();
        edit.join(60000);
        return calls;
    }

    /**
     * The final file: the temp clip laid out as MediaMuxer writes it (ftyp, moov, free, mdat)
     * takes the source's QVMI inside moov, the free atom gives up the room so mdat stays where
     * it was, and the app then accepts the clip.
     */
    @Test
    public void copyFileGivesTheTempClipTheSourceQvmi() throws Exception {
        // The QVMI of the sample clip, to be put into the temp clip and then read back from dest.
        byte[] qvmi = WWUtility.getQvmiArray(new File(PlayerHost.clipPath()));
        byte[] mdat = atom("mdat", "encoded samples".getBytes(StandardCharsets.US_ASCII));
        // ftyp is 24 bytes, moov 164 (mvhd 108 and trak 48), free 208, and mdat comes last.
        File tempFile = write(new File(temp),
                atom("ftyp", "mp42\0\0\0\0isommp42".getBytes(StandardCharsets.US_ASCII)),
                atom("moov", atom("mvhd", new byte[100]), atom("trak", new byte[40])),
                atom("free", new byte[200]), mdat);
        File destFile = new File(dest);

        assertTrue(WWUtility.copyFile(tempFile, destFile, qvmi) >= 0);

        byte[] out = Files.readAllBytes(destFile.toPath());
        // The lengths are equal: moov grew by exactly as much as free shrank, so mdat, and the
        // absolute chunk offsets that point into it, keep their places.
        assertEquals(tempFile.length(), out.length);
        assertArrayEquals(mdat, Arrays.copyOfRange(out, out.length - mdat.length, out.length));
        assertArrayEquals(qvmi, WWUtility.getQvmiArray(destFile));
        // checkVideoMetadata returning a WWVideoInfo means the app accepts the clip.
        WWVideoInfo info = WWVideoUtils.checkVideoMetadata(RuntimeEnvironment.getApplication(), dest);
        assertNotNull(info);
        assertEquals("export_clip 1.mp4", info.video_name);
    }

    /**
     * A free atom too small to give up the room stays whole and the clip grows by the udta; one
     * whose cut bytes run past the end of the input's 8 KiB buffer gives them all up. Either
     * way mdat comes out whole.
     */
    @Test
    public void copyFileKeepsMdatWholeWhateverTheFreeAtom() throws Exception {
        byte[] qvmi = WWUtility.getQvmiArray(new File(PlayerHost.clipPath()));
        // The number of bytes the clip grows by when free cannot give up the room: qvmi.length +
        // 16.
        int udta = qvmi.length + 16;
        byte[] mdat = atom("mdat", "encoded samples".getBytes(StandardCharsets.US_ASCII));
        // trak body, free body, growth: the second free's cut bytes start 10 bytes before 8192
        for (int[] sizes : new int[][] {{40, 8, udta}, {7834 + udta, 200, 0}}) {
            File tempFile = write(new File(temp),
                    atom("ftyp", "mp42\0\0\0\0isommp42".getBytes(StandardCharsets.US_ASCII)),
                    atom("moov", atom("mvhd", new byte[100]), atom("trak", new byte[sizes[0]])),
                    atom("free", new byte[sizes[1]]), mdat);

            // Both temp and dest are overwritten in each pass, so each pass checks only its own
            // output.
            assertTrue(WWUtility.copyFile(tempFile, new File(dest), qvmi) >= 0);

            byte[] out = Files.readAllBytes(Paths.get(dest));
            // The expected length is the input plus the growth, with mdat still last and whole,
            // whatever happened at the free atom.
            assertEquals(tempFile.length() + sizes[2], out.length);
            assertArrayEquals(mdat, Arrays.copyOfRange(out, out.length - mdat.length, out.length));
            assertArrayEquals(qvmi, WWUtility.getQvmiArray(new File(dest)));
        }
    }

    /**
     * Builds one MP4 box: a 4-byte big-endian size that counts the 8-byte header, the 4-character
     * type, then the children in order; for example, atom("mvhd", new byte[100]) is 108 bytes.
     */
    private static byte[] atom(String type, byte[]... children) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] child : children) {
            body.write(child);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

    /**
     * Makes the parent folders, then writes the arrays in order over any old file; a single array
     * also serves for raw file bytes.
     */
    private static File write(File file, byte[]... atoms) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] atom : atoms) {
                out.write(atom);
            }
        }
        return file;
    }
}
