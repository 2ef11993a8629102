/*
 * Lets a player under Robolectric decode a real MP4 file. setDataSource parses the file into a
 * Clip and registers a pass-through decoder for its mime type. The read, advance, time and seek
 * calls then all index the Clip's per-sample arrays through the single cursor, sample. Clip finds
 * its atoms with find and need, reads the sample table into parallel arrays and builds the track's
 * MediaFormat; PlayerHost reuses it for the retriever metadata.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;

/**
 * The host's MediaExtractor (named in robolectric.properties): reads the video track of a
 * QuickTime/MP4 clip from its file, as a phone's framework does. Each read hands over one sample
 * with its time from the clip's stts; advance moves to the next sample, and seekTo to the last
 * sync sample (stss, else every sample) at or before the time, as SEEK_TO_PREVIOUS_SYNC, the one
 * mode the app asks for. Opening a clip puts in place a decoder whose buffers hold its largest
 * sample, which passes each sample through as its picture. A file that is no such clip is left to
 * Robolectric's extractor (tracks given with addTrack).
 */
@Implements(MediaExtractor.class)
public class HostMediaExtractor extends ShadowMediaExtractor {
    /** The clip opened; null when Robolectric's extractor has the file. */
    private Clip clip;
    /** The current sample; the sample count past the last one. */
    private int sample;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try {
            clip = new Clip(path);
        } catch (IOException | RuntimeException notAClip) {
            // need throws IOException for a missing atom, and a damaged table shows up as a
            // RuntimeException such as an index out of bounds; either way clip stays null and
            // Robolectric's extractor takes the file.
            super.setDataSource(path);
            return;
        }
        // Input and output buffers of largest bytes, so any sample fits in an input buffer; the
        // lambda copies it unchanged to the output.
        ShadowMediaCodec.addDecoder(clip.format.getString(MediaFormat.KEY_MIME),
                new ShadowMediaCodec.CodecConfig(clip.largest, clip.largest, (in, out) -> out.put(in)));
    }

    @Implementation
    @Override
    protected int getTrackCount() {
        return clip != null ? 1 : super.getTrackCount();
    }

    @Implementation
    @Override
    protected MediaFormat getTrackFormat(int index) {
        return clip != null ? clip.format : super.getTrackFormat(index);
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
        // The clip has only track 0, which every read uses, so selecting it needs nothing.
        if (clip == null) {
            super.selectTrack(index);
        }
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (clip == null) {
            return super.readSampleData(buffer, offset);
        }
        // Returns -1 once past the last sample, the framework's end-of-stream value.
        if (sample == clip.sizes.length) {
            return -1;
        }
        // as on a phone, the buffer's position and limit then frame the sample
        buffer.limit(offset + clip.sizes[sample]);
        // The limit is set first, because position(offset) would throw past the old limit; a
        // buffer smaller than offset plus the sample throws at limit.
        buffer.position(offset);
        buffer.put(clip.data, clip.offsets[sample], clip.sizes[sample]);
        // put moved the position past the sample; resetting it lets the caller read the sample
        // from its start.
        buffer.position(offset);
        return clip.sizes[sample];
    }

    @Implementation
    @Override
    protected boolean advance() {
        if (clip == null) {
            return super.advance();
        }
        // Clamped at the count, so advancing past the end keeps returning false and getSampleTime
        // keeps returning -1.
        sample = Math.min(sample + 1, clip.sizes.length);
        return sample < clip.sizes.length;
    }

    @Implementation
    protected long getSampleTime() {
        return clip == null || sample == clip.sizes.length ? -1 : clip.timesUs[sample];
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // Times rise with the index, so the loop stops at the first sample after timeUs, keeping
        // the last sync index seen. A time before the first sample leaves sample at 0. Example:
        // with sync samples 0 and 4, seeking to sample 6's time lands on 4. The mode is not read.
        sample = 0;
        for (int i = 0; clip != null && i < clip.sizes.length && clip.timesUs[i] <= timeUs; i++) {
            sample = clip.sync[i] ? i : sample;
        }
    }

    /**
     * The first track of a QuickTime/MP4 file: its format (mime, size, duration and the turn of
     * tkhd's matrix) and its samples, stored one after another from the first chunk (as the sample
     * clip and the host's muxer store them).
     */
    static final class Clip {
        final MediaFormat format;
        /** Clockwise degrees the track is turned, from tkhd's matrix. */
        final int rotation;
        /** The file; then, for each sample, where it is in the file, its size, time and sync flag. */
        final byte[] data;
        final int[] offsets;
        final int[] sizes;
        final long[] timesUs;
        final boolean[] sync;
        /** The largest sample's size. */
        int largest;

        Clip(String path) throws IOException {
            data = Files.readAllBytes(Paths.get(path));
            ByteBuffer b = ByteBuffer.wrap(data);
            String stbl = "moov/trak/mdia/minf/stbl/";
            int tkhd = need(b, "moov/trak/tkhd");
            int mdhd = need(b, "moov/trak/mdia/mdhd");
            int stsd = need(b, stbl + "stsd");
            int stts = need(b, stbl + "stts");
            int stsz = need(b, stbl + "stsz");
            int stco = need(b, stbl + "stco");
            int stss = find(b, stbl + "stss");
            // In a version-0 mdhd the time scale is 20 bytes in and the duration 24; both are read
            // as unsigned.
            long timeScale = b.getInt(mdhd + 20) & 0xffffffffL;

            // stsz holds the common size at 12, the count at 16 and the per-sample sizes from 20;
            // stco's first chunk offset is at 16. Each sample starts where the one before it
            // ended, so all samples must lie in that one chunk.
            int count = b.getInt(stsz + 16);
            offsets = new int[count];
            sizes = new int[count];
            timesUs = new long[count];
            sync = new boolean[count];
            for (int i = 0, at = b.getInt(stco + 16); i < count; at += sizes[i++]) {
                // one size for all (the sample clip) or one each (the host's muxer)
                sizes[i] = b.getInt(stsz + 12) != 0 ? b.getInt(stsz + 12) : b.getInt(stsz + 20 + 4 * i);
                offsets[i] = at;
                largest = Math.max(largest, sizes[i]);
                // With no stss every sample is a sync sample; otherwise all start false and the
                // stss loop below marks them.
                sync[i] = stss < 0;
            }
            // stts runs of (sample count, sample duration)
            long ticks = 0;
            for (int entry = 0, i = 0; entry < b.getInt(stts + 12); entry++) {
                for (int n = 0; n < b.getInt(stts + 16 + 8 * entry); n++, i++) {
                    // Computed from the running tick total, so rounding never builds up: with time
                    // scale 90000 and durations of 3003, the times are 0, 33366, 66733.
                    timesUs[i] = ticks * 1000000 / timeScale;
                    ticks += b.getInt(stts + 20 + 8 * entry);
                }
            }
            for (int entry = 0; stss >= 0 && entry < b.getInt(stss + 12); entry++) {
                // stss lists 1-based sample numbers.
                sync[b.getInt(stss + 16 + 4 * entry) - 1] = true;
            }

            // the first sample entry (at 16): its type, then its width and height 32 bytes in
            String type = new String(data, stsd + 20, 4, StandardCharsets.US_ASCII);
            String mime = "avc1".equals(type) ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + type;
            format = MediaFormat.createVideoFormat(mime,
                    b.getShort(stsd + 48) & 0xffff, b.getShort(stsd + 50) & 0xffff);
            // Track duration in ticks, converted to microseconds; PlayerHost turns it into the
            // retriever's duration.
            format.setLong(MediaFormat.KEY_DURATION, (b.getInt(mdhd + 24) & 0xffffffffL) * 1000000L / timeScale);
            // the matrix's first column is (cos, sin) of the turn, in 16.16
            double turn = Math.atan2(b.getInt(tkhd + 52), b.getInt(tkhd + 48));
            // A turn of 90 degrees has (0, 0x10000), and atan2 gives 90. (0, -0x10000) gives -90,
            // which adding 360 before the modulo makes 270, so rotation stays in 0..359.
            rotation = (int) (Math.round(Math.toDegrees(turn)) + 360) % 360;
            if (rotation != 0) {
                // Left unset for a track that is not turned.
                format.setInteger(MediaFormat.KEY_ROTATION, rotation);
            }
        }
    }

    /** {@link #find}, for an atom that the clip must have. */
    private static int need(ByteBuffer b, String path) throws IOException {
        int at = find(b, path);
        if (at < 0) {
            throw new IOException("no " + path);
        }
        return at;
    }

    /** Offset of the atom at {@code path} (types separated by '/'), from the file's top level, or -1. */
    private static int find(ByteBuffer b, String path) {
        int start = 0;
        int end = b.limit();
        int found = -1;
        for (String type : path.split("/")) {
            found = -1;
            // Steps from atom to atom by each one's size, within the parent's bytes.
            for (int at = start; at + 8 <= end; at += b.getInt(at)) {
                if (type.equals(new String(new byte[]{b.get(at + 4), b.get(at + 5), b.get(at + 6), b.get(at + 7)}))) {
                    found = at;
                    break;
                }
                // A size below 8 would not move past the header, so the scan stops here instead of
                // looping.
                if (b.getInt(at) < 8) {
                    break;
                }
            }
            if (found < 0) {
                return -1;
            }
            // The next type is looked for in this atom's body, after its 8-byte header, up to its
            // end. Only the first atom of each type is followed, so only the first trak is read.
            start = found + 8;
            end = found + b.getInt(found);
        }
        return found;
    }
}
