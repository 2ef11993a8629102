/*
 * Robolectric tests for MtAllInfoViewActivity: each test puts swing rows into the database through
 * DBHelper, opens the screen with intent extras, waits until the loading dialog has closed, and
 * then reads texts, star drawables, cell colours and drawn chart strings from each tab's fragment
 * view. A row seeded by sampleSwing carries only tracker files, which are copied into the
 * TemporaryFolder, so the screen must compute and store its analysis. A row seeded by storedSwing
 * already has its GolfResult stored. The "key_value_1", "key_value_2" and "itemIs_TwoValue" extras
 * choose between the single-swing layout and the comparison layout.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTAngleViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTEvaluationViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTMovementViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTRotationSpeedViewFragment;
import jp.co.dradania.exilimanalyzerforgolf.fragment.MTSwingRhythmFragment;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

@RunWith(RobolectricTestRunner.class)
public class MtAllInfoViewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Application context from Robolectric; DBHelper.getInstance is called with it everywhere, so
     * every helper and the screen share one database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final ExternalResource rows = TwoVideoRows.rule();

    /** The sample tracker set from the assets, as the bvh-only swing "mtn20171023123612.bvh". */
    private String sampleSwing() {
        // Inserts no GolfResult, so anything later found by queryMtGraphResult for this id was
        // written by the screen. The three file paths point into the temporary folder, and
        // video_path stays empty.
        WWVideoInfo video = new WWVideoInfo();
        video.video_id = "mtn20171023123612.bvh";
        video.video_name = video.video_id;
        video.video_path = "";
        video.video_date = "2017-10-23 12:36:12";
        video.isSpilited = 1;
        video.relPath = copy("rel20171023123612.xml");
        video.swgPath = copy("swg20171023123612.xml");
        video.bvhPath = copy("mtn20171023123612.bvh");
        DBHelper.getInstance(context).insertVideoInfos(Arrays.asList(video));
        return video.video_id;
    }

    /**
     * Copies an asset under its own name into the TemporaryFolder root and returns that path. The
     * folder rule deletes the copy after each test.
     */
    private String copy(String asset) {
        String path = new File(folder.getRoot(), asset).getPath();
        WWUitls.copyAssetFileToSdCard(context, asset, path);
        return path;
    }

    /** A swing whose analysis is already stored. */
    private String storedSwing(String id) {
        // The second-column assertions read these numbers back: rotationSpeed 400.4 shows as
        // "400", rotationTime 312.5 as "0.31", swingTimeAddressTop 1000 as "1.00秒",
        // swingRhythmAddressTop 60 as "60%", swingRhythmTotal 1666 as "1.67秒", angleTopRotation
        // -12.5 as "-13", clubType 7 as "7I" and scoreTotal 42 as the chart's "42". No tracker
        // paths are set, so the shown values can only come from this stored result.
        WWVideoInfo video = new WWVideoInfo();
        video.video_id = id;
        video.video_path = "";
        video.video_date = "2024-05-06 07:08:09";
        video.isSpilited = 1;
        DBHelper.getInstance(context).insertVideoInfos(Arrays.asList(video));
        GolfResult result = new GolfResult();
        result._videoId = id;
        result.dateTime = video.video_date;
        result.clubType = 7;
        result.gender = "female";
        result.tag = "practice";
        result.rotationSpeed = 400.4;
        result.rotationTime = 312.5;
        result.potentialDistance = 150;
        result.scoreSpeed = 20;
        result.scoreTime = -1;
        result.scoreTotal = 42;
        result.angleTopRotation = -12.5;
        result.fbFrontFinishLev = 4;
        result.swingTimeAddressTop = 1000;
        result.swingRhythmAddressTop = 60;
        result.swingRhythmTotal = 1666;
        DBHelper.getInstance(context).insertMtGraph(Arrays.asList(result));
        return id;
    }

    /** Opens the screen and waits until the analyses are in and the loading dialog is gone. */
    private static MtAllInfoViewActivity open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, and visible() attaches the window so the fragment
        // views are laid out and can be drawn.
        return open(Robolectric.buildActivity(MtAllInfoViewActivity.class, intent).setup().visible());
    }

    private static MtAllInfoViewActivity open(ActivityController<MtAllInfoViewActivity> screen) throws InterruptedException {
        MtAllInfoViewActivity activity = screen.get();
        // Taken right after setup, the latest dialog is the loading one. The loop polls up to 1500
        // × 20 ms, about 30 s: the sleep lets the background analysis thread run, and idling the
        // main looper delivers what it posts back. The last idle runs anything posted as the
        // dialog closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1500 && loading.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the view of the first attached fragment of the given class. When no such tab exists,
     * the AssertionError fails the test with the class's simple name.
     */
    private static View page(MtAllInfoViewActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Fails with a cast or null error when the id is missing from root or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int stars(View root, int id) {
        // The Robolectric shadow reports which resource the drawable was inflated from, so the
        // result can be compared directly with R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The highlighted cell (0-4) of a movement bar, -1 for none. */
    private static int level(View pane, int id) {
        // Returns the index of the first of the five cells whose ColorDrawable background has
        // colour color_05. A bar with no analysis has no such cell, which gives -1.
        View bar = pane.findViewById(id);
        int[] cells = {R.id.view_item_1, R.id.view_item_2, R.id.view_item_3, R.id.view_item_4, R.id.view_item_5};
        for (int i = 0; i < cells.length; i++) {
            if (((android.graphics.drawable.ColorDrawable) bar.findViewById(cells[i]).getBackground()).getColor()
                    == RuntimeEnvironment.getApplication().getColor(R.color.color_05)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts an evaluation chart draws (its labels are drawn as images). */
    private static List<String> chartTexts(View graph) {
        final List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is overridden, so the list holds
        // exactly the strings drawn through it, in drawing order. The 350×240 bitmap just gives
        // the canvas something to draw on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(350, 240, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        graph.draw(canvas);
        return texts;
    }

    @Test
    public void oneSwingIsAnalysedStoredAndShownInEveryTab() throws Exception {
        // The row starts with no stored result, so a non-null result after opening proves the
        // screen saved its analysis.
        String id = sampleSwing();
        MtAllInfoViewActivity activity = open(new Intent().putExtra("key_value_1", id));

        assertNotNull(DBHelper.getInstance(context).queryMtGraphResult(id));
        assertEquals("Swing analysis", text(activity.getWindow().getDecorView(), R.id.title_text));

        View speed = page(activity, MTRotationSpeedViewFragment.class);
        assertEquals("Rotation speed\n480", text(speed, R.id.tv_mt_speed));
        assertEquals("Time (s)\n0.13", text(speed, R.id.tv_mt_time));
        assertEquals("Distance (yd)\n249", text(speed, R.id.tv_mt_distance));
        assertEquals(R.drawable.img_stars_3, stars(speed, R.id.start_img_1_1));
        assertEquals(R.drawable.img_stars_5, stars(speed, R.id.start_img_1_2));
        // Without "key_value_2" the second column stays GONE. The header shows the row's
        // "2017-10-23 12:36:12" reformatted as "2017/10/23 12:36".
        assertEquals(View.GONE, speed.findViewById(R.id.content_layout_2).getVisibility());
        assertEquals("2017/10/23 12:36", text(speed.findViewById(R.id.header_bar_1), R.id.mt_pager_header_time_text_1));
        assertEquals("1W", text(speed.findViewById(R.id.header_bar_1), R.id.mt_pager_header_info_text_1));

        View angle = page(activity, MTAngleViewFragment.class).findViewById(R.id.scrollView_1);
        assertEquals("30", text(angle, R.id.tv_forward_item_1));
        assertEquals("-75", text(angle, R.id.tv_rotation_item_2));
        assertEquals("-8", text(angle, R.id.tv_horizontal_item_4));
        assertEquals("-75", text(angle, R.id.tv_change_rotation_item_1));
        assertEquals("145", text(angle, R.id.tv_change_rotation_item_3));

        View movement = page(activity, MTMovementViewFragment.class).findViewById(R.id.scrollView_1);
        assertEquals(2, level(movement, R.id.mt_move_item_left_right_1));
        assertEquals(3, level(movement, R.id.mt_move_item_left_right_3));
        assertEquals(3, level(movement, R.id.mt_move_item_up_dwon_3));

        View rhythm = page(activity, MTSwingRhythmFragment.class).findViewById(R.id.scrollView_1);
        assertEquals("0.85秒", text(rhythm, R.id.mt_move_speed_item_1));
        assertEquals(50, ((ProgressBar) rhythm.findViewById(R.id.mt_move_speed_item_2)).getProgress());
        assertEquals("50%", text(rhythm, R.id.mt_move_speed_item_3));
        assertEquals("0.25秒", text(rhythm, R.id.mt_move_rotation_item_1));
        assertEquals("1.70秒", text(rhythm, R.id.mt_move_rhythm_item_1));

        View evaluation = page(activity, MTEvaluationViewFragment.class);
        assertEquals(Arrays.asList("Total", "67", "点"), chartTexts(evaluation.findViewById(R.id.graph_view)));
        assertEquals("Distance (yd)\n249", text(evaluation, R.id.tv_mt_distance));
    }

    @Test
    public void aRestoredScreenShowsTheResultsItHadBeenGiven() throws Exception {
        // The controller is kept so the same screen can be recreated. Each open() call waits on
        // the dialog that is newest at that moment.
        ActivityController<MtAllInfoViewActivity> screen = Robolectric.buildActivity(MtAllInfoViewActivity.class,
                new Intent().putExtra("key_value_1", sampleSwing())).setup().visible();
        open(screen);
        // the pages were made before the analysis was in, which reached them later
        assertEquals("Rotation speed\n480", text(page(open(screen.recreate()), MTRotationSpeedViewFragment.class), R.id.tv_mt_speed));
    }

    @Test
    public void twoSwingsAreShownSideBySide() throws Exception {
        // Both ids plus itemIs_TwoValue true select comparison mode: the title changes, the info
        // button is hidden, and every tab fills a second column from the stored row.
        MtAllInfoViewActivity activity = open(new Intent().putExtra("key_value_1", sampleSwing())
                .putExtra("key_value_2", storedSwing("stored")).putExtra("itemIs_TwoValue", true));

        View decor = activity.getWindow().getDecorView();
        assertEquals("Swing comparison", text(decor, R.id.title_text));
        assertEquals(View.GONE, decor.findViewById(R.id.operateRelativeLayout).getVisibility());

        View speed = page(activity, MTRotationSpeedViewFragment.class);
        assertEquals(View.VISIBLE, speed.findViewById(R.id.content_layout_2).getVisibility());
        assertEquals("Rotation speed\n480", text(speed, R.id.tv_mt_speed));
        assertEquals("Rotation speed\n400", text(speed, R.id.tv_mt_speed_2));
        assertEquals("Time (s)\n0.31", text(speed, R.id.tv_mt_time_2));
        assertEquals("Distance (yd)\n164", text(speed, R.id.tv_mt_distance_2));
        assertEquals(R.drawable.img_stars_5, stars(speed, R.id.start_img_2_1));
        assertEquals(R.drawable.img_stars_0, stars(speed, R.id.start_img_2_2));
        assertEquals("2024/05/06 07:08", text(speed.findViewById(R.id.header_bar_2), R.id.mt_pager_header_time_text_1));
        assertEquals("7I·practice", text(speed.findViewById(R.id.header_bar_2), R.id.mt_pager_header_info_text_1));

        // In comparison mode the two swings are in scrollView_1 and scrollView_2 of the same
        // fragment; the stored -12.5 shows as "-13".
        View angle = page(activity, MTAngleViewFragment.class);
        assertEquals("-75", text(angle.findViewById(R.id.scrollView_1), R.id.tv_rotation_item_2));
        assertEquals("-13", text(angle.findViewById(R.id.scrollView_2), R.id.tv_rotation_item_2));

        View movement = page(activity, MTMovementViewFragment.class).findViewById(R.id.scrollView_2);
        // The stored fbFrontFinishLev of 4 highlights the fifth cell, index 4.
        assertEquals(4, level(movement, R.id.mt_move_item_font_back_3));

        View rhythm = page(activity, MTSwingRhythmFragment.class).findViewById(R.id.scrollView_2);
        assertEquals("1.00秒", text(rhythm, R.id.mt_move_speed_item_1));
        assertEquals("60%", text(rhythm, R.id.mt_move_speed_item_3));
        assertEquals("1.67秒", text(rhythm, R.id.mt_move_rhythm_item_1));

        View evaluation = page(activity, MTEvaluationViewFragment.class);
        assertEquals(Arrays.asList("Total", "67", "点"), chartTexts(evaluation.findViewById(R.id.graph_view)));
        assertEquals(Arrays.asList("Total", "42", "点"), chartTexts(evaluation.findViewById(R.id.graph_view_2)));
    }

    @Test
    public void infoDialogShowsDateClubGenderAndTag() throws Exception {
        // A single stored swing keeps operateRelativeLayout visible. Clicking it opens the info
        // dialog, which then becomes the latest dialog.
        MtAllInfoViewActivity activity = open(new Intent().putExtra("key_value_1", storedSwing("stored")));

        activity.findViewById(R.id.operateRelativeLayout).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("2024/05/06 07:08", ((TextView) info.findViewById(R.id.video_create_time_text)).getText().toString());
        assertEquals("7I", ((TextView) info.findViewById(R.id.video_clubType_text)).getText().toString());
        assertEquals("female", ((TextView) info.findViewById(R.id.video_sex_text)).getText().toString());
        assertEquals("practice", ((TextView) info.findViewById(R.id.video_tag_text)).getText().toString());

        // The close area must dismiss the dialog itself, not just hide its content.
        info.findViewById(R.id.closeVideoInfoRelativeLayout).performClick();
        assertEquals(false, info.isShowing());
    }

    @Test
    public void aSwingWithoutAnalysisShowsDashesAndIsNotStored() throws Exception {
        // This row has neither tracker paths nor a result, so no analysis can be made for it. It
        // goes in as the second swing, while the stored one fills the first column.
        WWVideoInfo noTracker = new WWVideoInfo();
        noTracker.video_id = "no-tracker";
        noTracker.video_path = "";
        noTracker.video_date = "2024-05-06 07:08:09";
        DBHelper.getInstance(context).insertVideoInfos(Arrays.asList(noTracker));
        MtAllInfoViewActivity activity = open(new Intent().putExtra("key_value_1", storedSwing("stored"))
                .putExtra("key_value_2", "no-tracker").putExtra("itemIs_TwoValue", true));

        // A swing that could not be analysed leaves no stored result, and every value for it shows
        // "---" or no highlighted cell.
        assertNull(DBHelper.getInstance(context).queryMtGraphResult("no-tracker"));
        View speed = page(activity, MTRotationSpeedViewFragment.class);
        assertEquals("Rotation speed\n400", text(speed, R.id.tv_mt_speed));
        assertEquals("Rotation speed\n---", text(speed, R.id.tv_mt_speed_2));
        assertEquals("Time (s)\n---", text(speed, R.id.tv_mt_time_2));
        assertEquals("Distance (yd)\n---", text(speed, R.id.tv_mt_distance_2));
        View angle = page(activity, MTAngleViewFragment.class).findViewById(R.id.scrollView_2);
        assertEquals("---", text(angle, R.id.tv_forward_item_1));
        assertEquals("---", text(angle, R.id.tv_change_horizontal_item_3));
        assertEquals(-1, level(page(activity, MTMovementViewFragment.class).findViewById(R.id.scrollView_2),
                R.id.mt_move_item_left_right_1));
        assertEquals("Distance (yd)\n---", text(page(activity, MTEvaluationViewFragment.class), R.id.tv_mt_distance_2));
    }
}
