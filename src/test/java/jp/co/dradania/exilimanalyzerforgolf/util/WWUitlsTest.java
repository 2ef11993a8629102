/*
 * Plain JUnit checks, without Robolectric, of WWUitls' static helpers for file checks, bvh file
 * names and labels.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class WWUitlsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileChecksTolerateNullAndEmptyPaths() throws Exception {
        assertFalse(WWUitls.isFileExist(null));
        assertFalse(WWUitls.isFileExist(""));
        // Deleting a null or empty path must return without throwing.
        WWUitls.deleteFileExist(null);
        WWUitls.deleteFileExist("");

        File file = folder.newFile("mtn20171023123612.bvh");
        assertTrue(WWUitls.isFileExist(file.getPath()));
        WWUitls.deleteFileExist(file.getPath());
        assertFalse(file.exists());
    }

    @Test
    public void bvhFileNameGivesItsTime() {
        assertEquals("20171023123612", WWUitls.getBvhTimeWithBvhFileName("mtn20171023123612.bvh"));
        // Only the file name counts: the digits in the x2017 folder are not taken.
        assertEquals("20171023123612", WWUitls.getBvhTimeWithBvhFileName("/storage/x2017/mtn20171023123612.bvh"));
        // A name without mtn and a time, or no name at all, gives an empty string rather than
        // null.
        assertEquals("", WWUitls.getBvhTimeWithBvhFileName("swing.bvh"));
        assertEquals("", WWUitls.getBvhTimeWithBvhFileName(null));
    }

    @Test
    public void cmtLabelIsTheClubAndTheTagUnlessTheTagIsNone() {
        assertEquals("1W·practice", WWUitls.splitCMTTag("1W", "practice"));
        // The tag non counts as no tag, the same as null, so the label is the club alone.
        assertEquals("7I", WWUitls.splitCMTTag("7I", "non"));
        assertEquals("7I", WWUitls.splitCMTTag("7I", null));
        assertEquals("practice", WWUitls.splitCMTTag(null, "practice"));
    }
}
