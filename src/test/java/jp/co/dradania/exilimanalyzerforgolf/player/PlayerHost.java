/*
 * Lets PlayerFragments run under Robolectric. installClip reads a clip with
 * HostMediaExtractor.Clip and registers its turn, duration and size with the
 * MediaMetadataRetriever shadow. driveGl runs every renderer on an activity's screen and records
 * the activity in ACTIVITIES, which the argument-free settle reads. settle finds the players'
 * main-thread handlers by reflection and waits for their updates. Tests call installClip before a
 * player opens the file, driveGl once the fragments are committed, and settle before reading what
 * the players reported.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of playing a clip under Robolectric, for tests: stands in for the phone's media
 * framework and GL thread.
 * <ul>
 * <li>{@link HostMediaExtractor} reads each clip's samples and their times from the file, and
 * {@link #installClip()} feeds the MediaMetadataRetriever shadow the sample clip's size, turn and
 * duration. That shadow resets after each test, so call it in each test.</li>
 * <li>{@link #driveGl(Activity)} calls the renderer of every GLSurfaceView on screen as the GL
 * thread would (surface created, changed, one frame drawn), which Robolectric never does.</li>
 * </ul>
 */
public final class PlayerHost {
    /** The sample clip: 48 frames at 30000/1001 fps shot at 240 fps, 64x48, with a QVMI atom. */
    public static final String CLIP = "/sample_clip.mp4";

    /** The activities given to driveGl, whose players settle() waits for. */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();

    private PlayerHost() {
    }

    /** The sample clip's path on disk. */
    public static String clipPath() {
        try {
            // The clip is a classpath resource; File(URI) accepts only a file: URI, so the clip
            // must sit on disk rather than in a jar.
            return new File(PlayerHost.class.getResource(CLIP).toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Feeds the shadows the sample clip's video track; returns the clip's path. */
    public static String installClip() {
        String path = clipPath();
        installClip(path);
        return path;
    }

    /**
     * Feeds the MediaMetadataRetriever shadow the video track of the QuickTime/MP4 file at
     * {@code path}, as a phone's framework would read the file (the extractor reads it itself).
     */
    public static void installClip(String path) {
        try {
            HostMediaExtractor.Clip clip = new HostMediaExtractor.Clip(path);
            long durationUs = clip.format.getLong(MediaFormat.KEY_DURATION);
            int width = clip.format.getInteger(MediaFormat.KEY_WIDTH);
            int height = clip.format.getInteger(MediaFormat.KEY_HEIGHT);
            // Values are keyed by path, so a player must open the very same path string to see
            // them.
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(clip.rotation));
            // The retriever's duration is in milliseconds: 1601600 µs becomes "1601".
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs, as the GL thread would, the renderers of all GLSurfaceViews in the activity. */
    public static void driveGl(Activity activity) {
        synchronized (ACTIVITIES) {
            // Held weakly, so an activity from a finished test can be collected; the list is only
            // touched while synchronized on it.
            ACTIVITIES.add(new WeakReference<>(activity));
        }
        driveGl(activity.getWindow().getDecorView());
    }

    /** Runs, as the GL thread would, the renderers of all GLSurfaceViews under {@code view}. */
    public static void driveGl(View view) {
        if (view instanceof GLSurfaceView) {
            // Taken from GLSurfaceView's private field and called once here; a view with no
            // renderer set is skipped.
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            if (renderer != null) {
                // Passes null GL10 and EGLConfig, so renderers must not use those arguments.
                renderer.onSurfaceCreated(null, null);
                // An unlaid-out view reports 0 by 0, so at least 1 by 1 is passed.
                renderer.onSurfaceChanged(null, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                renderer.onDrawFrame(null);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                driveGl(group.getChildAt(i));
            }
        }
    }

    /** {@link #settle(Activity)} for every activity given to {@link #driveGl(Activity)}. */
    public static void settle() {
        List<Activity> activities = new ArrayList<>();
        synchronized (ACTIVITIES) {
            for (WeakReference<Activity> ref : ACTIVITIES) {
                Activity activity = ref.get();
                // Collected or destroyed activities are dropped.
                if (activity != null && !activity.isDestroyed()) {
                    activities.add(activity);
                }
            }
        }
        // Copied out first, so the waiting below does not hold the lock.
        settle(activities.toArray(new Activity[0]));
    }

    /**
     * Waits until every running player of the activities has shown the present clock: runs what is
     * posted to the main thread, then, twice, waits for each player's timer thread (every 16 ms
     * from onResume to onPause, once it has a clock) to post its next update and runs it. The first
     * post may come from a tick that read the clock before it last changed, the second cannot.
     * It also gives other background threads a timer period (20 ms) at least.
     */
    public static void settle(Activity... activities) {
        List<Handler> handlers = new ArrayList<>();
        for (Activity activity : activities) {
            // Only a FragmentActivity's support fragments are searched.
            if (!(activity instanceof FragmentActivity)) {
                continue;
            }
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                try {
                    // A fragment lacking these fields makes getField throw and is skipped.
                    Handler handler = ReflectionHelpers.getField(fragment, "mUiThreadHandler");
                    // Only resumed players with a time manager have a running timer, so only they
                    // are waited on; waiting on any other would last until the deadline.
                    if (handler != null && fragment.isResumed()
                            && ReflectionHelpers.getField(fragment, "mTimeManager") != null) {
                        handlers.add(handler);
                    }
                } catch (RuntimeException notAPlayer) {
                    // not a player fragment
                }
            }
        }
        sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        for (int round = 0; round < 2; round++) {
            // One 10-second deadline per round, shared by all handlers, so a timer that never
            // posts delays settle instead of blocking it.
            long deadline = System.currentTimeMillis() + 10000;
            for (Handler handler : handlers) {
                // hasMessagesOrCallbacks is not public, so it is called by reflection and polled
                // every 2 ms.
                while (!(Boolean) ReflectionHelpers.callInstanceMethod(handler, "hasMessagesOrCallbacks")
                        && System.currentTimeMillis() < deadline) {
                    sleep(2);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
