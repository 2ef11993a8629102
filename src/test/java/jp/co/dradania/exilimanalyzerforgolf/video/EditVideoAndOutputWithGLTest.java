package jp.co.dradania.exilimanalyzerforgolf.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.WWUtility;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

@RunWith(RobolectricTestRunner.class)
public class EditVideoAndOutputWithGLTest {

    private static final int FRAME_BYTES = 16 * 16 * 3 / 2;

    /** The trim as CutVideoActivity.clipVideo sets it up, through decode, GL, encode and mux. */
    @Test
    public void trimRunsThroughEncodeAndMuxToFinish() throws Exception {
        String source = new File(WWVideoUtils.DCIM_FILES, "swing.mov").getPath();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
        format.setLong(MediaFormat.KEY_DURATION, 100000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), format, new byte[FRAME_BYTES * 3]);
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, copy));

        final String temp = WWVideoUtils.getTempVideoFilePath();
        final List<String> calls = new ArrayList<>();
        EditVideoAndOutputWithGL edit = new EditVideoAndOutputWithGL(source, temp,
                WWVideoUtils.getNewVideoFilePath("swing.mov", 1));
        edit.setStartTime(0);
        edit.setEndTime(0.1);
        edit.setmVideoRotation(EditVideoAndOutputWithGL.VIDEO_ROTATION.rotation_0);
        edit.setOnEncodeListener(new OnEncodeListener() {
            public void onStart() { calls.add("start"); }
            public void onPrepared(int width, int height) { calls.add("prepared " + width + "x" + height); }
            public void onDoing(int done, int total, int frameRate, EditVideoAndOutputWithGL media) {
                calls.add("doing " + done + "/" + total);
            }
            public void onFinish() { calls.add("finish " + new File(temp).length()); }
            public void onEnd() { calls.add("end"); }
            public void onFailure() { calls.add("failure"); }
        });
        edit.start();
        edit.join(20000);

        assertEquals(Arrays.asList("start", "prepared 16x16", "doing 0/3", "doing 1/3", "doing 2/3",
                "finish " + 3 * FRAME_BYTES), calls.subList(0, 6));
    }

    /**
     * The final file: the temp clip laid out as MediaMuxer writes it (ftyp, moov, free, mdat)
     * takes the source's QVMI inside moov, the free atom gives up the room so mdat stays where
     * it was, and the app then accepts the clip.
     */
    @Test
    public void copyFileGivesTheTempClipTheSourceQvmi() throws Exception {
        byte[] qvmi = qvmi("EX-SA100", 5);
        File source = write(new File(WWVideoUtils.DCIM_FILES, "swing.mov"),
                atom("ftyp", "qt  \0\0\0\0qt  ".getBytes(StandardCharsets.US_ASCII)),
                atom("moov", atom("mvhd", new byte[100]), atom("udta", atom("QVMI", qvmi))),
                atom("mdat", new byte[32]));
        byte[] mdat = atom("mdat", "encoded samples".getBytes(StandardCharsets.US_ASCII));
        File temp = write(new File(WWVideoUtils.getTempVideoFilePath()),
                atom("ftyp", "mp42\0\0\0\0isommp42".getBytes(StandardCharsets.US_ASCII)),
                atom("moov", atom("mvhd", new byte[100]), atom("trak", new byte[40])),
                atom("free", new byte[200]), mdat);
        File dest = new File(WWVideoUtils.getNewVideoFilePath("swing.mov", 1));

        assertTrue(WWUtility.copyFile(temp, dest, WWUtility.getQvmiArray(source)) >= 0);

        byte[] out = Files.readAllBytes(dest.toPath());
        assertEquals(temp.length(), out.length);
        assertArrayEquals(mdat, Arrays.copyOfRange(out, out.length - mdat.length, out.length));
        assertArrayEquals(qvmi, WWUtility.getQvmiArray(dest));
        WWVideoInfo info = WWVideoUtils.checkVideoMetadata(RuntimeEnvironment.getApplication(), dest.getPath());
        assertNotNull(info);
        assertEquals("swing 1.mp4", info.video_name);
    }

    /** A QVMI payload with the model name (tag 0x0110) and the move mode (tag 0x4003). */
    private static byte[] qvmi(String model, int moveMode) {
        ByteBuffer b = ByteBuffer.allocate(50);
        b.put("QVMI".getBytes(StandardCharsets.US_ASCII)).putShort((short) 0).putInt(10);
        b.putShort((short) 2);
        b.putShort((short) 0x0110).putShort((short) 2).putInt(10).putInt(40);
        b.putShort((short) 0x4003).putShort((short) 3).putInt(1).putInt(moveMode << 16);
        b.putInt(0);
        b.put(Arrays.copyOf(model.getBytes(StandardCharsets.US_ASCII), 10));
        return b.array();
    }

    private static byte[] atom(String type, byte[]... children) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] child : children) {
            body.write(child);
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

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
