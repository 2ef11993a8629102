/*
 * Puts the three sample files into both the phone's folder and the listed folder before each test
 * and deletes them after. It then checks the code that reads them: WWVideoUtils' listing of rel
 * sets and videos, the swing analysis into GolfResult, BvhDecoder's frames by time and
 * SwingDataSetFile's row parsing. Files a test adds go through write, so removeFiles deletes them
 * too.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.bvh.BvhDecoder;
import jp.co.dradania.exilimanalyzerforgolf.bvh.MotionData;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The default sample set as the start copies it to the phone's folder: listing, analysis through
 * the analysis library, and the 3D box's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingSensorDataTest {

    private static final String STORAGE = "/storage/emulated/0";
    /** The phone's folder, which the rel file names. */
    private static final File PHONE_DIR = new File(STORAGE + WWVideoUtils.MOVIE_DIR);
    /**
     * A rel, a swg and a bvh file of one swing, copied from the app's assets; listed and
     * sampleInfo find them by these names.
     */
    private static final String[] SAMPLE = {
            "rel20171023123612.xml", "swg20171023123612.xml", "mtn20171023123612.bvh"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<File> written = new ArrayList<>();
    /** The folder that the app lists: read once a run, so the phone's folder unless another test came first. */
    private File dir;

    @Before
    public void copySample() {
        // Points Robolectric's external storage at STORAGE before dir is built from
        // WWVideoUtils.DCIM_FILES.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE));
        dir = new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR);
        // The rel file names its other files by PHONE_DIR paths while the listing scans dir, so
        // the sample goes into both; where the two are one folder, it is just written twice.
        for (File folder : new File[] {PHONE_DIR, dir}) {
            folder.mkdirs();
            for (String name : SAMPLE) {
                WWUitls.copyAssetFileToSdCard(context, name, write(folder, name).getPath());
            }
        }
    }

    @After
    public void removeFiles() {
        // Only files are removed and the folders stay; a path recorded twice just fails its second
        // delete.
        for (File f : written) f.delete();
    }

    /**
     * Creates nothing: it records the path for removeFiles and returns it, and the caller writes
     * the file.
     */
    private File write(File folder, String name) {
        File f = new File(folder, name);
        written.add(f);
        return f;
    }

    /** The set that the app lists for a rel file, or null. */
    private static RelSetData listed(File rel) {
        // Matches on the whole path string, so rel must be built from dir, the folder the listing
        // scans.
        for (RelSetData set : WWVideoUtils.getRelSetDataFileList()) {
            if (rel.getPath().equals(set.relFilePath)) return set;
        }
        return null;
    }

    private WWVideoInfo sampleInfo() {
        // The video whose video_id is the bvh file name is the sample; if it is missing, the test
        // fails here rather than on a null later.
        for (WWVideoInfo info : WWVideoUtils.getVideoList(context, null)) {
            if ("mtn20171023123612.bvh".equals(info.video_id)) return info;
        }
        throw new AssertionError("sample set not listed");
    }

    @Test
    public void findsTheSampleSet() {
        RelSetData set = listed(new File(dir, SAMPLE[0]));

        assertNotNull(set);
        // The set found through dir points at the bvh in PHONE_DIR, the folder the rel file names.
        assertEquals(new File(PHONE_DIR, SAMPLE[2]).getPath(), set.bvhFilePath);
        assertEquals("mtn20171023123612.bvh", set.swingSetData.bvhFileName);
        assertEquals(950000, set.swingSetData.topTimeUs);
    }

    @Test
    public void skipsAMalformedRelFile() throws Exception {
        // Recorded before it is written so that removeFiles deletes it; its closing tag lacks a
        // '>' and swgFilePath is never closed, so it cannot be read as XML.
        File broken = write(dir, "rel20171024000000.xml");
        Files.write(broken.toPath(),
                "<relationData><swgFilePath>x</relationData".getBytes(StandardCharsets.UTF_8));

        assertNull(listed(broken));
        assertNotNull(listed(new File(dir, SAMPLE[0])));
    }

    @Test
    public void keepsARelValueThatComesInPieces() throws Exception {
        String xml = new String(Files.readAllBytes(new File(dir, SAMPLE[0]).toPath()), StandardCharsets.UTF_8);
        File rel = write(dir, "rel20171024000001.xml");
        // The &amp; entity splits the text, which an XML reader can hand over in several parts;
        // the tag must come back joined and unescaped.
        Files.write(rel.toPath(), xml.replace("<Tag>non</Tag>", "<Tag>range &amp; course</Tag>")
                .getBytes(StandardCharsets.UTF_8));

        assertEquals("range & course", listed(rel).tag);
    }

    @Test
    public void analysesTheSwingFromItsBvh() {
        WWVideoInfo info = sampleInfo();
        GolfResult r = WWVideoUtils.initBvhFileByGolfResult(context, info);

        // phase times from the swg file (address 0.1 s, top 0.95 s, follow 1.8 s), front where
        // the hips are back at their address angle (1.2 s)
        assertEquals(850, r.swingTimeAddressTop, 1e-9);
        assertEquals(250, r.swingTimeTopFront, 1e-9);
        assertEquals(600, r.swingTimeFrontFinish, 1e-9);
        assertEquals(50, r.swingRhythmAddressTop, 1e-9);
        // angles of the root at those frames
        assertEquals(30, r.angleAddressForwardTilt, 1e-9);
        assertEquals(5, r.angleAddressRotation, 1e-9);
        assertEquals(-75, r.angleTopRotation, 1e-9);
        assertEquals(10, r.angleTopHorizontal, 1e-9);
        assertEquals(70, r.angleFinishRotation, 1e-9);
        // The width is finish minus top rotation: 70 - (-75) = 145.
        assertEquals(145, r.angleChangeRotationWidth, 1e-9);
        // the hips move 6 to the side from address to top: level 2
        assertEquals(6, r.movementLeftRightAddressTop, 1e-9);
        assertEquals(2, r.lrAddressTopLev);
        assertTrue(r.rotationSpeed > 300 && r.rotationSpeed < 800);
        assertEquals(350, r.rotationSpeedData.length);
        assertTrue(r.scoreTotal > 0);
    }

    @Test
    public void givesTheBoxItsFrameAtATime() {
        BvhDecoder decoder = new BvhDecoder();
        assertEquals(0, decoder.openFile(sampleInfo().bvhPath));

        // 950000 us is the top; the root frame there holds the top rotation, -75, and the side
        // shift, 6, that the analysis reported.
        MotionData top = decoder.getBvhFrame(950000).getRootMotion();
        assertEquals(-75, top.getRotationY(), 1e-9);
        assertEquals(6, top.getPositionX(), 1e-9);
        // 99999 us, just before the 0.1 s address, already gives the address rotation, 5.
        assertEquals(5, decoder.getBvhFrame(99999).getRootMotion().getRotationY(), 1e-9);
        // 370 * 5000 us, which is 1,850,000 us, is past the last frame the decoder gives, so null
        // comes back.
        assertNull(decoder.getBvhFrame(370 * 5000));
    }

    @Test
    public void boxReadsABvhWithCrLfLinesAndRefusesABadNumber() throws Exception {
        String bvh = new String(Files.readAllBytes(new File(PHONE_DIR, SAMPLE[2]).toPath()), StandardCharsets.UTF_8);
        File file = write(dir, "crlf.bvh");
        // Every line of the sample is rewritten to end in CR LF; the top frame must still read as
        // before.
        Files.write(file.toPath(), bvh.replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
        BvhDecoder decoder = new BvhDecoder();
        assertEquals(0, decoder.openFile(file.getPath()));
        assertEquals(-75, decoder.getBvhFrame(950000).getRootMotion().getRotationY(), 1e-9);

        // A letter O in place of the last zero leaves the frame count unreadable, and a fresh
        // decoder's openFile then returns -2 instead of 0.
        Files.write(file.toPath(), bvh.replace("Frames: 370", "Frames: 37O").getBytes(StandardCharsets.UTF_8));
        assertEquals(-2, new BvhDecoder().openFile(file.getPath()));
    }

    @Test
    public void swingSetFileReadsPastABlankLineAndRefusesABadTime() throws Exception {
        File file = write(dir, "swingset.csv");
        // Rows are name,value pairs; the empty second row must not stop the reading before bvh and
        // bvhOffset.
        Files.write(file.toPath(), "video,a.mp4\n\nbvh,a.bvh\nbvhOffset,5000\n".getBytes(StandardCharsets.UTF_8));
        SwingDataSetFile set = new SwingDataSetFile("", "video", "bvh");
        assertEquals(0, set.readFile(file.getPath()));
        assertEquals("a.bvh", set.getBvhFileName());
        assertEquals(5000, set.getBvhOffsetTimeUs());

        // The same SwingDataSetFile reads again; a time that is not a number makes readFile return
        // -1.
        Files.write(file.toPath(), "video,a.mp4\nvideoOffset,none\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(-1, set.readFile(file.getPath()));
    }
}
