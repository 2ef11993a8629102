/*
 * Test fixture that copies the sample clip into the app's movie folder under a fixed
 * external-storage root and stores its WWVideoInfo row. With split set, it also adds a tracker bvh
 * file and five split times. A test builds one OneVideo, then opens one-video screens either
 * directly with the extras the grid passes or by tapping the clip's cell in MainActivity's grid.
 * Every opened controller is recorded in screens so that cleanUp, called last, can tear them down,
 * wait out any export thread, delete the files and reset the DBHelper singleton.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;
import jp.co.dradania.exilimanalyzerforgolf.video.EditVideoAndOutputWithGL;

/**
 * A clip in the app folder with its row in the database, and the one-video screens opened on it
 * the way the grid and the player screen open them.
 */
final class OneVideo {
    /**
     * Row key of the clip; intent() passes it as "video_id".
     */
    static final String ID = "onevideo20240101120000";
    static final String NAME = "onevideo.mp4";
    /** The sample clip's length as the player reads it. */
    static final long DURATION_US = 200200;
    /**
     * Split times in microseconds, increasing and all below DURATION_US; they are stored only when
     * the fixture is built with split.
     */
    static final long[] POINTS = {30000, 60000, 100000, 140000, 170000};

    final Context context = RuntimeEnvironment.getApplication();
    final File dir;
    final File clip;
    /** The tracker's motion file that comes with a split clip. */
    final File bvh;
    /** The new clip that a trim or a save of the clip writes next to it. */
    final File made;
    /**
     * Every controller this fixture opened, in opening order, for cleanUp.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    OneVideo(boolean split) throws Exception {
        // Set before any path is built, so the folder and files below resolve under the same fixed
        // root in every test.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        dir = new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR);
        dir.mkdirs();
        clip = new File(dir, NAME);
        bvh = new File(dir, "onevideo.bvh");
        made = new File(dir, "onevideo 1.mp4");
        // REPLACE_EXISTING keeps a leftover copy from an earlier test from throwing
        // FileAlreadyExistsException.
        Files.copy(Paths.get(PlayerHost.clipPath()), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PlayerHost.installClip(clip.getPath());

        WWVideoInfo video = new WWVideoInfo();
        video.video_id = ID;
        video.video_path = clip.getPath();
        video.video_name = NAME;
        video.video_date = "2024-01-01 12:00:00";
        video.video_fps = "240fps";
        video.scene_image = 60;
        video.video_width = 64;
        video.video_height = 48;
        video.video_druation = 1601600; // the file's own length, as the folder scan stores it
        video.totalTimeUs = DURATION_US;
        if (split) {
            // The split form copies the bvh asset next to the clip and records it with isSpilited
            // and the five POINTS. Without split, the row has no bvh path and no split times.
            WWUitls.copyAssetFileToSdCard(context, "mtn20171023123612.bvh", bvh.getPath());
            video.bvhPath = bvh.getPath();
            video.isSpilited = 1;
            video.splitTimeUs1 = POINTS[0];
            video.splitTimeUs2 = POINTS[1];
            video.splitTimeUs3 = POINTS[2];
            video.splitTimeUs4 = POINTS[3];
            video.splitTimeUs5 = POINTS[4];
        }
        db().insertVideoInfos(Collections.singletonList(video));
    }

    /**
     * cleanUp clears DBHelper.mDBHelper, so the first call in the next test builds a fresh
     * instance.
     */
    DBHelper db() {
        return DBHelper.getInstance(context);
    }

    WWVideoInfo row() {
        // Reads the row again from the database, so it reflects whatever a screen has changed.
        return db().getVideoById(ID);
    }

    /** The row of the clip in the folder at {@code path}, or null. */
    WWVideoInfo row(File path) {
        // Linear scan for an exact video_path match; returns the first match, or null when no
        // stored row has that path.
        for (WWVideoInfo stored : db().getAllVideos()) {
            if (path.getPath().equals(stored.video_path)) {
                return stored;
            }
        }
        return null;
    }

    /** The extras the grid gives the player screen, and the player gives the screens it opens. */
    Intent intent(Class<? extends Activity> screen) {
        // The playlist holds only the clip path, so the opened screen has this one clip.
        ArrayList<String> playList = new ArrayList<>();
        playList.add(clip.getPath());
        return new Intent(context, screen).putStringArrayListExtra("key_playlist", playList)
                .putExtra("video_id", ID);
    }

    /**
     * Opens the main screen, lets its grid scan the folder and taps the cell of the clip at
     * {@code path}; returns the intent that the tap starts, or null when the grid does not list it.
     */
    Intent openFromGrid(File path) throws InterruptedException {
        // Permission is granted before the grid scans the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        screens.add(main);
        MainActivityTest.settle();
        RecyclerView grid = main.get().findViewById(R.id.gridView);
        // Reads the adapter's own "orderByList" field, so index i is the adapter position of that
        // cell.
        List<WWVideoInfo> cells = ReflectionHelpers.getField(grid.getAdapter(), "orderByList");
        for (int i = 0; i < cells.size(); i++) {
            if (path.getPath().equals(cells.get(i).video_path)) {
                // Scrolling and idling lay out the cell, so findViewHolderForAdapterPosition finds
                // a holder to click instead of null.
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                return shadowOf(main.get()).getNextStartedActivity();
            }
        }
        return null;
    }

    <T extends FragmentActivity> T open(Intent intent, Class<T> screen) {
        // The controller is recorded before waiting, so cleanUp also tears down a screen whose
        // clip never finished loading.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        screens.add(controller);
        T activity = controller.get();
        PlayerHost.driveGl(activity);
        // the screen opens the clip on its own thread, then hands the player its time manager
        Object player = activity.getSupportFragmentManager().findFragmentByTag("player0");
        // Polls the "player0" fragment's mTimeManager field for at most 60 s. After the deadline
        // the method carries on even when the field is still null.
        long deadline = System.currentTimeMillis() + 60000;
        while (ReflectionHelpers.getField(player, "mTimeManager") == null && System.currentTimeMillis() < deadline) {
            PlayerHost.settle();
        }
        // the lines and the fitted sizes come 500 and 800 ms after creation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlayerHost.settle(activity);
        return activity;
    }

    <T extends FragmentActivity> T open(Class<T> screen) {
        return open(intent(screen), screen);
    }

    /** Lets background threads (the export) run, for at most 60 s, while the condition holds. */
    static void waitWhile(BooleanSupplier condition) {
        // Returns as soon as the condition turns false or 60 s have passed; a timeout is not
        // reported.
        long deadline = System.currentTimeMillis() + 60000;
        while (condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            PlayerHost.settle();
        }
    }

    /** Lets the export run, for at most 60 s, until it has ended. */
    static void waitForExport() {
        // Waits on each live EditVideoAndOutputWithGL thread in turn. With none running, it
        // returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof EditVideoAndOutputWithGL) {
                waitWhile(thread::isAlive);
            }
        }
    }

    static SimplePlayerFragment player(FragmentActivity activity) {
        // Returns null when no fragment is tagged "player0".
        return (SimplePlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("player0");
    }

    void cleanUp() {
        for (ActivityController<?> screen : screens) {
            // Each screen goes through pause, stop and destroy in lifecycle order before any of
            // its files are removed.
            screen.pause().stop().destroy();
        }
        // an export still running would write the next test's temp file
        waitForExport();
        clip.delete();
        bvh.delete();
        made.delete();
        // Also removes the shared temp video file, so no screen's output carries over into the
        // next test.
        new File(WWVideoUtils.getTempVideoFilePath()).delete();
        // Clearing the singleton makes the next test's DBHelper.getInstance build a new instance.
        DBHelper.mDBHelper = null;
    }
}
