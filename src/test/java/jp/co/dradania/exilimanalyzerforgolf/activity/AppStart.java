/*
 * Drives the first-launch flow under Robolectric and prints what each screen shows instead of
 * asserting. Each screen is built from the Intent the previous one started, so the chain depends
 * on the splash, guide and terms each starting the next in turn, and the loop stops once that
 * intent targets MainActivity. On the main screen it walks both ViewPager tabs, printing each
 * laid-out row next to the database entries behind it and any empty-state message. The texts
 * helper flattens a view tree into one line for every printout.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/**
 * Starts the app as a phone's launcher would, on a fresh install: the splash, the storage
 * prompt (allowed), the guide, the terms (accepted) and the main screen, printing what each
 * screen shows. Run it by name (README); the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Fixes the external storage root before any app code reads it.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("App folder: " + WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR);

        // Builds the splash from the launcher intent and takes it through create, start, resume
        // and visible, as a tap on the home icon would.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible().get();
        show(splash);
        // Reads the permission the splash asked for; if it asked for none, this dereference fails
        // and so does the run.
        System.out.println("  asks for " + shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]
                + "; the user allows it");
        // The grant goes to the shadow application first, so later permission checks agree with
        // the result delivered next.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no real dialog, so the allow result is delivered by hand with request
        // code 1001.
        splash.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Advances the paused main looper by one second so any delayed work the splash posted runs
        // before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();

        // The guide and the terms: the user goes on and accepts.
        int[] buttons = {R.id.guide_next_button, R.id.protocol_accept_button};
        // i indexes buttons, so the guide gets its next button and the terms their accept button;
        // the loop expects at most two screens before MainActivity. A null intent also ends the
        // loop.
        for (int i = 0; next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName()); i++) {
            // Class.forName turns the started component name back into a class, so whichever
            // screen the app chose is built with the intent it sent.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            show(screen);
            System.out.println("  the user taps \"" + ((TextView) screen.findViewById(buttons[i])).getText() + "\"");
            // The click makes the screen start its successor, which becomes the next intent to
            // follow.
            screen.findViewById(buttons[i]).performClick();
            next = shadowOf(screen).getNextStartedActivity();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        MainActivityTest.settle();
        show(main);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Tab 0 holds the video grid and tab 1 the pairs list. Each tab is selected and the looper
        // idled so its page exists before its views are looked up.
        for (int tab = 0; tab < 2; tab++) {
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  tab \"" + pager.getAdapter().getPageTitle(tab) + "\":");
            RecyclerView list = main.findViewById(tab == 0 ? R.id.gridView : R.id.listView);
            // Scrolls to each position before reading its holder because RecyclerView lays out
            // only rows on screen. A row that is still unlaid prints a placeholder, and a null
            // adapter prints no rows at all.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                System.out.println("    " + (holder == null ? "(not laid out)" : texts(holder.itemView).trim()));
            }
            // Lists the database rows behind the tab so they can be compared with what is shown: a
            // video's name, or its id when the name is empty, and both ids of each pair.
            StringBuilder entries = new StringBuilder();
            if (tab == 0) {
                for (WWVideoInfo video : DBHelper.getInstance(main).getVideos()) {
                    entries.append(TextUtils.isEmpty(video.video_name) ? video.video_id : video.video_name).append("  ");
                }
            } else {
                for (TwoVideoInfo pair : DBHelper.getInstance(main).getTwoVideosList()) {
                    entries.append(pair.videoID1).append(" + ").append(pair.videoID2).append("  ");
                }
            }
            System.out.println("    (entries: " + entries.toString().trim() + ")");
            // from the tab's own root: the grid sits inside the refresh layout, the pairs list does not
            View empty = ((View) (tab == 0 ? list.getParent().getParent() : list.getParent()))
                    .findViewById(R.id.noVideoLinearLayout);
            // The empty-state text is printed only while it is visible; a layout without that view
            // yields null and prints nothing.
            if (empty != null && empty.getVisibility() == View.VISIBLE) {
                System.out.println("    " + texts(empty).trim());
            }
        }
    }

    private static void show(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": "
                + texts(screen.getWindow().getDecorView()).trim());
    }

    /** The texts a person sees in a view, and the names of the marks that are shown. */
    private static String texts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Text views are leaves, and buttons count as text views. Newlines are flattened so each
        // screen stays on one output line, and empty texts are dropped.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            return text.isEmpty() ? "" : "[" + text + "] ";
        }
        // Images carry no text, so an image with an id prints its resource entry name in angle
        // brackets; an image without an id prints nothing.
        if (view instanceof ImageView && view.getId() != View.NO_ID) {
            return "<" + view.getResources().getResourceEntryName(view.getId()) + "> ";
        }
        StringBuilder out = new StringBuilder();
        // Lists and the pager are not walked, because start() prints list rows one by one and
        // visits the pages tab by tab.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof ViewPager)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
