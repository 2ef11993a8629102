/*
 * Exercises the main screen over the app's movie folder on emulated external storage. setUp grants
 * storage permission and fixes the sort settings. Helpers write a minimal QuickTime clip, whose
 * tracks come from Robolectric's media extractor, and a tracker set of bvh, swg and rel files;
 * open and comeBack start the screen and then wait in settle for the tab's scan threads. Cells are
 * found by the texts they show, since other tests may leave files in the same folder. The tests
 * cover the grid's order and filter, what taps start, the pairs tab, favourites, both deletion
 * modes, rescans, a failed scan, and a tab whose views go away or are made again.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.adapter.GolfVideoGridViewAdapter;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.CasioFirstFragment;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

/**
 * The main screen over a real app folder: a camera clip and a tracker set (rel, swg and bvh).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A bvh name whose time part matches the swg and rel names. It also serves as the tracker
     * set's video id, in pairs and in the MT graph table.
     */
    private static final String TRACKER = "mtn20240102090000.bvh";

    private File folder;
    /**
     * Set by open(); comeBack needs it to pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Fixes the external storage path and grants the write permission before anything reads
        // the folder.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR);
        folder.mkdirs();
        // These sort settings are static fields, so every test sets them again to the values the
        // order asserts below expect.
        DefaultValues.singleVideosSortType = 1;
        DefaultValues.singleVideoDesc = true;
        DefaultValues.twoVideosSortType = 1;
    }

    @After
    public void tearDown() {
        // Clears the static DBHelper instance so it is not carried into the next test.
        DBHelper.mDBHelper = null;
        // The folder is shared with other tests: only this test's files go.
        for (String name : new String[]{"swing.mov", TRACKER, "swg20240102090000.xml", "rel20240102090000.xml"}) {
            new File(folder, name).delete();
        }
    }

    /** A camera clip of 2024-01-01 10:00 whose video track comes after its sound track. */
    private File clip() throws IOException {
        // A 50-byte payload written big-endian, ByteBuffer's default order. copyOf pads the model
        // name with zeros to 10 bytes.
        ByteBuffer qvmi = ByteBuffer.allocate(50);
        qvmi.put("QVMI".getBytes(StandardCharsets.US_ASCII)).putShort((short) 0).putInt(10).putShort((short) 2);
        qvmi.putShort((short) 0x0110).putShort((short) 2).putInt(10).putInt(40);
        qvmi.putShort((short) 0x4003).putShort((short) 3).putInt(1).putInt(5 << 16);
        qvmi.putInt(0).put(Arrays.copyOf("EX-SA100".getBytes(StandardCharsets.US_ASCII), 10));
        File file = new File(folder, "swing.mov");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An ftyp box, then a moov box holding udta, which holds the QVMI box.
            out.write(atom("ftyp", "qt  ".getBytes(StandardCharsets.US_ASCII)));
            out.write(atom("moov", atom("udta", atom("QVMI", qvmi.array()))));
        }
        // The file time is the clip's time, read in the JVM's default time zone.
        file.setLastModified(time("2024-01-01 10:00:00"));
        DataSource source = DataSource.toDataSource(file.getPath());
        // The shadow extractor serves these tracks for this path whatever the file bytes are. The
        // sound track comes first, so the size must be read from the second track.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), new byte[0]);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 480);
        video.setLong(MediaFormat.KEY_DURATION, 3000000);
        ShadowMediaExtractor.addTrack(source, video, new byte[0]);
        return file;
    }

    private static byte[] atom(String type, byte[] body) {
        // The size field counts its own 4 bytes and the 4 type bytes, so an ftyp box with a 4-byte
        // body is 12 bytes.
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body).array();
    }

    private static long time(String date) {
        try {
            // Parsed in the default time zone. A parse failure becomes an unchecked exception, so
            // callers need no throws clause.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tracker set of 2024-01-02 09:00 with no video: the sample bvh under its own names. */
    private void trackerSet() throws IOException {
        // Copies the bundled sample bvh under TRACKER's name.
        File bvh = new File(folder, TRACKER);
        File swg = new File(folder, "swg20240102090000.xml");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("mtn20171023123612.bvh");
             FileOutputStream out = new FileOutputStream(bvh)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            out.write(bytes.toByteArray());
        }
        // The swg names the bvh and gives the swing point times in microseconds, rising from
        // address to follow.
        write(swg, "<syncData><bvhFileName>" + TRACKER + "</bvhFileName><bvhOffsetTimeUs>0</bvhOffsetTimeUs>"
                + "<addressTimeUs>100000</addressTimeUs><topTimeUs>950000</topTimeUs><downTimeUs>1100000</downTimeUs>"
                + "<impactTimeUs>1200000</impactTimeUs><followTimeUs>1800000</followTimeUs></syncData>");
        // The rel links the swg and the bvh by their full paths, together with the swing's
        // handedness, gender, club and tag.
        write(new File(folder, "rel20240102090000.xml"), "<relationData><swgFilePath>" + swg + "</swgFilePath><bvhFilePath>"
                + bvh + "</bvhFilePath><movLocalIdentifier></movLocalIdentifier><Handedness>righty</Handedness>"
                + "<Gender>male</Gender><GolfCulb>7I</GolfCulb><Tag>non</Tag></relationData>");
    }

    private static void write(File file, String xml) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file gets a UTF-8 XML declaration in front.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void open() throws InterruptedException {
        // setup runs create, start and resume, and visible attaches the views so the grid can lay
        // out.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        settle();
    }

    /** Comes back to the screen: both tabs reload and the grid scans the folder again. */
    private void comeBack() throws InterruptedException {
        // A pause and a resume are enough to make both tabs reload.
        controller.pause().resume();
        settle();
    }

    /**
     * Runs the looper past the tab's delayed first scan, then until the tab's scan and analysis
     * threads have ended and what they posted has run.
     */
    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Runs up to 1500 rounds of 20 ms, about 30 s. It returns only when two idle-and-check
        // rounds in a row find no scan thread, because running posted work can start a new one.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!scanning()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!scanning()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private static boolean scanning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts only live threads whose class is declared inside CasioFirstFragment; all
            // other threads are ignored.
            if (thread.getClass().getEnclosingClass() == CasioFirstFragment.class && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.gridView);
    }

    private static View cell(RecyclerView list, int position) {
        // The RecyclerView only has holders for cells near the screen, so it scrolls first and
        // then idles to let the layout run.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the cell that shows these texts, or -1. Other tests' files may be listed too. */
    private static int find(RecyclerView list, String... texts) {
        // Scrolls to every position in turn, and the first position that shows all the texts wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            boolean all = true;
            for (String text : texts) {
                all &= shows(cell(list, i), text);
            }
            if (all) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        // a reused cell keeps the text of a hidden part
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        // Texts must match exactly. A group matches when any visible child does, so the texts of
        // one find call may sit in different children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The tracker set shows its date; the clip shows its thumbnail right after its day's cell. */
    private static int trackerCell(RecyclerView list) {
        return find(list, "2024/01/02\n09:00");
    }

    private static int clipCell(RecyclerView list) {
        // The clip cell shows no date text of its own. Its day cell is found by its year-month and
        // day texts instead, and the clip is the next position; -1 passes through unchanged.
        int day = find(list, "2024/01", "01");
        return day < 0 ? -1 : day + 1;
    }

    @Test
    public void gridListsTheClipsAndTrackerSetsInTheFolder() throws Exception {
        File clip = clip();
        trackerSet();
        open();

        // Newest first, each after its day's cell.
        assertTrue(trackerCell(grid()) > 0);
        // The tracker set's time is later than the clip's, so with newest first its cell comes
        // before the clip's.
        assertTrue(clipCell(grid()) > trackerCell(grid()));
        assertEquals(GolfVideoGridViewAdapter.TYPE_DATE, grid().getAdapter().getItemViewType(clipCell(grid()) - 1));
        WWVideoInfo stored = video(clip);
        // The size is the video track's, not the sound track's that comes first.
        assertEquals(640, stored.video_width);
        assertEquals(480, stored.video_height);
        // video_druation holds the 3,000,000 us set on the video track.
        assertEquals(3000000, stored.video_druation);
    }

    @Test
    public void sortAndTrackerFilterFollowTheMainControls() throws Exception {
        clip();
        trackerSet();
        open();

        main.findViewById(R.id.action_btn_sort).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sort dialog puts the older clip before the tracker set.
        shadowOf(dialog).clickOnItem(1);
        settle();
        assertTrue(clipCell(grid()) < trackerCell(grid()));

        // The split button turns on tracker-only. The setting is stored, the tracker set gets the
        // rectangle view type, and no cell shows the clip's date and time any more.
        main.findViewById(R.id.action_btn_split).performClick();
        settle();
        assertTrue(SharedPreferencesUtil.getVideoSplitVisible(main));
        assertEquals(GolfVideoGridViewAdapter.TYPE_RECTANGLE, grid().getAdapter().getItemViewType(trackerCell(grid())));
        assertEquals(-1, find(grid(), "2024/01/01\n10:00"));
    }

    @Test
    public void tapOpensThePlayerOrTheSwingScreenWithTheirExtras() throws Exception {
        File clip = clip();
        trackerSet();
        open();

        cell(grid(), clipCell(grid())).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayOneVideoActivity.class.getName(), player.getComponent().getClassName());
        // The playlist holds just this clip's path, and video_id names a stored row.
        assertEquals(Arrays.asList(clip.getPath()), player.getStringArrayListExtra("key_playlist"));
        assertNotNull(DBHelper.getInstance(main).getVideoById(player.getStringExtra("video_id")));

        cell(grid(), trackerCell(grid())).performClick();
        Intent swing = shadowOf(main).getNextStartedActivity();
        assertEquals(MtAllInfoViewActivity.class.getName(), swing.getComponent().getClassName());
        // The swing screen gets the bvh file name as key_value_1.
        assertEquals(TRACKER, swing.getStringExtra("key_value_1"));
    }

    @Test
    public void theBarOpensTheGraphChoiceAndTheVideoDeletion() throws Exception {
        open();

        main.findViewById(R.id.action_btn_graph).performClick();
        assertEquals(ChoiceGraphVideoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.action_btn_delete).performClick();
        assertEquals(DeleteOneVideoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppBringingTheScreenBackOrTheStoragePermissionRescansTheFolder() throws Exception {
        open();
        // The clip is written after the first scan, so only a rescan can list it. The result comes
        // back under request code 1001 with the permission granted.
        clip();
        main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(clipCell(grid()) > 0);

        trackerSet();
        // A new VIEW intent also rescans, and lists the tracker set written in the meantime.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW));
        settle();
        assertTrue(trackerCell(grid()) > 0);
    }

    private WWVideoInfo video(File clip) {
        // Linear search of all stored rows by path; null when the clip has no row.
        for (WWVideoInfo video : DBHelper.getInstance(main).getVideos()) {
            if (clip.getPath().equals(video.video_path)) {
                return video;
            }
        }
        return null;
    }

    /** Stores a pair, as the chooser does. */
    private void pair(String first, String second, String addDate) {
        TwoVideoInfo pair = new TwoVideoInfo();
        pair.videoID1 = first;
        pair.videoID2 = second;
        pair.addDate = addDate;
        DBHelper.getInstance(main).insertTwoVideosInfo(pair);
    }

    /** A pair of the clip and the tracker set, and the screen comes back to list it. */
    private void pair(File clip) throws InterruptedException {
        // Clip first, tracker set second. The pairs tab only lists the pair after comeBack makes
        // the tabs reload.
        pair(video(clip).video_id, TRACKER, "2024-01-03 12:00:00");
        comeBack();
    }

    @Test
    public void pairsTabListsThePairsAndItsAddButtonOpensTheChooser() throws Exception {
        File clip = clip();
        trackerSet();
        open();
        pair(clip);

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView pairs = main.findViewById(R.id.listView);
        // One pair gives two rows, and row 0 carries the add button.
        assertEquals(2, pairs.getAdapter().getItemCount());
        cell(pairs, 0).findViewById(R.id.addImageView).performClick();
        assertEquals(ChooseTwoVideoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pairsSortFollowsTheMainSortControl() throws Exception {
        File clip = clip();
        trackerSet();
        open();
        // The clip-first pair is older than the tracker-first pair, so the two sort orders put a
        // different first video in row 1.
        pair(video(clip).video_id, TRACKER, "2024-01-03 12:00:00");
        pair(TRACKER, video(clip).video_id, "2024-01-04 12:00:00");
        comeBack();

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        main.findViewById(R.id.action_btn_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // oldest first: the first pair row is the older pair, the clip's
        cell((RecyclerView) main.findViewById(R.id.listView), 1).performClick();
        // Row 0 stays the add row, so position 1 is the first pair, and its key_value_1 is that
        // pair's first video.
        assertEquals(video(clip).video_id, shadowOf(main).getNextStartedActivity().getStringExtra("key_value_1"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h600dp-land")
    public void onATabletInLandscapeTheAddButtonSitsBesideThePairs() throws Exception {
        open();

        RecyclerView pairs = main.findViewById(R.id.listView);
        // With no pairs the list is empty, and the add button is reached outside it.
        assertEquals(0, pairs.getAdapter().getItemCount());
        main.findViewById(R.id.addImageView2).performClick();
        assertEquals(ChooseTwoVideoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesModeStoresTheMarks() throws Exception {
        File clip = clip();
        open();

        // Favourites mode first shows the hint toast. Taps on the favourites grid mark clips until
        // mode_done stores the marks.
        main.findViewById(R.id.action_btn_fav).performClick();
        assertEquals(main.getString(R.string.main_fav_hint), ShadowToast.getTextOfLatestToast());
        RecyclerView favourites = main.findViewById(R.id.fav_grid_view);
        cell(favourites, clipCell(favourites)).performClick();
        main.findViewById(R.id.mode_done).performClick();
        settle();

        // The stored mark is 1, and once settle has reloaded, the main grid's star shows.
        assertEquals(1, video(clip).isFavorate);
        assertEquals(View.VISIBLE, cell(grid(), clipCell(grid())).findViewById(R.id.starImageView).getVisibility());
    }

    @Test
    public void pairDeletionRemovesTheChosenPair() throws Exception {
        File clip = clip();
        trackerSet();
        open();
        pair(clip);

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        main.findViewById(R.id.action_btn_delete).performClick();
        settle();
        ((ListView) main.findViewById(R.id.delete_pairs_list)).getChildAt(0).performClick();
        main.findViewById(R.id.mode_done).performClick();
        settle();

        assertEquals(0, DBHelper.getInstance(main).getTwoVideosList().size());
        // The empty view is looked up inside the pairs tab, since the grid tab has a view with the
        // same id that a lookup on the activity could find instead.
        View pairsTab = (View) main.findViewById(R.id.listView).getParent();
        assertEquals(View.VISIBLE, pairsTab.findViewById(R.id.noVideoLinearLayout).getVisibility());
    }

    @Test
    public void aReusedPairRowShowsItsOwnPairsMark() throws Exception {
        File clip = clip();
        open();
        // Fifteen pairs of the clip with itself, more than the list shows at once, so scrolling
        // makes it reuse rows.
        for (int i = 0; i < 15; i++) {
            TwoVideoInfo pair = new TwoVideoInfo();
            pair.videoID1 = pair.videoID2 = video(clip).video_id;
            DBHelper.getInstance(main).insertTwoVideosInfo(pair);
        }
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        main.findViewById(R.id.action_btn_delete).performClick();
        ListView rows = main.findViewById(R.id.delete_pairs_list);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        // the chosen first row scrolls out and comes back showing an unchosen pair
        rows.scrollListBy(rows.getHeight() / 2);

        // Every row on screen, reused or not, must show its choseImage.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.choseImage).getVisibility());
        }
    }

    @Test
    public void aNewTrackerSetIsAnalysedOnceAcrossScans() throws Exception {
        trackerSet();
        open();
        // Two scans over the same tracker set: one from open and one from comeBack.
        comeBack();

        // Opens the database file directly and read-only, to count the tracker's rows in the MT
        // graph table. A count of one means the second scan did not analyse the set again.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath(DBHelper.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, DBHelper.TB_MT_GRAPH, DBHelper.MT_VIDEO_ID + " = ?",
                new String[]{TRACKER}));
        db.close();
    }

    @Test
    public void aFailedScanKeepsTheStoredRows() throws Exception {
        File clip = clip();
        open();
        trackerSet();
        // A bvh name without its yyyyMMddHHmmss time fails the whole scan.
        write(new File(folder, "swg20240102090000.xml"), "<syncData><bvhFileName>mtn.bvh</bvhFileName>"
                + "<bvhOffsetTimeUs>0</bvhOffsetTimeUs></syncData>");
        // After the failed rescan, the clip's row and cell from the first scan remain.
        comeBack();

        assertNotNull(video(clip));
        assertTrue(clipCell(grid()) > 0);
    }

    @Test
    public void theGridKeepsOneSpacingAfterItWasEmpty() throws Exception {
        // The grid must see an empty folder once: other tests' files are set aside meanwhile.
        File aside = new File(folder.getParentFile(), "aside-" + System.nanoTime());
        aside.mkdirs();
        // Moves every file now in the shared folder to a sibling folder named with
        // System.nanoTime. The finally block moves them back even if an assert fails.
        for (File file : folder.listFiles()) {
            file.renameTo(new File(aside, file.getName()));
        }
        try {
            File clip = clip();
            open();
            // Deleting the clip and coming back empties the grid and shows the empty view. A new
            // clip and another comeBack fill it again.
            clip.delete();
            comeBack();
            assertEquals(View.VISIBLE, main.findViewById(R.id.noVideoLinearLayout).getVisibility());
            clip();
            comeBack();

            // Exactly one item decoration after the grid went empty and back, so refilling adds no
            // second spacing.
            assertEquals(1, grid().getItemDecorationCount());
        } finally {
            for (File file : aside.listFiles()) {
                file.renameTo(new File(folder, file.getName()));
            }
            aside.delete();
        }
    }

    @Test
    public void bothTabsFillTheirNewViewsWhenTheirViewsAreMadeAgain() throws Exception {
        File clip = clip();
        trackerSet();
        open();
        pair(clip);
        // as a pager does with a page it keeps off screen
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // commitNow runs each step at once, so detach drops the tab's views and attach makes
            // new ones before settle.
            main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        settle();

        assertTrue(clipCell(grid()) > 0);
        // Both the grid and the pairs list are filled on their new views.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    @Test
    public void leavingTheScreenBeforeItsFirstScanEndsIsQuiet() throws Exception {
        clip();
        // A bare FragmentActivity hosts the tab alone, without MainActivity.
        FragmentManager screen = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        CasioFirstFragment tab = CasioFirstFragment.getFragment();
        // the scan starts on resume, and the tab goes before what it posts has run
        screen.beginTransaction().add(android.R.id.content, tab).commitNow();
        screen.beginTransaction().remove(tab).commitNow();
        // Passes by throwing nothing while settle waits for the removed tab's threads to end.
        settle();
    }
}
