/*
 * Round-trips a video row through the database helper: insert, read by id, update the edit fields,
 * count the rows and look up an unknown id. tearDown drops the singleton, so each test starts from
 * a fresh database.
 */
package jp.co.dradania.exilimanalyzerforgolf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @After
    public void tearDown() {
        DBHelper.mDBHelper = null;
    }

    @Test
    public void videoRowIsStoredAndReadBackWithItsLines() {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper db = DBHelper.getInstance(context);
        WWVideoInfo video = new WWVideoInfo();
        video.video_id = "20240101120000";
        // The space in the path checks that it is stored and read back unchanged.
        video.video_path = "/sdcard/golf/my swing.mp4";
        video.video_name = "my swing.mp4";
        video.video_date = "2024-01-01 12:00:00";
        video.graphId = "graph-1";
        video.splitTimeUs3 = 1500000L;
        db.insertVideoInfos(Collections.singletonList(video));

        WWVideoInfo read = db.getVideoById("20240101120000");
        assertEquals("/sdcard/golf/my swing.mp4", read.video_path);
        assertEquals("graph-1", read.graphId);
        assertEquals(1500000L, read.splitTimeUs3);

        // Passing true replaces graphId and sets isEdit to 1.
        db.updateVideoEdit("20240101120000", "graph-2", true);
        read = db.getVideoById("20240101120000");
        assertEquals("graph-2", read.graphId);
        assertEquals(1, read.isEdit);
        // The update changes the existing row and adds no second one.
        assertEquals(1, db.getVideos().size());

        // An id with no row reads back as null.
        assertNull(db.getVideoById("unknown"));
    }
}
