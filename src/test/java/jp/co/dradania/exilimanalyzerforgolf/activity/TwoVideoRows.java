/*
 * Builds the data the two-video screens read: video rows backed by a copy of the sample clip in
 * the app's movie folder, and pair rows that link two video ids. Every copied file goes into a
 * static list. finish deletes those files, closes screens opened through TwoVideoScreens, drops
 * the DBHelper singleton and clears the shared two-video playing status. prepare, or the rule that
 * calls it, must run first so the folder exists before any copy.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/** Rows of the videos table and of the pairs table, as the app's scan and chooser write them. */
final class TwoVideoRows {

    /**
     * Supplies the last digit of each row's time, so ten videos in a row get distinct times; the
     * eleventh repeats the first digit.
     */
    private static int count;
    /**
     * Static and shared by all tests until finish empties it.
     */
    private static final List<File> files = new ArrayList<>();

    private TwoVideoRows() {
    }

    /** The app's folder lies on the host's storage path (WWVideoUtils reads it once per run). */
    static void prepare() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        // Creates the folder so the copies in video have somewhere to land.
        new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR).mkdirs();
    }

    /** prepare() before each test, finish() after it. */
    static ExternalResource rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                prepare();
            }

            @Override
            protected void after() {
                finish();
            }
        };
    }

    /** Removes the clips a test put in the folder and lets the next test start afresh. */
    static void finish() {
        // Closes the screens first, so their players stop before the files they play are deleted.
        TwoVideoScreens.closeAll();
        for (File file : files) {
            file.delete();
        }
        files.clear();
        DBHelper.mDBHelper = null;
        // Resets the shared playing status, which would otherwise carry from one test into the
        // next.
        DefaultValues.clearTwoVideoPlayingStatus();
    }

    static String path(String videoId) {
        // The clip's file is the id plus ".mov" in the movie folder; pairIntent builds the same
        // path, so the playlist and the rows agree.
        return new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR, videoId + ".mov").getPath();
    }

    /**
     * A video row with the sample clip (0.2 s of swing) in the app's folder; a tracker video
     * carries its five swing points.
     */
    static WWVideoInfo video(String videoId, boolean tracker) {
        // The five points are in microseconds, 40000 apart from 20000 to 180000, all inside the
        // totalTimeUs of 200200.
        return video(videoId, tracker ? new long[]{20000, 60000, 100000, 140000, 180000} : null);
    }

    static WWVideoInfo video(String videoId, long[] points) {
        WWVideoInfo video = new WWVideoInfo();
        video.video_id = videoId;
        video.video_path = path(videoId);
        try {
            // REPLACE_EXISTING lets a test store the same id twice without the copy failing.
            Files.copy(Paths.get(PlayerHost.clipPath()), Paths.get(video.video_path), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A failed copy fails the test at once.
            throw new AssertionError(e);
        }
        // Recorded right after the copy, so finish deletes the file even if a later step throws.
        files.add(new File(video.video_path));
        PlayerHost.installClip(video.video_path);
        video.video_name = videoId + ".mov";
        video.video_date = "2024-01-01 10:00:0" + (count++ % 10);
        video.video_width = 64;
        video.video_height = 48;
        // Matches the duration of the sample clip the file was copied from.
        video.totalTimeUs = 200200;
        if (points != null) {
            // isSpilited 1 marks the row as carrying the five split times.
            video.isSpilited = 1;
            video.splitTimeUs1 = points[0];
            video.splitTimeUs2 = points[1];
            video.splitTimeUs3 = points[2];
            video.splitTimeUs4 = points[3];
            video.splitTimeUs5 = points[4];
        }
        return store(video);
    }

    static WWVideoInfo store(WWVideoInfo video) {
        // insertVideoInfos takes a list, so the single row is wrapped.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertVideoInfos(Collections.singletonList(video));
        return video;
    }

    static String pair(String videoId1, String videoId2) {
        TwoVideoInfo pair = new TwoVideoInfo();
        pair.videoID1 = videoId1;
        pair.videoID2 = videoId2;
        pair.addDate = "2024-01-02";
        // Returns the pair id from insertTwoVideosInfo, which pairIntent sends as "two_video_id".
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertTwoVideosInfo(pair);
    }

    /** The grid cell showing a video, found through the adapter's display order. */
    @SuppressWarnings("unchecked")
    static View cellOf(RecyclerView grid, String videoId) {
        try {
            // Reads the adapter's private orderByList by reflection; its indexes are the adapter
            // positions, so a match gives the cell's position.
            Field field = grid.getAdapter().getClass().getDeclaredField("orderByList");
            field.setAccessible(true);
            List<WWVideoInfo> shown = (List<WWVideoInfo>) field.get(grid.getAdapter());
            for (int i = 0; i < shown.size(); i++) {
                if (videoId.equals(shown.get(i).video_id)) {
                    // Only positions the grid has laid out have a view holder here.
                    return grid.findViewHolderForAdapterPosition(i).itemView;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached only when no shown row has this id.
        throw new AssertionError("no cell for " + videoId);
    }
}
