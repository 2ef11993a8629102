/*
 * Robolectric tests of the single-clip player screen, each built on a OneVideo fixture that
 * provides a clip, its database row and, for split clips, a motion file, then opens the activity.
 * Tests drive the screen only through clicks and menu dialogs and let PlayerHost settle pending
 * work after each one. They read results from the player fragment's presentation time, the
 * database rows, private fields pulled by ReflectionHelpers and Robolectric's shadows. The fixture
 * is kept in a field so tearDown can call its cleanUp and tests can look up its rows. The two
 * export tests add a copying AVC encoder to ShadowMediaCodec before asking for a save.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWGraphInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerHost;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoGlLayer;
import jp.co.dradania.exilimanalyzerforgolf.player.WWUtility;
import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.views.DrawLineView;
import jp.dradania.box3dtool.Box3DTool;

@RunWith(RobolectricTestRunner.class)
public class PlayOneVideoActivityTest {

    /** A red line across the fitted 320 x 240 picture. */
    private static final String LINE = "0|" + DefaultValues.GRAPH_COLOR_1 + "|1|40.0,60.0+200.0,60.0";

    /** A line from the picture's point (0.05, 0.05) in the fitted 320 x 240. */
    private static final String CORNER = "0|" + DefaultValues.GRAPH_COLOR_1 + "|1|16.0,12.0+200.0,60.0";

    /**
     * Every test assigns this before anything else, either through open or directly, so tearDown
     * always has a fixture to clean up.
     */
    private OneVideo video;

    @After
    public void tearDown() {
        video.cleanUp();
    }

    /**
     * Builds the fixture, split or not, and opens the activity on it; the fixture stays in the
     * field for tearDown and for row lookups.
     */
    private PlayOneVideoActivity open(boolean split) throws Exception {
        video = new OneVideo(split);
        return video.open(PlayOneVideoActivity.class);
    }

    /**
     * Settling after the click puts the click's results in place before the next assertion reads
     * them.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        PlayerHost.settle(screen);
    }

    /** Opens the menu and taps one of its items. */
    private static Dialog menu(Activity screen, int item) {
        tap(screen, R.id.operateRelativeLayout);
        // The menu is the newest alert dialog, read right after the tap that opened it; returning
        // it lets a test click further items in the same dialog.
        Dialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(item).performClick();
        PlayerHost.settle(screen);
        return menu;
    }

    /**
     * Returns the resource id the play control's image was created from, which tells the stop icon
     * shown while playing from the play icon shown while paused.
     */
    private static int icon(Activity screen) {
        ImageView icon = (ImageView) ((ViewGroup) screen.findViewById(R.id.controller_startAndPause_ImageView)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesAndStepsFrames() throws Exception {
        PlayOneVideoActivity screen = open(false);
        SimplePlayerFragment player = OneVideo.player(screen);
        // Starting at 100000 µs keeps the later step back of 10000 µs above zero.
        player.setPlayingTimes(100000);
        PlayerHost.settle(screen);

        tap(screen, R.id.controller_startAndPause_ImageView);
        // Moving the shadow clock 50 ms and settling lets playback carry the position past its
        // start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        PlayerHost.settle(screen);
        assertEquals(R.drawable.ic_stop_gr, icon(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.playImageView).getVisibility());
        assertTrue(player.getPresentationTimeUs() > 100000);

        tap(screen, R.id.controller_startAndPause_ImageView);
        long paused = player.getPresentationTimeUs();
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        PlayerHost.settle(screen);
        assertEquals(R.drawable.ic_play_gr, icon(screen));
        // An unchanged position proves the paused player ignored the 50 ms that passed.
        assertEquals(paused, player.getPresentationTimeUs());

        // Each frame step moves 10000 µs: one step forward gives paused + 10000, then two back
        // give paused + 10000 - 20000 = paused - 10000.
        tap(screen, R.id.controller_next_image);
        assertEquals(paused + 10000, player.getPresentationTimeUs());
        tap(screen, R.id.controller_last_image);
        tap(screen, R.id.controller_last_image);
        assertEquals(paused - 10000, player.getPresentationTimeUs());
    }

    @Test
    public void theRateLabelShowsTheRateTheClipPlaysAt() throws Exception {
        PlayOneVideoActivity screen = open(false);
        SimplePlayerFragment player = OneVideo.player(screen);
        // The label is the rate control's first child; it starts at 0.1x, and the rate tap at the
        // end of each round moves it on to 1.0x.
        TextView label = (TextView) ((ViewGroup) screen.findViewById(R.id.controller_rate_ImageView)).getChildAt(0);
        for (String rate : new String[]{"0.1x", "1.0x"}) {
            assertEquals(rate, label.getText().toString());
            long start = player.getPresentationTimeUs();
            long clock = SystemClock.elapsedRealtime();
            tap(screen, R.id.controller_startAndPause_ImageView);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            PlayerHost.settle(screen);
            // Elapsed time comes from the clock, in ms times 1000 for µs, so the expectation
            // counts any time settling adds; at 0.1x over 100 ms, 100000 µs of clock moves the
            // position by 10000 µs.
            long played = (SystemClock.elapsedRealtime() - clock) * 1000;
            assertEquals(start + Math.round(Double.parseDouble(rate.replace("x", "")) * played),
                    player.getPresentationTimeUs());
            tap(screen, R.id.controller_rate_ImageView);
        }
    }

    @Test
    public void aSplitClipWhoseMotionFileIsMissingStillPlays() throws Exception {
        video = new OneVideo(true);
        // The motion file is removed before the screen opens, so the split clip has no motion data
        // to load.
        video.bvh.delete();
        PlayOneVideoActivity screen = video.open(PlayOneVideoActivity.class);

        tap(screen, R.id.controller_startAndPause_ImageView);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        PlayerHost.settle(screen);
        assertTrue(OneVideo.player(screen).getPresentationTimeUs() > 0);
    }

    @Test
    public void jumpsToThePreviousAndNextSwingPoint() throws Exception {
        PlayOneVideoActivity screen = open(true);
        SimplePlayerFragment player = OneVideo.player(screen);

        // Each tap of to-end moves to the next swing point and each tap of to-start to the
        // previous one.
        tap(screen, R.id.controller_to_end_ImageView);
        assertEquals(OneVideo.POINTS[0], player.getPresentationTimeUs());
        tap(screen, R.id.controller_to_end_ImageView);
        assertEquals(OneVideo.POINTS[1], player.getPresentationTimeUs());
        tap(screen, R.id.controller_to_start_ImageView);
        assertEquals(OneVideo.POINTS[0], player.getPresentationTimeUs());
        // within 5 ms of a point counts as on it
        player.setPlayingTimes(OneVideo.POINTS[4] - 4000);
        PlayerHost.settle(screen);
        tap(screen, R.id.controller_to_end_ImageView);
        // From POINTS[4] - 4000, which counts as point 4, no later point exists, so to-end goes to
        // the clip's end at DURATION_US; to-start from there returns to point 4.
        assertEquals(OneVideo.DURATION_US, player.getPresentationTimeUs());
        tap(screen, R.id.controller_to_start_ImageView);
        assertEquals(OneVideo.POINTS[4], player.getPresentationTimeUs());
    }

    @Test
    public void rotateAndMirrorAreSavedToTheRowWithTheLines() throws Exception {
        video = new OneVideo(false);
        // The row holds LINE at graph width 320, so the view shows it when the screen opens.
        video.db().insertVideoGraph(OneVideo.ID, LINE, 320, 0);
        PlayOneVideoActivity screen = video.open(PlayOneVideoActivity.class);
        DrawLineView lines = (DrawLineView) screen.findViewById(R.id.draw_line_view);
        assertEquals(LINE, lines.getDrawdGraphDataString());

        // The dialog stays open after the turn, and the turn is kept in the row's playRate field
        // as 90.
        Dialog menu = menu(screen, R.id.move_revolution_LinearLayout);
        assertTrue(menu.isShowing());
        assertEquals(90, video.row().playRate);
        // The graph row, keyed "g_" plus the clip id, is rewritten with whatever the view now
        // draws, so it must differ from LINE and match the view.
        String rotated = video.db().getGraphDataWithId("g_" + OneVideo.ID).graphData;
        assertNotEquals(LINE, rotated);
        assertEquals(lines.getDrawdGraphDataString(), rotated);

        // Mirroring from the same dialog sets playReversal to 1 and rewrites the lines again,
        // along with the view's graph width.
        menu.findViewById(R.id.move_reflect_LinearLayout).performClick();
        assertEquals(1, video.row().playReversal);
        WWGraphInfo mirrored = video.db().getGraphDataWithId("g_" + OneVideo.ID);
        assertNotEquals(rotated, mirrored.graphData);
        assertEquals(lines.getDrawdGraphDataString(), mirrored.graphData);
        assertEquals(lines.getGraphWidth(), mirrored.graphWidth);
    }

    /**
     * Rotated four times, then mirrored and rotated four times more: at each angle the picture's
     * point (0.05, 0.05) is shown where the line drawn on it has gone.
     */
    @Test
    public void thePictureTurnsAndMirrorsAsItsLinesDo() throws Exception {
        video = new OneVideo(false);
        video.db().insertVideoGraph(OneVideo.ID, CORNER, 320, 0);
        PlayOneVideoActivity screen = video.open(PlayOneVideoActivity.class);
        DrawLineView lines = (DrawLineView) screen.findViewById(R.id.draw_line_view);
        // The GL layer is read from the fragment's private field so its matrix can be checked;
        // onDrawFrame is called with no GL object.
        VideoGlLayer layer = ReflectionHelpers.getField(OneVideo.player(screen), "mVideoGlLayer");
        tap(screen, R.id.operateRelativeLayout);
        // The menu is opened once and stays shown, so the loop clicks its items directly.
        Dialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 1; i <= 8; i++) {
            // Drawing a frame brings mMvp up to date with the current turn and mirror.
            layer.onDrawFrame(null);
            float[] mvp = ReflectionHelpers.getField(layer, "mMvp");
            // texture coordinates run up, so the point is the quad's (-0.9, 0.9); the picture's
            // box is centred in the view and its corner gives its half size
            float[] point = new float[4];
            float[] corner = new float[4];
            Matrix.multiplyMV(point, 0, mvp, 0, new float[]{-0.9f, 0.9f, 0, 1}, 0);
            Matrix.multiplyMV(corner, 0, mvp, 0, new float[]{1, 1, 0, 1}, 0);
            // Dividing by the corner's size maps the view to 0..1 with y running down, as line
            // coordinates do; before any turn the point gives ((1 - 0.9) / 2, (1 - 0.9) / 2) =
            // (0.05, 0.05), CORNER's start.
            float[] shown = {(1 + point[0] / Math.abs(corner[0])) / 2, (1 - point[1] / Math.abs(corner[1])) / 2};
            assertArrayEquals("step " + i, lineStart(lines), shown, 0.01f);
            // The fourth click mirrors instead of turning, so steps 1 to 4 see the plain picture
            // at four turns and steps 5 to 8 the mirrored picture at four turns.
            menu.findViewById(i == 4 ? R.id.move_reflect_LinearLayout : R.id.move_revolution_LinearLayout).performClick();
            PlayerHost.settle(screen);
        }
    }

    /**
     * The saved clip at each of those eight steps: the picture's point (0.05, 0.05) lands in the
     * frame where the burned-in line drawn on it starts.
     */
    @Test
    public void theSavedClipTurnsAndMirrorsAsItsLinesDo() throws Exception {
        video = new OneVideo(false);
        video.db().insertVideoGraph(OneVideo.ID, CORNER, 320, 0);
        PlayOneVideoActivity screen = video.open(PlayOneVideoActivity.class);
        DrawLineView lines = (DrawLineView) screen.findViewById(R.id.draw_line_view);
        // 64 by 48 at one and a half bytes per pixel is 4608 bytes; the encoder added here takes
        // and gives buffers of that size and copies each input to its output.
        int frame = 64 * 48 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        for (int i = 1; i <= 8; i++) {
            // Each round opens the menu again through the helper and asks for a save.
            menu(screen, R.id.move_combine_LinearLayout);
            ShadowDialog.getLatestDialog().findViewById(R.id.save_video_submit_btn).performClick();
            // The export runs on its own thread, kept in the screen's field; its matrix is read
            // only after the thread has ended.
            Thread export = ReflectionHelpers.getField(screen, "mEditVideoAndOutputWithGl");
            OneVideo.waitWhile(export::isAlive);
            // the dialog closes 800 ms after the end; each save writes the same new clip
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Removing the new clip frees its path for the next round's save.
            video.made.delete();
            // the frame is drawn and read top row first, so the point is the quad's (-0.9, -0.9)
            float[] point = new float[4];
            Matrix.multiplyMV(point, 0, ReflectionHelpers.getField(export, "mFrameMatrix"), 0,
                    new float[]{-0.9f, -0.9f, 0, 1}, 0);
            // No y flip is needed because the frame is read top row first; before any turn (-0.9 +
            // 1) / 2 = 0.05 on both axes, CORNER's start.
            float[] saved = {(point[0] + 1) / 2, (point[1] + 1) / 2};
            assertArrayEquals("step " + i, lineStart(lines), saved, 0.01f);
            // Between saves the picture is turned, or mirrored after the fourth save, through a
            // freshly opened menu.
            menu(screen, i == 4 ? R.id.move_reflect_LinearLayout : R.id.move_revolution_LinearLayout);
        }
    }

    /**
     * The player takes the clip's length from its QVMI ratio also when an audio track follows the
     * video track (as a clip with sound has it) and the QVMI comes last.
     */
    @Test
    public void aClipWithSoundAfterItsVideoPlaysItsCapturedLength() throws Exception {
        video = new OneVideo(false);
        byte[] clip = Files.readAllBytes(video.clip.toPath());
        // a copy of the trak (136 to 571) whose hdlr names a sound track (subtype at 292) goes
        // after it; moov (at 20) grows by it and the video's chunk (offset at 567) moves with mdat
        byte[] sound = Arrays.copyOfRange(clip, 136, 571);
        System.arraycopy("soun".getBytes(StandardCharsets.US_ASCII), 0, sound, 292 - 136, 4);
        // The copy goes right after the original trak, so everything past 571, the QVMI included,
        // shifts by 435 bytes.
        ByteBuffer both = ByteBuffer.allocate(clip.length + sound.length)
                .put(clip, 0, 571).put(sound).put(clip, 571, clip.length - 571);
        // Both absolute writes fall before 571, so the insert does not move them; the int at 20
        // becomes 641 + 435 = 1076 and the one at 567 becomes 669 + 435 = 1104.
        both.putInt(20, 641 + sound.length).putInt(567, 669 + sound.length);
        Files.write(video.clip.toPath(), both.array());

        PlayOneVideoActivity screen = video.open(PlayOneVideoActivity.class);
        // The duration must still be DURATION_US, the length taken from the QVMI ratio.
        assertEquals(OneVideo.DURATION_US, OneVideo.player(screen).getVideoInfo().getDurationUs());
    }

    @Test
    public void infoDialogShowsTheClipsNameDateSceneAndFps() throws Exception {
        PlayOneVideoActivity screen = open(false);
        // The info item opens its own dialog, found as the latest one after the menu.
        menu(screen, R.id.move_movtx_LinearLayout);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("onevideo.mp4", text(info.findViewById(R.id.video_name_text)));
        assertEquals("2024/01/01 12:00", text(info.findViewById(R.id.video_create_time_text)));
        assertEquals("正面", text(info.findViewById(R.id.video_scene_image_text)));
        assertEquals("240fps", text(info.findViewById(R.id.video_fps_text)));

        info.findViewById(R.id.closeVideoInfoRelativeLayout).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void trackerChoiceIsSavedAndShown() throws Exception {
        PlayOneVideoActivity screen = open(true);
        ViewGroup box = (ViewGroup) screen.findViewById(R.id.box3d_layout);
        // A split clip gets a Box3DTool as the first child of box3d_layout, shown from the start.
        assertTrue(box.getChildAt(0) instanceof Box3DTool);
        assertEquals(View.VISIBLE, box.getChildAt(0).getVisibility());
        Dialog menu = menu(screen, R.id.traker_set_LinearLayout);
        // In this clip's tracker menu layout_2 shows and layout_1 is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.layout_1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_2).getVisibility());

        int[] items = {R.id.tracker_set_itme_1, R.id.tracker_set_itme_2, R.id.tracker_set_itme_3, R.id.tracker_set_itme_4};
        int[] checks = {R.id.tracker_set_flag_img_1, R.id.tracker_set_flag_img_2, R.id.tracker_set_flag_img_3, R.id.tracker_set_flag_img_4};
        // Item i is expected to save boxType saved[i] and send a hit whose action is actions[i];
        // the fourth item saves 0.
        int[] saved = {1, 2, 3, 0};
        String[] actions = {"ホワイト", "ブラック", "イエロー", "非表示"};
        // The application's default tracker keeps every hit sent, so the list's last entry is the
        // hit from the latest tap.
        List<Map<String, String>> hits = ((WWCasioApplication) screen.getApplication()).getDefaultTacker().getSentHits();
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            assertEquals(saved[i], video.row().boxType);
            assertEquals(actions[i], hits.get(hits.size() - 1).get("action"));
            // Only the tapped item's check mark is visible.
            for (int j = 0; j < checks.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, menu.findViewById(checks[j]).getVisibility());
            }
            // the swing graph and the box's angles go with the box
            tap(screen, R.id.controller_next_image);
            // With boxType 0 the graph layout is gone and angle3D is null; any other type shows
            // both.
            assertEquals(saved[i] != 0 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.mt_graph_layout).getVisibility());
            Object angles = ReflectionHelpers.getField(screen.findViewById(R.id.draw_line_view), "angle3D");
            assertEquals(saved[i] != 0, angles != null);
        }
    }

    @Test
    public void boxImageIsTakenOnceAndTheBoxThenHides() throws Exception {
        PlayOneVideoActivity screen = open(true);
        Box3DTool box = (Box3DTool) ((ViewGroup) screen.findViewById(R.id.box3d_layout)).getChildAt(0);
        // An array lets the anonymous listener count finished images.
        final int[] images = {0};
        box.SetOnBox3DToolListener(new Box3DTool.OnBox3DToolListener() {
            public void OnBoxInitFinished() { }
            public void OnBoxImageFinished() { images[0]++; }
        });
        // One box image is asked for and the box's GL work is driven, which must report exactly
        // one finished image.
        box.GetBoxImage(0, -75, 0, 6, 0, 0);
        PlayerHost.driveGl(box);
        assertEquals(1, images[0]);

        // Once hidden, driving GL again must report no further image.
        box.setBoxVisibility(false);
        PlayerHost.driveGl(box);
        assertEquals(1, images[0]);
    }

    @Test
    public void guideShowsOnceAndItsLastPageClosesIt() throws Exception {
        PlayOneVideoActivity screen = open(false);
        // The guide is the latest dialog right after the first open.
        Dialog guide = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dotsLinearLayout);
        int last = pager.getAdapter().getCount() - 1;
        // There is one dot per page.
        assertEquals(last + 1, dots.getChildCount());

        // Jumping without animation and idling the main looper updates the dots: the current
        // page's dot is white and the others black.
        pager.setCurrentItem(last, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.guide_dot_white, dot(dots, last));
        assertEquals(R.drawable.guide_dot_black, dot(dots, 0));
        // The start text sits on the last page; clicking it closes the guide.
        find(pager, screen.getString(R.string.guide_start)).performClick();
        assertFalse(guide.isShowing());

        video.open(PlayOneVideoActivity.class);
        // A second open shows no new dialog, so the latest dialog is still the closed guide.
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    /**
     * A save with the lines drawn runs the app's export of the whole clip to its end: the new clip
     * is in the folder with the clip's QVMI, its row is written, the grid lists it and opens the
     * player on it.
     */
    @Test
    public void saveWithTheLinesWritesANewClipThatTheGridListsAndThePlayerOpens() throws Exception {
        video = new OneVideo(true);
        video.db().insertVideoGraph(OneVideo.ID, LINE, 320, 0);
        PlayOneVideoActivity screen = video.open(PlayOneVideoActivity.class);
        int frame = 64 * 48 * 3 / 2;
        // The same copying encoder as in the turn test.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));

        menu(screen, R.id.move_combine_LinearLayout);
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.save_video_submit_btn).performClick();
        // The progress view shows right after the submit, while the export runs.
        assertEquals(View.VISIBLE, save.findViewById(R.id.video_clip_progress_view).getVisibility());
        OneVideo.waitForExport();
        // the dialog stays 800 ms at 100 %
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(save.isShowing());
        assertEquals(screen.getString(R.string.add_text_3), text(save.findViewById(R.id.title_text)));
        assertEquals(100, ((ProgressBar) save.findViewById(R.id.progress_bar)).getProgress());

        // The new clip carries the source's QVMI and gets its own row.
        assertArrayEquals(WWUtility.getQvmiArray(video.clip), WWUtility.getQvmiArray(video.made));
        assertNotNull(video.row(video.made));
        Intent opened = video.openFromGrid(video.made);
        // The new clip is registered with PlayerHost before the grid's intent opens the player on
        // it.
        PlayerHost.installClip(video.made.getPath());
        PlayOneVideoActivity made = video.open(opened, PlayOneVideoActivity.class);
        // The width of 64 comes from the frames the copying encoder wrote.
        assertEquals(64, OneVideo.player(made).getVideoInfo().getWidth());
    }

    /** Where the first line starts, as a share of the line view's width and height. */
    private static float[] lineStart(DrawLineView lines) {
        // Splits on '|' and takes the fourth field, then splits on '+' and ','; for CORNER on a
        // view 320 by 240 that gives 16 / 320 and 12 / 240, so (0.05, 0.05).
        String[] xy = lines.getDrawdGraphDataString().split("\\|")[3].split("[+,]");
        return new float[]{Float.parseFloat(xy[0]) / lines.getWidth(), Float.parseFloat(xy[1]) / lines.getHeight()};
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int dot(LinearLayout dots, int i) {
        // Resource id of the background shown by the first child of dot i.
        return shadowOf(((ViewGroup) dots.getChildAt(i)).getChildAt(0).getBackground()).getCreatedFromResId();
    }

    /**
     * Depth-first search, in child order, for the first TextView whose text equals the given
     * string; null when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
