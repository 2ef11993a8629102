/*
 * Tests the screen that deletes single clips. Rows are stored through DBHelper before the activity
 * is built, cells are tapped by adapter position, and the delete button with its confirm dialog
 * runs the deletion off the main thread, so the test polls until the activity finishes. It then
 * checks which files and rows survive: a favourite stays even when chosen. The other tests cover
 * the tracker-only switch dropping a choice it hides, and that switch on an empty grid. Files live
 * in a per-test TemporaryFolder.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

@RunWith(RobolectricTestRunner.class)
public class DeleteOneVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final ExternalResource rows = TwoVideoRows.rule();

    /** A video with its tracker files, all on one day; the grid shows the day row first, then newest first. */
    private WWVideoInfo video(String id, String time, int favourite, int tracker) throws IOException {
        WWVideoInfo video = new WWVideoInfo();
        video.video_id = id;
        video.video_path = folder.newFile(id + ".mp4").getPath();
        video.relPath = folder.newFile("rel" + id + ".xml").getPath();
        video.swgPath = folder.newFile("swg" + id + ".xml").getPath();
        video.bvhPath = folder.newFile("mtn" + id + ".bvh").getPath();
        video.video_date = "2024-01-01 " + time;
        video.isFavorate = favourite;
        video.isSpilited = tracker;
        return video;
    }

    private static DeleteOneVideoActivity open(WWVideoInfo... videos) {
        // Rows go in before the activity is built, so its first load already sees them; a call
        // with no videos inserts an empty list.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertVideoInfos(Arrays.asList(videos));
        DeleteOneVideoActivity activity = Robolectric.buildActivity(DeleteOneVideoActivity.class).setup().visible().get();
        // Idles so the grid's posted load and layout finish before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(DeleteOneVideoActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a cell not laid out yet, so the looper
        // is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.gridview);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (WWVideoInfo video : DBHelper.getInstance(RuntimeEnvironment.getApplication()).getVideos()) {
            ids.add(video.video_id);
        }
        return ids;
    }

    @Test
    public void deletingRemovesTheChosenVideosFilesAndRowsButNoFavourite() throws Exception {
        WWVideoInfo chosen = video("a", "12:03:00", 0, 1);
        WWVideoInfo favourite = video("b", "12:02:00", 1, 1);
        WWVideoInfo kept = video("c", "12:01:00", 0, 0);
        DeleteOneVideoActivity activity = open(chosen, favourite, kept);

        // With the day row at position 0 and newest first, position 1 is a and position 2 is b.
        // Since b is a favourite, only a should go.
        tap(activity, 1);
        tap(activity, 2);
        activity.findViewById(R.id.addRelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okTextView).performClick();
        // Deletion finishes off the main thread. This waits up to 600 × 50 ms = 30 s for the
        // activity to finish, and the assert below fails if it never does.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        // All four of a's files go, not only the clip.
        for (String path : Arrays.asList(chosen.video_path, chosen.relPath, chosen.swgPath, chosen.bvhPath)) {
            assertFalse(path, new File(path).exists());
        }
        assertTrue(new File(favourite.video_path).exists());
        assertTrue(new File(kept.bvhPath).exists());
        // Only a's row is gone; b's row survives even though b was chosen.
        assertEquals(Arrays.asList("b", "c"), storedIds());
    }

    @Test
    public void switchingToTrackerOnlyDropsTheHiddenChoice() throws Exception {
        WWVideoInfo plainVideo = video("c", "12:01:00", 0, 0);
        DeleteOneVideoActivity activity = open(video("a", "12:03:00", 0, 1), plainVideo);

        // Position 2 is c, the video with isSpilited 0; a is at position 1.
        tap(activity, 2);
        // The tracker-only view hides c, and its choice goes with it.
        activity.findViewById(R.id.action_btn_split).performClick();
        activity.findViewById(R.id.addRelativeLayout).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing chosen, the delete button opens no dialog and stays dimmed at half alpha,
        // and c's file remains.
        assertNull(dialog);
        assertEquals(0.5f, activity.findViewById(R.id.addRelativeLayout).getAlpha(), 0f);
        assertTrue(new File(plainVideo.video_path).exists());
    }

    @Test
    public void switchingToTrackerOnlyWithNoVideosKeepsTheEmptyGrid() {
        DeleteOneVideoActivity activity = open();

        activity.findViewById(R.id.action_btn_split).performClick();

        // Switching on an empty grid still leaves zero items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gridview)).getAdapter().getItemCount());
    }
}
