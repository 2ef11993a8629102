/*
 * Drives the launch path from the splash: the permission prompt, a delayed hand-over, then the
 * guide and the terms on a first run, or straight to the main screen once the terms were accepted.
 * Stored preferences choose the branch: ranBefore marks a later launch, and the agreement flag
 * skips the terms. The first run also writes the sample tracker files into the movie folder.
 * tearDown deletes those files and drops the DBHelper singleton, so each test starts with an empty
 * folder and database.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/**
 * The start as a launcher runs it: splash, then the guide and the terms on the first run, then
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The files the first run places in the movie folder; tearDown deletes them by these names.
     */
    private static final String[] SAMPLE = {"rel20171023123612.xml", "swg20171023123612.xml", "mtn20171023123612.bvh"};

    private Application app;

    @Before
    public void setUp() {
        // Fixes external storage to one path, so WWVideoUtils.DCIM_FILES resolves beneath it.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Dropping the singleton gives the next test a fresh helper, not one bound to this test's
        // application.
        DBHelper.mDBHelper = null;
        for (String name : SAMPLE) {
            new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR, name).delete();
        }
    }

    /** A later launch of this version: past the first run, no data update due. */
    private void ranBefore() {
        // commit writes synchronously, so the values are stored before the splash reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SharedPreferencesUtil.APP_FIRST_FLAG, false).putInt("app_code", 10).commit();
    }

    /** Runs the splash until it hands over, and returns the screen that it starts. */
    private Intent launch(boolean grantedBefore) {
        // With the permission already granted the splash shows no prompt and goes on by itself.
        if (grantedBefore) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (!grantedBefore) {
            // The prompt is up; the user allows it.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Hands the grant back as the system would once the user answers the prompt.
            splash.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // One second of looper time lets the splash's delayed hand-over run; by then it must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // Null if the splash started nothing.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Taps a button that must close the screen, and returns the screen it started, or null if
     * none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughTheGuideAndTheTermsToTheMainScreen() throws Exception {
        // No preferences are stored yet, so this launch counts as the first run.
        Intent guide = launch(false);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The default tracker set is on storage for the first scan.
        for (String name : SAMPLE) {
            assertTrue(name, new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR, name).exists());
        }

        // Each screen is built from the intent the one before it started, as the system would
        // deliver it.
        Intent protocol = click(Robolectric.buildActivity(GuideActivity.class, guide).setup().get(), R.id.guide_next_button);
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());

        Intent main = click(Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get(), R.id.protocol_accept_button);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Accepting stores the agreement, which a later launch reads to skip the terms.
        assertTrue(SharedPreferencesUtil.checkUserAgentAgreed(app));

        // The main screen's scan lists the default set, marked as a favourite.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Waits for the main screen's scan to finish before the database is read.
        MainActivityTest.settle();
        // The default motion file is listed with isFavorate set to 1.
        assertEquals(1, DBHelper.getInstance(app).getVideoById("mtn20171023123612.bvh").isFavorate);
    }

    @Test
    public void onceAcceptedTheSplashGoesStraightToTheMainScreen() {
        ranBefore();
        // Stored agreement plus a later launch means neither the guide nor the terms appear.
        SharedPreferencesUtil.saveUserAgentAgreed(app, true);

        assertEquals(MainActivity.class.getName(), launch(true).getComponent().getClassName());
    }

    @Test
    public void declineClosesTheTermsAndTheNextLaunchAsksAgain() {
        ranBefore();
        Intent protocol = launch(true);
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());

        // Declining closes the terms without starting anything, so the returned intent is null.
        assertNull(click(Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get(), R.id.protocol_decline_button));
        assertFalse(SharedPreferencesUtil.checkUserAgentAgreed(app));
        // The agreement is still false, so the next launch goes to the terms again.
        assertEquals(ProtocolActivity.class.getName(), launch(true).getComponent().getClassName());
    }
}
