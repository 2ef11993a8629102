package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/** Rows of the videos table and of the pairs table, as the app's scan and chooser write them. */
final class TwoVideoRows {

    private static int count;

    private TwoVideoRows() {
    }

    /** The app's folder lies on the host's storage path (WWVideoUtils reads it once per run). */
    static void prepare() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR).mkdirs();
    }

    static String path(String videoId) {
        return new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR, videoId + ".mov").getPath();
    }

    /** A video row; a tracker video carries its five swing points (0.2 s to 1.0 s). */
    static WWVideoInfo video(String videoId, boolean tracker) {
        WWVideoInfo video = new WWVideoInfo();
        video.video_id = videoId;
        video.video_path = path(videoId);
        video.video_name = videoId + ".mov";
        video.video_date = "2024-01-01 10:00:0" + (count++ % 10);
        video.video_width = 64;
        video.video_height = 48;
        if (tracker) {
            video.isSpilited = 1;
            video.splitTimeUs1 = 200000;
            video.splitTimeUs2 = 400000;
            video.splitTimeUs3 = 600000;
            video.splitTimeUs4 = 800000;
            video.splitTimeUs5 = 1000000;
        }
        return store(video);
    }

    static WWVideoInfo store(WWVideoInfo video) {
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertVideoInfos(Collections.singletonList(video));
        return video;
    }

    static String pair(String videoId1, String videoId2) {
        TwoVideoInfo pair = new TwoVideoInfo();
        pair.videoID1 = videoId1;
        pair.videoID2 = videoId2;
        pair.addDate = "2024-01-02";
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertTwoVideosInfo(pair);
    }

    /** The grid cell showing a video, found through the adapter's display order. */
    @SuppressWarnings("unchecked")
    static View cellOf(RecyclerView grid, String videoId) {
        try {
            Field field = grid.getAdapter().getClass().getDeclaredField("orderByList");
            field.setAccessible(true);
            List<WWVideoInfo> shown = (List<WWVideoInfo>) field.get(grid.getAdapter());
            for (int i = 0; i < shown.size(); i++) {
                if (videoId.equals(shown.get(i).video_id)) {
                    return grid.findViewHolderForAdapterPosition(i).itemView;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no cell for " + videoId);
    }
}
