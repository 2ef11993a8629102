/*
 * Collects one track's samples in memory and writes one MP4 on stop. The constructor keeps the
 * path, addTrack the format, and each writeSampleData copies a sample and its time rounded to a
 * tick. stop builds the atoms with box, ints and ascii in the layout HostMediaExtractor.Clip reads
 * back: one size per sample, one chunk right after mdat's header, and a version-0 mdhd. addTrack
 * must come first, and at least one sample must be written before stop.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's MediaMuxer (named in robolectric.properties): keeps the samples of the one H.264
 * track it is given and, on stop(), writes them as a plain MP4 laid out as a phone's muxer lays it
 * out: ftyp, mdat, then moov with mvhd and, last, the trak (tkhd, mdhd, hdlr, vmhd, dinf, stsd,
 * stts, stsz, stsc, stco), its times in 90 kHz ticks.
 */
@Implements(MediaMuxer.class)
public class HostMediaMuxer {
    /** Ticks per second of the track's times, as a phone's muxer counts them. */
    private static final int TIME_SCALE = 90000;

    /** The file that stop() writes. */
    private String path;
    private MediaFormat format;
    /** The samples one after another, and each one's size and time in ticks. */
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
    private final List<Integer> sizes = new ArrayList<>();
    private final List<Long> ticks = new ArrayList<>();

    @Implementation
    protected void __constructor__(String path, int format) {
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        this.format = format;
        return 0;
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Copies info.size bytes from info.offset; the caller's buffer position is left just past
        // them.
        byte[] sample = new byte[info.size];
        data.position(info.offset);
        data.get(sample);
        samples.write(sample, 0, sample.length);
        sizes.add(info.size);
        // Rounds to the nearest tick: 33366 µs gives (33366 × 90000 + 500000) / 1000000 = 3003.
        ticks.add((info.presentationTimeUs * TIME_SCALE + 500000) / 1000000);
    }

    @Implementation
    protected void stop() {
        // count must be at least 1, since ticks.get(0) is read. Ticks 0, 3003, 6006 get an end
        // tick of 9009; a single sample ends where it starts, lasting 0.
        int count = sizes.size();
        // each sample lasts until the next one; the last as long as the one before it
        ticks.add(count > 1 ? 2 * ticks.get(count - 1) - ticks.get(count - 2) : ticks.get(0));
        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        int runs = 0;
        // ticks now has count + 1 entries, so ticks.get(i + 2) is valid whenever i + 1 < count.
        // Example: ticks 0, 3003, 6006, 10010 with end 14014 give deltas 3003, 3003, 4004, 4004,
        // written as (2, 3003) and (2, 4004).
        for (int i = 0, run = 1; i < count; i++, run++) {
            long delta = ticks.get(i + 1) - ticks.get(i);
            // equal durations in a row make one entry
            if (i + 1 == count || ticks.get(i + 2) - ticks.get(i + 1) != delta) {
                byte[] entry = ints(run, (int) delta);
                stts.write(entry, 0, entry.length);
                runs++;
                // Set to 0 because the loop's run++ makes it 1 for the next sample.
                run = 0;
            }
        }
        ByteBuffer stsz = ByteBuffer.allocate(4 * count);
        for (int size : sizes) {
            stsz.putInt(size);
        }
        // Track duration in ticks; the movie duration is in mvhd's milliseconds (time scale 1000),
        // so 14014 ticks give 155.
        int duration = (int) (ticks.get(count) - ticks.get(0));
        int movieDuration = duration * 1000 / TIME_SCALE;
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // The identity matrix in 16.16, whose turn HostMediaExtractor reads as 0.
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        // Width and height at bytes 24 and 26 of the entry's body land 48 bytes into stsd, where
        // the extractor reads them.
        byte[] avc1 = ByteBuffer.allocate(78).putShort(6, (short) 1).putShort(24, (short) width)
                .putShort(26, (short) height).putInt(28, 0x480000).putInt(32, 0x480000)
                .putShort(40, (short) 1).putShort(74, (short) 0x18).putShort(76, (short) -1).array();

        byte[] ftyp = box("ftyp", ascii("mp42"), ints(0), ascii("isommp42"));
        // One stsc entry puts all count samples in chunk 1. stco places that chunk at ftyp.length
        // + 8 = 24 + 8 = 32, just past mdat's header, which holds because mdat is written directly
        // after ftyp.
        byte[] stbl = box("stbl",
                box("stsd", ints(0, 1), box("avc1", avc1)),
                box("stts", ints(0, runs), stts.toByteArray()),
                box("stsz", ints(0, 0, count), stsz.array()),
                box("stsc", ints(0, 1, 1, count, 1)),
                box("stco", ints(0, 1, ftyp.length + 8)));
        // mdhd puts the time scale at 20 and the duration at 24, where Clip reads them; tkhd's
        // width and height are 16.16 fixed point.
        byte[] trak = box("trak",
                box("tkhd", ints(7, 0, 0, 1, 0, movieDuration, 0, 0, 0, 0), matrix, ints(width << 16, height << 16)),
                box("mdia",
                        box("mdhd", ints(0, 0, 0, TIME_SCALE, duration, 0x55c40000)),
                        box("hdlr", ints(0, 0), ascii("vide"), ints(0, 0, 0), ascii("VideoHandle\0")),
                        box("minf",
                                box("vmhd", ints(1, 0, 0)),
                                box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))),
                                stbl)));
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, movieDuration, 0x10000, 0x1000000, 0, 0), matrix,
                ints(0, 0, 0, 0, 0, 0, 2));
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(ftyp);
            out.write(box("mdat", samples.toByteArray()));
            out.write(box("moov", mvhd, trak));
        } catch (IOException e) {
            // stop() declares no checked exception, so a failed write surfaces as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void release() {
    }

    /** An atom: its size, its type and the parts that it holds. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        // The size counts the 8-byte header and is written as 32 bits only.
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(ascii(type))
                .put(body.toByteArray()).array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            b.putInt(value);
        }
        return b.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
