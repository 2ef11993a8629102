/*
 * Stores golf swing video records, two-video pairings, drawn graph overlays and motion analysis
 * results in one SQLite database, reached through a lazily created shared DBHelper that wraps
 * SQLiteHelper. Each public method asks the helper for a database and runs its statements between
 * beginTransaction and endTransaction, marking success only if nothing threw. Exceptions are
 * printed and swallowed, so callers get a rolled-back write, null, an empty list or the rows read
 * so far instead of an error. Video rows are keyed by video_id, pairs name two video ids, and each
 * graph row is keyed "g_" plus its owner's id, which is then written back to the owner's draw id
 * column. Removing a video cascades by hand to its graphs and pairings, while motion results,
 * looked up by video id, are left alone. Video paths are URL-encoded on write and decoded on read,
 * and rotation speed arrays are kept as comma-joined text.
 */
package jp.co.dradania.exilimanalyzerforgolf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.TwoVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWGraphInfo;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;

/**
 * Every method goes through the one SQLiteHelper held in dbHelper and keeps no database reference
 * between calls. Each call fetches the database again and ends its own transaction before
 * returning.
 */
public class DBHelper {

    /**
     * Set by getInstance on first use; close() leaves it set, so later getInstance calls hand back
     * this same object.
     */
    public static DBHelper mDBHelper;
    /**
     * Owns the connection; each method below asks it for a readable or writable database on every
     * call.
     */
    private SQLiteHelper dbHelper;

    /**
     * Creates the instance on the first call only. The Context passed then is the one that reaches
     * SQLiteHelper; contexts passed on later calls are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(context);
        }
        return mDBHelper;
    }

    /**
     * Private so instances come only from getInstance; hands the database file name and schema
     * version to SQLiteHelper.
     */
    private DBHelper(Context context) {
        dbHelper = new SQLiteHelper(context, DB_NAME, DB_VERSION);
    }

    /**
     * Asks for the writable database and closes it, then closes the helper itself. The shared
     * instance field is not cleared, so code holding this object keeps calling into the same
     * helper afterwards.
     */
    public void close() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.close();
        dbHelper.close();
    }

    /**
     * Schema version given to SQLiteHelper; it is static but not final, and the constructor is the
     * only place that reads it.
     */
    private static int DB_VERSION = 3;

    /**
     * File name of the database, followed by the four table names every query and write below
     * addresses.
     */
    public static final String DB_NAME = "ww_casio_golf.db";
    public static final String TB_TWO_VIDEO = "tb_two_videos";
    public static final String TB_VIDEO = "tb_videos";
    public static final String TB_DRAW_GRAPH = "tb_draw_graph";
    public static final String TB_MT_GRAPH = "tb_mt_graph";


    /**
     * Columns of the pair table: the pair id, the two member video ids, one edit flag per member
     * (written as 1 or 0), the graph id of the pair's drawing, and the date supplied when the pair
     * was added.
     */
    public static final String TWO_ID = "t_id";
    public static final String TWO_ID_1 = "t_v_id_1";
    public static final String TWO_ID_2 = "t_v_id_2";
    public static final String TWO_IS_EDIT_1 = "tis_edit_1";
    public static final String TWO_IS_EDIT_2 = "tis_edit_2";
    public static final String TWO_DRAW_ID = "t_graph_id";
    public static final String TWO_DATE = "t_date";

    /**
     * Columns of the graph table. A single-video drawing fills the video id, data, width and angle
     * columns; a pair drawing fills the pair id and the numbered _1 and _2 columns. Both kinds
     * share the g_id key, built as "g_" plus the owner id, so a row read by id leaves the other
     * kind's columns unset.
     */
    public static final String GRAPH_TWO_VIDEO_ID = "g_t_id";
    public static final String GRAPH_VIDEO_ID = "g_v_id";
    public static final String GRAPH_DATA = "g_data";
    public static final String GRAPH_DATA_1 = "g_data_1";
    public static final String GRAPH_DATA_2 = "g_data_2";
    public static final String GRAPH_W = "g_w";
    public static final String GRAPH_W_1 = "g_w_1";
    public static final String GRAPH_W_2 = "g_w_2";
    public static final String GRAPH_H_1 = "g_h_1";
    public static final String GRAPH_H_2 = "g_h_2";
    public static final String GRAPH_H = "g_h";
    public static final String GRAPH_ANGLE = "g_angle";
    public static final String GRAPH_ANGLE_1 = "g_angle_1";
    public static final String GRAPH_ANGLE_2 = "g_angle_2";
    public static final String GRAPH_REVERSAL_1 = "g_reversal_1";
    public static final String GRAPH_REVERSAL_2 = "g_reversal_2";
    public static final String GRAPH_ID = "g_id";

    /**
     * Columns of the video table. insertVideoInfos writes all of them except video_is_delete,
     * which only deleteVideInfos sets, and obtainVideoWithCursor reads them back into WWVideoInfo,
     * again skipping the delete flag.
     */
    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_PATH = "video_path";
    public static final String VIDEO_REL_PATH = "video_rel_path";
    public static final String VIDEO_BVH_PATH = "video_bvh_path";
    public static final String VIDEO_SWG_PATH = "video_swg_path";
    public static final String VIDEO_NAME = "video_name";
    public static final String VIDEO_WIDTH = "video_width";
    public static final String VIDEO_HEIGHT = "video_height";
    public static final String VIDEO_DATE = "video_date";
    public static final String VIDEO_DURATION = "video_duration";
    public static final String VIDEO_THUMB_IMG_PATH = "video_thumb_img_path";
    public static final String VIDEO_FPS = "video_fps";
    public static final String VIDEO_FAVORITE = "video_favorite";
    public static final String VIDEO_IS_DELETE = "video_is_delete";
    public static final String VIDEO_IS_EDIT = "video_is_edit";
    public static final String VIDEO_SCENE_IMAGE = "video_scene_image";
    public static final String VIDEO_SUBJECT_AREA = "video_subject_area";
    public static final String VIDEO_DRAW_ID = "video_graph_id";
    public static final String VIDEO_ROTATION = "video_rotation";
    /**
     * The five split-point columns; updateVideoPointTimeUs picks among them by index 0 to 4, so
     * split 1 is index 0.
     */
    public static final String VIDEO_THUMB_IMG_SPLIT_1_TS = "video_thumb_split_1_ts";
    public static final String VIDEO_THUMB_IMG_SPLIT_2_TS = "video_thumb_split_2_ts";
    public static final String VIDEO_THUMB_IMG_SPLIT_3_TS = "video_thumb_split_3_ts";
    public static final String VIDEO_THUMB_IMG_SPLIT_4_TS = "video_thumb_split_4_ts";
    public static final String VIDEO_THUMB_IMG_SPLIT_5_TS = "video_thumb_split_5_ts";
    public static final String VIDEO_THUMB_IMG_BVH_TS = "video_bvh_ts";
    public static final String VIDEO_THUMB_IMG_VIDEO_OFFSET_TS = "video_video_offset_ts";
    public static final String VIDEO_TOTAL_TIME_US = "video_total_time_us";

    /**
     * Read back with getString, and overwritten by setVideoCmtFlag, updateVideoWithMtData and
     * updateVideoWithRelData as well as by insertVideoInfos.
     */
    public static final String VIDEO_CMT_FLAG = "video_cmt_flag";
    public static final String VIDEO_PLAY_RATE = "video_play_rate";
    public static final String VIDEO_PLAY_REVERSAL = "video_play_reversal";
    /**
     * The literal, not the constant name, is what reads and writes address; renaming it would stop
     * them matching the existing column. Written from frameRateRatio and read back with getDouble.
     */
    public static final String VIDEO_FRAME_RATE_RATIO = "video_frame_rate_ration";
    /**
     * Same as above: this literal is the stored column name.
     */
    public static final String VIDEO_IS_SPILITED = "video_is_spilited";
    public static final String VIDEO_3D_BOX_TYPE = "video_3d_box_type";

    /**
     * Columns of the motion result table. insertMtGraph writes every one except mt_id, and
     * queryMtGraphResult reads every one including mt_id into GolfResult, so a column added to or
     * removed from one list needs the same change in the other.
     */
    public static final String MT_ID = "mt_id";
    public static final String MT_VIDEO_ID = "mt_v_id";
    public static final String MT_FILE_NAME = "mt_file_name";
    public static final String MT_HANDEDNESS = "mt_person_handedness";
    public static final String MT_GENDER = "mt_person_gender";
    public static final String MT_AGE = "mt_person_age";
    public static final String MT_HEIGHT = "mt_person_height";
    public static final String MT_WEIGHT = "mt_person_weight";
    public static final String MT_GOLF_CLUB = "mt_golf_club";
    public static final String MT_TAG = "mt_tag";
    public static final String MT_VIDEO_DATE = "mt_v_date";
    public static final String MT_CLUB_TYPE = "mt_club_type";
    public static final String MT_POTENTIAL_DISTANCE = "mt_potential_distance";
    public static final String MT_ROTATION_SPEED = "mt_rotation_speed";
    public static final String MT_ROTATION_TIME = "mt_rotation_time";
    /**
     * Holds the rotation speed array as comma-joined text; see mtRotationSpeedDataToString and
     * mtRotationSpeedToDouble.
     */
    public static final String MT_ROTATION_DATA = "mt_rotation_data";
    public static final String MT_ANGLE_ADDRESS_FORWARD = "mt_angle_address_forward";
    public static final String MT_ANGLE_ADDRESS_ROTATION = "mt_angle_address_rotation";
    public static final String MT_ANGLE_ADDRESS_HORIZONTAL = "mt_angle_address_horizontal";
    public static final String MT_ANGLE_TOP_FORWARD = "mt_angle_top_forward";
    public static final String MT_ANGLE_TOP_ROTATION = "mt_angle_top_rotation";
    public static final String MT_ANGLE_TOP_HORIZONTAL = "mt_angle_top_horizontal";
    public static final String MT_ANGLE_FRONT_FORWARD = "mt_angle_front_forward";
    public static final String MT_ANGLE_FRONT_ROTATION = "mt_angle_front_rotation";
    public static final String MT_ANGLE_FRONT_HORIZONTAL = "mt_angle_front_horizontal";
    public static final String MT_ANGLE_FINISH_FORWARD = "mt_angle_finish_forward";
    public static final String MT_ANGLE_FINISH_ROTATION = "mt_angle_finish_rotation";
    public static final String MT_ANGLE_FINISH_HORIZONTAL = "mt_angle_finish_horizontal";
    public static final String MT_ANGLE_MIN_FORWARD = "mt_angle_min_forward";
    public static final String MT_ANGLE_MIN_ROTATION = "mt_angle_min_rotation";
    public static final String MT_ANGLE_MIN_HORIZONTAL = "mt_angle_min_horizontal";
    public static final String MT_ANGLE_MAX_FORWARD = "mt_angle_max_forward";
    public static final String MT_ANGLE_MAX_ROTATION = "mt_angle_max_rotation";
    public static final String MT_ANGLE_MAX_HORIZONTAL = "mt_angle_max_horizontal";
    public static final String MT_ANGLE_WIDTH_FORWARD = "mt_angle_width_forward";
    public static final String MT_ANGLE_WIDTH_ROTATION = "mt_angle_width_rotation";
    public static final String MT_ANGLE_WIDTH_HORIZONTAL = "mt_angle_width_horizontal";
    public static final String MT_MOVEMENT_LR_ADDRESS_TOP = "mt_movement_lr_address_top";
    /**
     * The _LEV columns are read back with getInt, while the movement values they sit beside are
     * read with getDouble.
     */
    public static final String MT_MOVEMENT_LR_ADDRESS_TOP_LEV = "mt_movement_lr_address_top_lev";
    public static final String MT_MOVEMENT_LR_TOP_FRONT = "mt_movement_lr_top_front";
    public static final String MT_MOVEMENT_LR_TOP_FRONT_LEV = "mt_movement_lr_top_front_lev";
    public static final String MT_MOVEMENT_LR_FRONT_FINISH = "mt_movement_lr_front_finish";
    public static final String MT_MOVEMENT_LR_FRONT_FINISH_LEV = "mt_movement_lr_front_finish_lev";
    public static final String MT_MOVEMENT_UD_ADDRESS_TOP = "mt_movement_ud_address_top";
    public static final String MT_MOVEMENT_UD_ADDRESS_TOP_LEV = "mt_movement_ud_address_top_lev";
    public static final String MT_MOVEMENT_UD_TOP_FRONT = "mt_movement_ud_top_front";
    public static final String MT_MOVEMENT_UD_TOP_FRONT_LEV = "mt_movement_ud_top_front_lev";
    public static final String MT_MOVEMENT_UD_FRONT_FINISH = "mt_movement_ud_front_finish";
    public static final String MT_MOVEMENT_UD_FRONT_FINISH_LEV = "mt_movement_ud_front_finish_lev";
    public static final String MT_MOVEMENT_FB_ADDRESS_TOP = "mt_movement_fb_address_top";
    public static final String MT_MOVEMENT_FB_ADDRESS_TOP_LEV = "mt_movement_fb_address_top_lev";
    public static final String MT_MOVEMENT_FB_TOP_FRONT = "mt_movement_fb_top_front";
    public static final String MT_MOVEMENT_FB_TOP_FRONT_LEV = "mt_movement_fb_top_front_lev";
    public static final String MT_MOVEMENT_FB_FRONT_FINISH = "mt_movement_fb_front_finish";
    public static final String MT_MOVEMENT_FB_FRONT_FINISH_LEV = "mt_movement_fb_front_finish_lev";
    public static final String MT_RHYTHM_ADDRESS_TOP_TIME = "mt_rhythm_address_top_time";
    public static final String MT_RHYTHM_ADDRESS_TOP_RATIO = "mt_rhythm_address_top_ratio";
    public static final String MT_RHYTHM_TOP_FRONT_TIME = "mt_rhythm_top_front_time";
    public static final String MT_RHYTHM_TOP_FRONT_RATIO = "mt_rhythm_top_front_ratio";
    public static final String MT_RHYTHM_FRONT_FINISH_TIME = "mt_rhythm_front_finish_time";
    public static final String MT_RHYTHM_FRONT_FINISH_RATIO = "mt_rhythm_front_finish_ratio";
    public static final String MT_RHYTHM_TOTAL_TIME = "mt_rhythm_total_time";
    /**
     * All six score columns are read back with getInt.
     */
    public static final String MT_EVALUATION_TOTAL_SCORE = "mt_evaluation_total_score";
    public static final String MT_EVALUATION_SPEED_SCORE = "mt_evaluation_speed_score";
    public static final String MT_EVALUATION_TIME_SCORE = "mt_evaluation_time_score";
    public static final String MT_EVALUATION_RHYTHM_SCORE = "mt_evaluation_rhythm_score";
    public static final String MT_EVALUATION_TOP_ANGLE_SCORE = "mt_evaluation_top_angle_score";
    public static final String MT_EVALUATION_ROTATION_ANGLE_SCORE = "mt_evaluation_rotation_angle_score";


    /**
     * Writes each video with replace() inside one transaction. An exception on any entry skips
     * setTransactionSuccessful, and endTransaction then rolls back every row already written.
     * replace() itself reports a failed row by returning -1 rather than throwing, so such a row is
     * skipped without aborting the batch. Null or empty input returns at once.
     */
    public void insertVideoInfos(List<WWVideoInfo> _list) {
        if (_list == null || _list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues videoValues;
            for (WWVideoInfo videoInfo : _list) {
                // A fresh ContentValues per video keeps a value put for the previous entry from
                // leaking into this row.
                videoValues = new ContentValues();
                videoValues.put(VIDEO_ID, videoInfo.video_id);
                // The path is stored URL-encoded and decoded again in obtainVideoWithCursor; for
                // example "/sdcard/DCIM/My swing.mp4" is stored as
                // "%2Fsdcard%2FDCIM%2FMy+swing.mp4". A null path makes encode throw, which rolls
                // back the whole batch.
                videoValues.put(VIDEO_PATH, URLEncoder.encode(videoInfo.video_path, "UTF-8"));
                videoValues.put(VIDEO_NAME, videoInfo.video_name);
                videoValues.put(VIDEO_WIDTH, videoInfo.video_width);
                videoValues.put(VIDEO_HEIGHT, videoInfo.video_height);
                videoValues.put(VIDEO_DATE, videoInfo.video_date);
                videoValues.put(VIDEO_DURATION, videoInfo.video_druation);
                videoValues.put(VIDEO_THUMB_IMG_PATH, videoInfo.thumbImgPath);
                videoValues.put(VIDEO_FPS, videoInfo.video_fps);
                videoValues.put(VIDEO_FAVORITE, videoInfo.isFavorate);
                videoValues.put(VIDEO_IS_EDIT, videoInfo.isEdit);
                videoValues.put(VIDEO_SCENE_IMAGE, videoInfo.scene_image);
                videoValues.put(VIDEO_SUBJECT_AREA, videoInfo.subject_area);
                videoValues.put(VIDEO_DRAW_ID, videoInfo.graphId);
                videoValues.put(VIDEO_ROTATION, videoInfo.video_rotation);
                videoValues.put(VIDEO_PLAY_RATE, videoInfo.playRate);
                videoValues.put(VIDEO_PLAY_REVERSAL, videoInfo.playReversal);
                videoValues.put(VIDEO_IS_SPILITED, videoInfo.isSpilited);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_1_TS, videoInfo.splitTimeUs1);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_2_TS, videoInfo.splitTimeUs2);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_3_TS, videoInfo.splitTimeUs3);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_4_TS, videoInfo.splitTimeUs4);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_5_TS, videoInfo.splitTimeUs5);
                videoValues.put(VIDEO_THUMB_IMG_BVH_TS, videoInfo.bvhOffsetTimeUs);
                videoValues.put(VIDEO_THUMB_IMG_VIDEO_OFFSET_TS, videoInfo.videoOffsetTimeUs);
                videoValues.put(VIDEO_TOTAL_TIME_US, videoInfo.totalTimeUs);
                videoValues.put(VIDEO_BVH_PATH, videoInfo.bvhPath);
                videoValues.put(VIDEO_FRAME_RATE_RATIO, videoInfo.frameRateRatio);
                videoValues.put(VIDEO_3D_BOX_TYPE, videoInfo.boxType);
                videoValues.put(VIDEO_REL_PATH, videoInfo.relPath);
                videoValues.put(VIDEO_SWG_PATH, videoInfo.swgPath);

                // video_is_delete is never put, so a row written here carries whatever value the
                // table gives an omitted column rather than an explicit 0.
                videoValues.put(VIDEO_CMT_FLAG, videoInfo.cmtFlag);

                // Whether replace() overwrites an existing row or adds another one for the same
                // video_id depends on a unique key on that column in the table definition.
                db.replace(TB_VIDEO, null, videoValues);
            }
            // Reached only when every entry went through without throwing; endTransaction commits
            // only if this mark was made.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft delete: each video is marked deleted so getVideos stops returning it, while
     * getAllVideos, getVideosWithMt and getVideoById still find it. Motion results for the video
     * stay in place. All entries share one transaction.
     */
    public void deleteVideInfos(List<WWVideoInfo> _list) {
        if (_list == null || _list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues videoValues;
            for (WWVideoInfo videoInfo : _list) {
                // Video rows are only flagged as deleted; their graphs and pairings are removed
                videoValues = new ContentValues();
                videoValues.put(VIDEO_IS_DELETE, 1);
                db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{videoInfo.video_id});
                db.delete(TB_DRAW_GRAPH, GRAPH_VIDEO_ID + " =?", new String[]{videoInfo.video_id});
                // Removes every pair in which this video is either member; both placeholders are
                // bound to the same id.
                db.delete(TB_TWO_VIDEO, TWO_ID_1 + " =? or " + TWO_ID_2 + " =?", new String[]{videoInfo.video_id, videoInfo.video_id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Hard delete: removes the video row itself together with its graphs and every pair containing
     * it, all in one transaction. Motion result rows for the video remain.
     */
    public void removeVideInfos(List<WWVideoInfo> _list) {
        if (_list == null || _list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (WWVideoInfo videoInfo : _list) {
                db.delete(TB_VIDEO, VIDEO_ID + " =?", new String[]{videoInfo.video_id});
                db.delete(TB_DRAW_GRAPH, GRAPH_VIDEO_ID + " =?", new String[]{videoInfo.video_id});
                db.delete(TB_TWO_VIDEO, TWO_ID_1 + " =? or " + TWO_ID_2 + " =?", new String[]{videoInfo.video_id, videoInfo.video_id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every video whose video_is_spilited value equals type, rows flagged as deleted
     * included. type is an int, so concatenating it yields plain SQL such as "... WHERE
     * video_is_spilited = 1". The list is never null: it is empty when nothing matches, and holds
     * the rows read so far if a throw ends the loop.
     */
    public List<WWVideoInfo> getVideosWithMt(int type) {
        List<WWVideoInfo> videos = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            String sql = "SELECT * FROM " + TB_VIDEO + " WHERE " + VIDEO_IS_SPILITED + " = " + type;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WWVideoInfo videoInfo = obtainVideoWithCursor(cursor);
                    videos.add(videoInfo);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return videos;
    }

    /**
     * Returns every row of the video table, soft-deleted ones included; the list is never null.
     */
    public List<WWVideoInfo> getAllVideos() {
        List<WWVideoInfo> videos = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            String sql = "SELECT * FROM " + TB_VIDEO;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WWVideoInfo videoInfo = obtainVideoWithCursor(cursor);
                    videos.add(videoInfo);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return videos;
    }

    /**
     * Returns only videos whose delete flag is exactly 0. Unlike the other list readers this
     * starts with null and builds the list only once a cursor comes back, so callers must handle a
     * null result. A NULL flag does not satisfy "= 0" in SQL, so rows written without the flag
     * appear here only if the table defaults it to 0.
     */
    public List<WWVideoInfo> getVideos() {
        List<WWVideoInfo> videos = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            String sql = "SELECT * FROM " + TB_VIDEO + " WHERE " + VIDEO_IS_DELETE + " = 0";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                videos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    WWVideoInfo videoInfo = obtainVideoWithCursor(cursor);
                    videos.add(videoInfo);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return videos;
    }

    /**
     * Looks up a video by id whatever its delete flag. An empty or null id returns null without a
     * query, as does an id with no row. If several rows matched, the loop would keep the last one.
     */
    public WWVideoInfo getVideoById(String _id) {
        WWVideoInfo videoInfo = null;
        if (TextUtils.isEmpty(_id)) {
            return videoInfo;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // The id is bound as a selection argument here, whereas getVideosWithMt places its
            // integer straight into the SQL text.
            Cursor cursor = db.query(TB_VIDEO, null, VIDEO_ID + " =?", new String[]{_id}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    videoInfo = obtainVideoWithCursor(cursor);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return videoInfo;
    }

    /**
     * Maps the cursor's current row to a new WWVideoInfo by column name, so the column order of
     * SELECT * does not matter. The caller positions and closes the cursor. The delete flag is not
     * copied.
     */
    private WWVideoInfo obtainVideoWithCursor(Cursor cursor) {
        WWVideoInfo videoInfo = new WWVideoInfo();
        videoInfo.video_id = cursor.getString(cursor.getColumnIndex(VIDEO_ID));
        try {
            // Reverses the encoding applied in insertVideoInfos. Only UnsupportedEncodingException
            // is caught here, and Java always supports UTF-8; any other exception, such as one
            // from a NULL path column, goes up to the calling query's handler.
            videoInfo.video_path = URLDecoder.decode(cursor.getString(cursor.getColumnIndex(VIDEO_PATH)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        videoInfo.video_name = cursor.getString(cursor.getColumnIndex(VIDEO_NAME));
        videoInfo.video_date = cursor.getString(cursor.getColumnIndex(VIDEO_DATE));
        videoInfo.video_druation = cursor.getInt(cursor.getColumnIndex(VIDEO_DURATION));
        videoInfo.video_rotation = cursor.getInt(cursor.getColumnIndex(VIDEO_ROTATION));
        videoInfo.thumbImgPath = cursor.getString(cursor.getColumnIndex(VIDEO_THUMB_IMG_PATH));
        videoInfo.video_width = cursor.getInt(cursor.getColumnIndex(VIDEO_WIDTH));
        videoInfo.video_height = cursor.getInt(cursor.getColumnIndex(VIDEO_HEIGHT));
        // The frame rate is kept as a string, while frameRateRatio below is a double.
        videoInfo.video_fps = cursor.getString(cursor.getColumnIndex(VIDEO_FPS));
        videoInfo.isFavorate = cursor.getInt(cursor.getColumnIndex(VIDEO_FAVORITE));
        videoInfo.isEdit = cursor.getInt(cursor.getColumnIndex(VIDEO_IS_EDIT));
        videoInfo.scene_image = cursor.getInt(cursor.getColumnIndex(VIDEO_SCENE_IMAGE));
        videoInfo.subject_area = cursor.getInt(cursor.getColumnIndex(VIDEO_SUBJECT_AREA));
        videoInfo.playRate = cursor.getInt(cursor.getColumnIndex(VIDEO_PLAY_RATE));
        videoInfo.playReversal = cursor.getInt(cursor.getColumnIndex(VIDEO_PLAY_REVERSAL));
        videoInfo.graphId = cursor.getString(cursor.getColumnIndex(VIDEO_DRAW_ID));
        videoInfo.isSpilited = cursor.getInt(cursor.getColumnIndex(VIDEO_IS_SPILITED));
        videoInfo.splitTimeUs1 = cursor.getLong(cursor.getColumnIndex(VIDEO_THUMB_IMG_SPLIT_1_TS));
        videoInfo.splitTimeUs2 = cursor.getLong(cursor.getColumnIndex(VIDEO_THUMB_IMG_SPLIT_2_TS));
        videoInfo.splitTimeUs3 = cursor.getLong(cursor.getColumnIndex(VIDEO_THUMB_IMG_SPLIT_3_TS));
        videoInfo.splitTimeUs4 = cursor.getLong(cursor.getColumnIndex(VIDEO_THUMB_IMG_SPLIT_4_TS));
        videoInfo.splitTimeUs5 = cursor.getLong(cursor.getColumnIndex(VIDEO_THUMB_IMG_SPLIT_5_TS));
        videoInfo.bvhOffsetTimeUs = cursor.getLong(cursor.getColumnIndex(VIDEO_THUMB_IMG_BVH_TS));
        videoInfo.videoOffsetTimeUs = cursor.getLong(cursor.getColumnIndex(VIDEO_THUMB_IMG_VIDEO_OFFSET_TS));
        videoInfo.totalTimeUs = cursor.getLong(cursor.getColumnIndex(VIDEO_TOTAL_TIME_US));
        videoInfo.bvhPath = cursor.getString(cursor.getColumnIndex(VIDEO_BVH_PATH));
        videoInfo.frameRateRatio = cursor.getDouble(cursor.getColumnIndex(VIDEO_FRAME_RATE_RATIO));
        videoInfo.boxType = cursor.getInt(cursor.getColumnIndex(VIDEO_3D_BOX_TYPE));

        videoInfo.relPath = cursor.getString(cursor.getColumnIndex(VIDEO_REL_PATH));
        videoInfo.swgPath = cursor.getString(cursor.getColumnIndex(VIDEO_SWG_PATH));

        videoInfo.cmtFlag = cursor.getString(cursor.getColumnIndex(VIDEO_CMT_FLAG));

        return videoInfo;
    }

    /**
     * Works on a database the caller already holds and opens no transaction of its own, so the
     * update joins whatever transaction the caller has open.
     */
    private void setVideoCmtFlag(SQLiteDatabase db, String id, String flag) {
        ContentValues videoValues = new ContentValues();
        videoValues.put(VIDEO_CMT_FLAG, flag);
        db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
    }

    /**
     * Overwrites duration, split state and split times, offset and total times, bvh, rel and swg
     * paths, the cmt flag, frame-rate ratio and box type on existing rows matched by video_id.
     * Name, video_path, size, favorite, edit and playback settings are left untouched. An id with
     * no row updates nothing and inserts nothing. One transaction covers the whole list.
     */
    public void updateVideoWithMtData(List<WWVideoInfo> _list) {
        if (_list == null || _list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (WWVideoInfo videoInfo : _list) {
                ContentValues videoValues = new ContentValues();
                videoValues.put(VIDEO_DURATION, videoInfo.video_druation);
                videoValues.put(VIDEO_IS_SPILITED, videoInfo.isSpilited);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_1_TS, videoInfo.splitTimeUs1);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_2_TS, videoInfo.splitTimeUs2);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_3_TS, videoInfo.splitTimeUs3);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_4_TS, videoInfo.splitTimeUs4);
                videoValues.put(VIDEO_THUMB_IMG_SPLIT_5_TS, videoInfo.splitTimeUs5);
                videoValues.put(VIDEO_THUMB_IMG_BVH_TS, videoInfo.bvhOffsetTimeUs);
                videoValues.put(VIDEO_THUMB_IMG_VIDEO_OFFSET_TS, videoInfo.videoOffsetTimeUs);
                videoValues.put(VIDEO_TOTAL_TIME_US, videoInfo.totalTimeUs);
                videoValues.put(VIDEO_REL_PATH, videoInfo.relPath);
                videoValues.put(VIDEO_SWG_PATH, videoInfo.swgPath);

                videoValues.put(VIDEO_BVH_PATH, videoInfo.bvhPath);

                videoValues.put(VIDEO_CMT_FLAG, videoInfo.cmtFlag);

                videoValues.put(VIDEO_FRAME_RATE_RATIO, videoInfo.frameRateRatio);
                videoValues.put(VIDEO_3D_BOX_TYPE, videoInfo.boxType);
                db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{videoInfo.video_id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Narrower version of updateVideoWithMtData that rewrites only the rel path, swg path and cmt
     * flag of each listed video.
     */
    public void updateVideoWithRelData(List<WWVideoInfo> _list) {
        if (_list == null || _list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (WWVideoInfo videoInfo : _list) {
                ContentValues videoValues = new ContentValues();
                videoValues.put(VIDEO_REL_PATH, videoInfo.relPath);
                videoValues.put(VIDEO_SWG_PATH, videoInfo.swgPath);
                videoValues.put(VIDEO_CMT_FLAG, videoInfo.cmtFlag);
                db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{videoInfo.video_id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes timeUs into one of the five split columns chosen by index: 0 to 4 select split 1 to
     * 5, so index 2 writes video_thumb_split_3_ts. Any other index matches no case, so nothing is
     * updated but the empty transaction still commits. id is not checked for emptiness here.
     */
    public void updateVideoPointTimeUs(String id, int index, long timeUs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues videoValues = new ContentValues();
            switch (index) {
                case 0:
                    videoValues.put(VIDEO_THUMB_IMG_SPLIT_1_TS, timeUs);
                    db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
                    break;
                case 1:
                    videoValues.put(VIDEO_THUMB_IMG_SPLIT_2_TS, timeUs);
                    db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
                    break;
                case 2:
                    videoValues.put(VIDEO_THUMB_IMG_SPLIT_3_TS, timeUs);
                    db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
                    break;
                case 3:
                    videoValues.put(VIDEO_THUMB_IMG_SPLIT_4_TS, timeUs);
                    db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
                    break;
                case 4:
                    videoValues.put(VIDEO_THUMB_IMG_SPLIT_5_TS, timeUs);
                    db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
                    break;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes only the favorite column of each listed video. Entries with isDateInfo set are
     * skipped and touch no row, so a list that mixes them with real videos can be passed as is.
     */
    public void updateVideosFav(List<WWVideoInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (WWVideoInfo videoInfo : list) {
                if (videoInfo.isDateInfo) {
                    continue;
                }
                ContentValues videoValues = new ContentValues();
                videoValues.put(VIDEO_FAVORITE, videoInfo.isFavorate);
                db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{videoInfo.video_id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the reversal setting for one video; an empty or null id returns without opening the
     * database.
     */
    public void updateVideoplayReversal(String id, int reversal) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues videoValues = new ContentValues();
            videoValues.put(VIDEO_PLAY_REVERSAL, reversal);
            db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same pattern as updateVideoplayReversal, applied to the 3D box type column.
     */
    public void updateVideoplayBox3DType(String id, int type) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues videoValues = new ContentValues();
            videoValues.put(VIDEO_3D_BOX_TYPE, type);
            db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same pattern as updateVideoplayReversal, applied to the play rate column.
     */
    public void updateVideoPlayRate(String id, int playRate) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues videoValues = new ContentValues();
            videoValues.put(VIDEO_PLAY_RATE, playRate);
            db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the edit flag as 1 or 0 and the draw id for one video. insertVideoGraph calls it after
     * writing a graph and passes "g_" plus the video id. Unlike the setters above, id is not
     * checked for emptiness.
     */
    public void updateVideoEdit(String id, String drawId, boolean isEdit) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues videoValues = new ContentValues();
            videoValues.put(VIDEO_IS_EDIT, isEdit ? 1 : 0);
            videoValues.put(VIDEO_DRAW_ID, drawId);
            db.update(TB_VIDEO, videoValues, VIDEO_ID + " =?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds the list of pairs, resolving both member videos through getVideoById while this
     * cursor and transaction are still open. A member whose row carries only the delete flag still
     * resolves. Returns null if the cursor is null, otherwise a list that may be empty.
     */
    public List<TwoVideoInfo> getTwoVideosList() {
        List<TwoVideoInfo> list = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            String sql = "SELECT * FROM " + TB_TWO_VIDEO;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                list = new ArrayList<TwoVideoInfo>();
                while (cursor.moveToNext()) {
                    TwoVideoInfo videoInfo = new TwoVideoInfo();
                    videoInfo.twoVideoId = cursor.getString(cursor.getColumnIndex(TWO_ID));
                    videoInfo.addDate = cursor.getString(cursor.getColumnIndex(TWO_DATE));
                    videoInfo.isEdit1 = cursor.getInt(cursor.getColumnIndex(TWO_IS_EDIT_1));
                    videoInfo.isEdit2 = cursor.getInt(cursor.getColumnIndex(TWO_IS_EDIT_2));
                    videoInfo.graphId = cursor.getString(cursor.getColumnIndex(TWO_DRAW_ID));
                    videoInfo.videoID1 = cursor.getString(cursor.getColumnIndex(TWO_ID_1));
                    videoInfo.videoID2 = cursor.getString(cursor.getColumnIndex(TWO_ID_2));
                    videoInfo.videoInfo1 = getVideoById(videoInfo.videoID1);
                    videoInfo.videoInfo2 = getVideoById(videoInfo.videoID2);
                    // Drops a pair when either member has no video row: continue skips list.add
                    // while the cursor keeps advancing.
                    if (videoInfo.videoInfo1 == null || videoInfo.videoInfo2 == null) {
                        continue;
                    }
                    list.add(videoInfo);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return list;
    }

    /**
     * Unlike getTwoVideosList, a result object is created as soon as the cursor exists, so an
     * unknown id yields a TwoVideoInfo with default fields rather than null. Member videos are
     * attached even when a lookup finds nothing, leaving that member null. With several matching
     * rows the last one wins.
     */
    public TwoVideoInfo getTwoVideoWithId(String twoVideoId) {
        TwoVideoInfo videoInfo = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(TB_TWO_VIDEO, null, TWO_ID + " =?", new String[]{twoVideoId}, null, null, null);
            if (cursor != null) {
                videoInfo = new TwoVideoInfo();
                while (cursor.moveToNext()) {
                    videoInfo.twoVideoId = cursor.getString(cursor.getColumnIndex(TWO_ID));
                    videoInfo.addDate = cursor.getString(cursor.getColumnIndex(TWO_DATE));
                    videoInfo.isEdit1 = cursor.getInt(cursor.getColumnIndex(TWO_IS_EDIT_1));
                    videoInfo.isEdit2 = cursor.getInt(cursor.getColumnIndex(TWO_IS_EDIT_2));
                    videoInfo.graphId = cursor.getString(cursor.getColumnIndex(TWO_DRAW_ID));
                    videoInfo.videoID1 = cursor.getString(cursor.getColumnIndex(TWO_ID_1));
                    videoInfo.videoID2 = cursor.getString(cursor.getColumnIndex(TWO_ID_2));
                    videoInfo.videoInfo1 = getVideoById(videoInfo.videoID1);
                    videoInfo.videoInfo2 = getVideoById(videoInfo.videoID2);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return videoInfo;
    }

    /**
     * Adds a pair under a fresh id made from a random UUID with its dashes stripped, e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000, always 32 hex
     * characters. Both edit flags start at 0 and the draw id empty. Null input returns null
     * without touching the database.
     */
    public String insertTwoVideosInfo(TwoVideoInfo _videoInfo) {
        String twVideoId = null;
        if (_videoInfo == null) {
            return twVideoId;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues twoVideoValues = new ContentValues();
            twVideoId = UUID.randomUUID().toString().replaceAll("-", "");
            twoVideoValues.put(TWO_ID, twVideoId);
            twoVideoValues.put(TWO_DATE, _videoInfo.addDate);
            twoVideoValues.put(TWO_ID_1, _videoInfo.videoID1);
            twoVideoValues.put(TWO_ID_2, _videoInfo.videoID2);
            twoVideoValues.put(TWO_IS_EDIT_1, 0);
            twoVideoValues.put(TWO_IS_EDIT_2, 0);
            // Starts empty; insertTwoVideoGraph later stores "g_" plus this pair id here through
            // updateTwoVideoEdit.
            twoVideoValues.put(TWO_DRAW_ID, "");
            db.insert(TB_TWO_VIDEO, null, twoVideoValues);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return twVideoId;
    }

    /**
     * Points an existing pair at two videos and a new date, resets both edit flags and the draw
     * id, and deletes the pair's graph rows, all in one transaction, so no drawing made for the
     * earlier pairing remains stored or referenced.
     */
    public void updateTwoVideosInfo(String twoVideoId, String videoId1, String videoId2, String addDate) {
        boolean isOk = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues twoVideoValues = new ContentValues();
            twoVideoValues.put(TWO_ID_1, videoId1);
            twoVideoValues.put(TWO_ID_2, videoId2);
            twoVideoValues.put(TWO_DATE, addDate);
            twoVideoValues.put(TWO_IS_EDIT_1, 0);
            twoVideoValues.put(TWO_IS_EDIT_2, 0);
            twoVideoValues.put(TWO_DRAW_ID, "");
            db.update(TB_TWO_VIDEO, twoVideoValues, TWO_ID + " =?", new String[]{twoVideoId});
            db.delete(TB_DRAW_GRAPH, GRAPH_TWO_VIDEO_ID + " =?", new String[]{twoVideoId});
            db.setTransactionSuccessful();
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Records which sides of a pair carry drawings, as 1 or 0, together with the pair's graph id;
     * insertTwoVideoGraph calls it once its own write has gone through.
     */
    public void updateTwoVideoEdit(String twoVideoId, String drawId, boolean isEdit1, boolean isEdit2) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues twoVideoValues = new ContentValues();
            twoVideoValues.put(TWO_IS_EDIT_1, isEdit1 ? 1 : 0);
            twoVideoValues.put(TWO_IS_EDIT_2, isEdit2 ? 1 : 0);
            twoVideoValues.put(TWO_DRAW_ID, drawId);
            db.update(TB_TWO_VIDEO, twoVideoValues, TWO_ID + " =?", new String[]{twoVideoId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes each pair row and the graph rows keyed by its pair id, all in one transaction; the
     * member videos are not touched.
     */
    public void deleteTwoVideosInfo(List<TwoVideoInfo> _list) {
        if (_list == null || _list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (TwoVideoInfo videoInfo : _list) {
                db.delete(TB_TWO_VIDEO, TWO_ID + " =?", new String[]{videoInfo.twoVideoId});
                db.delete(TB_DRAW_GRAPH, GRAPH_TWO_VIDEO_ID + " =?", new String[]{videoInfo.twoVideoId});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes or replaces the drawing for one video under "g_" plus videoId, e.g. videoId "abc"
     * gives "g_abc", and then records that id on the video row. The edit flag becomes 1 only for
     * non-empty graphData, so saving an empty drawing keeps the row but marks the video unedited.
     */
    public void insertVideoGraph(String videoId, String graphData, int vWidth, int angle) {
        String drawId = "g_" + videoId;
        if (videoId != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues graphValues = new ContentValues();
                graphValues.put(GRAPH_ID, drawId);
                graphValues.put(GRAPH_VIDEO_ID, videoId);
                graphValues.put(GRAPH_DATA, graphData);
                graphValues.put(GRAPH_W, vWidth);
                graphValues.put(GRAPH_ANGLE, angle);
                db.replace(TB_DRAW_GRAPH, null, graphValues);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        // Runs whether or not the graph write above happened or succeeded, unlike
        // insertTwoVideoGraph, which updates the pair only after a successful write.
        updateVideoEdit(videoId, drawId, !TextUtils.isEmpty(graphData));
    }

    /**
     * Pair version of insertVideoGraph: writes both sides' data, widths, heights, angles and
     * reversal values into one graph row keyed "g_" plus the pair id. isOk turns true only when
     * replace returns without throwing, and only then are the pair's edit flags set, each from
     * whether its side's data is non-empty.
     */
    public void insertTwoVideoGraph(String twoVideoId, String graphData1, String graphData2, int vWidth1, int vWidth2, int vHeight1, int vHeight2, int angle1, int angle2, int reversal1, int reversal2) {
        boolean isOk = false;
        String drawId = "g_" + twoVideoId;
        if (twoVideoId != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues graphValues = new ContentValues();
                graphValues.put(GRAPH_ID, drawId);
                graphValues.put(GRAPH_TWO_VIDEO_ID, twoVideoId);
                graphValues.put(GRAPH_DATA_1, graphData1);
                graphValues.put(GRAPH_DATA_2, graphData2);
                graphValues.put(GRAPH_W_1, vWidth1);
                graphValues.put(GRAPH_W_2, vWidth2);
                graphValues.put(GRAPH_H_1, vHeight1);
                graphValues.put(GRAPH_H_2, vHeight2);
                graphValues.put(GRAPH_ANGLE_1, angle1);
                graphValues.put(GRAPH_ANGLE_2, angle2);

                graphValues.put(GRAPH_REVERSAL_1, reversal1);
                graphValues.put(GRAPH_REVERSAL_2, reversal2);
                db.replace(TB_DRAW_GRAPH, null, graphValues);
                db.setTransactionSuccessful();
                isOk = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        if (isOk) {
            updateTwoVideoEdit(twoVideoId, drawId, !TextUtils.isEmpty(graphData1), !TextUtils.isEmpty(graphData2));
        }
    }

    /**
     * Reads a graph row by its g_ id into WWGraphInfo, filling single-video and pair fields alike;
     * the fields of the other kind of row come from columns it never set. An empty id or no match
     * returns null, and because a new object is built per row, the last matching row wins.
     */
    public WWGraphInfo getGraphDataWithId(String graphId) {
        WWGraphInfo graphData = null;
        if (TextUtils.isEmpty(graphId)) {
            return graphData;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(TB_DRAW_GRAPH, null, GRAPH_ID + " =?", new String[]{graphId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    graphData = new WWGraphInfo();
                    graphData.graphId = cursor.getString(cursor.getColumnIndex(GRAPH_ID));
                    graphData.videoId = cursor.getString(cursor.getColumnIndex(GRAPH_VIDEO_ID));
                    graphData.twoVideoId = cursor.getString(cursor.getColumnIndex(GRAPH_TWO_VIDEO_ID));
                    graphData.graphData = cursor.getString(cursor.getColumnIndex(GRAPH_DATA));
                    graphData.graphData1 = cursor.getString(cursor.getColumnIndex(GRAPH_DATA_1));
                    graphData.graphData2 = cursor.getString(cursor.getColumnIndex(GRAPH_DATA_2));
                    graphData.graphWidth = cursor.getInt(cursor.getColumnIndex(GRAPH_W));
                    graphData.graphWidth1 = cursor.getInt(cursor.getColumnIndex(GRAPH_W_1));
                    graphData.graphWidth2 = cursor.getInt(cursor.getColumnIndex(GRAPH_W_2));
                    graphData.graphHeight1 = cursor.getInt(cursor.getColumnIndex(GRAPH_H_1));
                    graphData.graphHeight2 = cursor.getInt(cursor.getColumnIndex(GRAPH_H_2));

                    graphData.angle = cursor.getInt(cursor.getColumnIndex(GRAPH_ANGLE));
                    graphData.angle1 = cursor.getInt(cursor.getColumnIndex(GRAPH_ANGLE_1));
                    graphData.angle2 = cursor.getInt(cursor.getColumnIndex(GRAPH_ANGLE_2));

                    graphData.reversal1 = cursor.getInt(cursor.getColumnIndex(GRAPH_REVERSAL_1));
                    graphData.reversal2 = cursor.getInt(cursor.getColumnIndex(GRAPH_REVERSAL_2));
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return graphData;
    }

    /**
     * Stores one motion result row per GolfResult in a single transaction, turning the rotation
     * speed array into text first. mt_id is never put, and whether replace() overwrites an earlier
     * result for the same video depends on the table's unique keys.
     */
    public void insertMtGraph(List<GolfResult> golfResults) {
        if (golfResults == null || golfResults.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues mtValues;
            for (GolfResult golfResult : golfResults) {
                mtValues = new ContentValues();
                mtValues.put(MT_VIDEO_ID, golfResult._videoId);
                mtValues.put(MT_FILE_NAME, golfResult.fileName);
                mtValues.put(MT_HANDEDNESS, golfResult.handedness);
                mtValues.put(MT_GENDER, golfResult.gender);
                mtValues.put(MT_AGE, golfResult.age);
                mtValues.put(MT_HEIGHT, golfResult.height);
                mtValues.put(MT_WEIGHT, golfResult.weight);
                mtValues.put(MT_GOLF_CLUB, golfResult.golfClub);
                mtValues.put(MT_TAG, golfResult.tag);
                mtValues.put(MT_VIDEO_DATE, golfResult.dateTime);
                mtValues.put(MT_CLUB_TYPE, golfResult.clubType);
                mtValues.put(MT_POTENTIAL_DISTANCE, golfResult.potentialDistance);
                mtValues.put(MT_ROTATION_SPEED, golfResult.rotationSpeed);
                mtValues.put(MT_ROTATION_TIME, golfResult.rotationTime);
                mtValues.put(MT_ROTATION_DATA, mtRotationSpeedDataToString(golfResult.rotationSpeedData));
                mtValues.put(MT_ANGLE_ADDRESS_FORWARD, golfResult.angleAddressForwardTilt);
                mtValues.put(MT_ANGLE_ADDRESS_ROTATION, golfResult.angleAddressRotation);
                mtValues.put(MT_ANGLE_ADDRESS_HORIZONTAL, golfResult.angleAddressHorizontal);
                mtValues.put(MT_ANGLE_TOP_FORWARD, golfResult.angleTopForwardTilt);
                mtValues.put(MT_ANGLE_TOP_ROTATION, golfResult.angleTopRotation);
                mtValues.put(MT_ANGLE_TOP_HORIZONTAL, golfResult.angleTopHorizontal);
                mtValues.put(MT_ANGLE_FRONT_FORWARD, golfResult.angleFrontForwardTilt);
                mtValues.put(MT_ANGLE_FRONT_ROTATION, golfResult.angleFrontRotation);
                mtValues.put(MT_ANGLE_FRONT_HORIZONTAL, golfResult.angleFrontHorizontal);
                mtValues.put(MT_ANGLE_FINISH_FORWARD, golfResult.angleFinishForwardTilt);
                mtValues.put(MT_ANGLE_FINISH_ROTATION, golfResult.angleFinishRotation);
                mtValues.put(MT_ANGLE_FINISH_HORIZONTAL, golfResult.angleFinishHorizontal);
                mtValues.put(MT_ANGLE_MIN_FORWARD, golfResult.angleChangeForwardTiltMin);
                mtValues.put(MT_ANGLE_MIN_ROTATION, golfResult.angleChangeRotationMin);
                mtValues.put(MT_ANGLE_MIN_HORIZONTAL, golfResult.angleChangeHorizontalMin);
                mtValues.put(MT_ANGLE_MAX_FORWARD, golfResult.angleChangeForwardTiltMax);
                mtValues.put(MT_ANGLE_MAX_ROTATION, golfResult.angleChangeRotationMax);
                mtValues.put(MT_ANGLE_MAX_HORIZONTAL, golfResult.angleChangeHorizontalMax);
                mtValues.put(MT_ANGLE_WIDTH_FORWARD, golfResult.angleChangeForwardTiltWidth);
                mtValues.put(MT_ANGLE_WIDTH_ROTATION, golfResult.angleChangeRotationWidth);
                mtValues.put(MT_ANGLE_WIDTH_HORIZONTAL, golfResult.angleChangeHorizontalWidth);
                mtValues.put(MT_MOVEMENT_LR_ADDRESS_TOP, golfResult.movementLeftRightAddressTop);
                mtValues.put(MT_MOVEMENT_LR_ADDRESS_TOP_LEV, golfResult.lrAddressTopLev);
                mtValues.put(MT_MOVEMENT_LR_TOP_FRONT, golfResult.movementLeftRightTopFront);
                mtValues.put(MT_MOVEMENT_LR_TOP_FRONT_LEV, golfResult.lrTopFrontLev);
                mtValues.put(MT_MOVEMENT_LR_FRONT_FINISH, golfResult.movementLeftRightFrontFinish);
                mtValues.put(MT_MOVEMENT_LR_FRONT_FINISH_LEV, golfResult.lrFrontFinishLev);
                mtValues.put(MT_MOVEMENT_UD_ADDRESS_TOP, golfResult.movementUpDownAddressTop);
                mtValues.put(MT_MOVEMENT_UD_ADDRESS_TOP_LEV, golfResult.udAddressTopLev);
                mtValues.put(MT_MOVEMENT_UD_TOP_FRONT, golfResult.movementUpDownTopFront);
                mtValues.put(MT_MOVEMENT_UD_TOP_FRONT_LEV, golfResult.udTopFrontLev);
                mtValues.put(MT_MOVEMENT_UD_FRONT_FINISH, golfResult.movementUpDownFrontFinish);
                mtValues.put(MT_MOVEMENT_UD_FRONT_FINISH_LEV, golfResult.udFrontFinishLev);
                mtValues.put(MT_MOVEMENT_FB_ADDRESS_TOP, golfResult.movementBeforeAfterAddressTop);
                mtValues.put(MT_MOVEMENT_FB_ADDRESS_TOP_LEV, golfResult.fbAddressTopLev);
                mtValues.put(MT_MOVEMENT_FB_TOP_FRONT, golfResult.movementBeforeAfterTopFront);
                mtValues.put(MT_MOVEMENT_FB_TOP_FRONT_LEV, golfResult.fbTopFrontLev);
                mtValues.put(MT_MOVEMENT_FB_FRONT_FINISH, golfResult.movementBeforeAfterFrontFinish);
                mtValues.put(MT_MOVEMENT_FB_FRONT_FINISH_LEV, golfResult.fbFrontFinishLev);
                mtValues.put(MT_RHYTHM_ADDRESS_TOP_TIME, golfResult.swingTimeAddressTop);
                mtValues.put(MT_RHYTHM_ADDRESS_TOP_RATIO, golfResult.swingRhythmAddressTop);
                mtValues.put(MT_RHYTHM_TOP_FRONT_TIME, golfResult.swingTimeTopFront);
                mtValues.put(MT_RHYTHM_TOP_FRONT_RATIO, golfResult.swingRhythmTopFront);
                mtValues.put(MT_RHYTHM_FRONT_FINISH_TIME, golfResult.swingTimeFrontFinish);
                mtValues.put(MT_RHYTHM_FRONT_FINISH_RATIO, golfResult.swingRhythmFrontFinish);
                mtValues.put(MT_RHYTHM_TOTAL_TIME, golfResult.swingRhythmTotal);
                mtValues.put(MT_EVALUATION_TOTAL_SCORE, golfResult.scoreTotal);
                mtValues.put(MT_EVALUATION_SPEED_SCORE, golfResult.scoreSpeed);
                mtValues.put(MT_EVALUATION_TIME_SCORE, golfResult.scoreTime);
                mtValues.put(MT_EVALUATION_RHYTHM_SCORE, golfResult.scoreRhythm);
                mtValues.put(MT_EVALUATION_TOP_ANGLE_SCORE, golfResult.scoreTopAngle);
                mtValues.put(MT_EVALUATION_ROTATION_ANGLE_SCORE, golfResult.scoreLongitudinalRotationAngle);
                // mtValues is rebuilt for each result, so no value put for the previous entry can
                // carry over into this row.
                db.replace(TB_MT_GRAPH, null, mtValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Calls queryMtGraphResult once per id, so the result has exactly one entry per input id in
     * the same order, with null where an id is empty or has no row. Null or empty input gives an
     * empty list.
     */
    public List<GolfResult> queryMtGraphResults(List<String> videoIds) {
        List<GolfResult> arrayList = new ArrayList<>();
        if (videoIds == null || videoIds.size() <= 0) {
            return arrayList;
        }
        for (String id : videoIds) {
            arrayList.add(queryMtGraphResult(id));
        }
        return arrayList;
    }

    /**
     * Returns the motion result for one video, or null for an empty id or no row. The cursor is
     * ordered by mt_v_id, which the filter already fixes, so when several rows share the id this
     * query does not pick among them and whichever comes last overwrites the others.
     */
    public GolfResult queryMtGraphResult(String videoId) {
        GolfResult golfResult = null;
        if (TextUtils.isEmpty(videoId)) {
            return golfResult;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(TB_MT_GRAPH, null, MT_VIDEO_ID + " =?", new String[]{videoId}, null, null, MT_VIDEO_ID);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    golfResult = new GolfResult();
                    golfResult._id = cursor.getInt(cursor.getColumnIndex(MT_ID));
                    golfResult._videoId = cursor.getString(cursor.getColumnIndex(MT_VIDEO_ID));
                    golfResult.fileName = cursor.getString(cursor.getColumnIndex(MT_FILE_NAME));
                    golfResult.handedness = cursor.getString(cursor.getColumnIndex(MT_HANDEDNESS));
                    golfResult.gender = cursor.getString(cursor.getColumnIndex(MT_GENDER));
                    golfResult.age = cursor.getString(cursor.getColumnIndex(MT_AGE));
                    golfResult.height = cursor.getString(cursor.getColumnIndex(MT_HEIGHT));
                    golfResult.weight = cursor.getString(cursor.getColumnIndex(MT_WEIGHT));
                    golfResult.golfClub = cursor.getString(cursor.getColumnIndex(MT_GOLF_CLUB));
                    golfResult.tag = cursor.getString(cursor.getColumnIndex(MT_TAG));
                    golfResult.dateTime = cursor.getString(cursor.getColumnIndex(MT_VIDEO_DATE));
                    golfResult.clubType = cursor.getInt(cursor.getColumnIndex(MT_CLUB_TYPE));
                    golfResult.potentialDistance = cursor.getDouble(cursor.getColumnIndex(MT_POTENTIAL_DISTANCE));
                    golfResult.rotationSpeed = cursor.getDouble(cursor.getColumnIndex(MT_ROTATION_SPEED));
                    golfResult.rotationTime = cursor.getDouble(cursor.getColumnIndex(MT_ROTATION_TIME));
                    // Reverses mtRotationSpeedDataToString; an empty or NULL column gives a null
                    // array.
                    golfResult.rotationSpeedData = mtRotationSpeedToDouble(cursor.getString(cursor.getColumnIndex(MT_ROTATION_DATA)));
                    golfResult.angleAddressForwardTilt = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_ADDRESS_FORWARD));
                    golfResult.angleAddressRotation = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_ADDRESS_ROTATION));
                    golfResult.angleAddressHorizontal = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_ADDRESS_HORIZONTAL));
                    golfResult.angleTopForwardTilt = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_TOP_FORWARD));
                    golfResult.angleTopRotation = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_TOP_ROTATION));
                    golfResult.angleTopHorizontal = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_TOP_HORIZONTAL));
                    golfResult.angleFrontForwardTilt = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_FRONT_FORWARD));
                    golfResult.angleFrontRotation = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_FRONT_ROTATION));
                    golfResult.angleFrontHorizontal = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_FRONT_HORIZONTAL));
                    golfResult.angleFinishForwardTilt = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_FINISH_FORWARD));
                    golfResult.angleFinishRotation = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_FINISH_ROTATION));
                    golfResult.angleFinishHorizontal = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_FINISH_HORIZONTAL));
                    golfResult.angleChangeForwardTiltMin = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_MIN_FORWARD));
                    golfResult.angleChangeRotationMin = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_MIN_ROTATION));
                    golfResult.angleChangeHorizontalMin = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_MIN_HORIZONTAL));
                    golfResult.angleChangeForwardTiltMax = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_MAX_FORWARD));
                    golfResult.angleChangeRotationMax = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_MAX_ROTATION));
                    golfResult.angleChangeHorizontalMax = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_MAX_HORIZONTAL));
                    golfResult.angleChangeForwardTiltWidth = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_WIDTH_FORWARD));
                    golfResult.angleChangeRotationWidth = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_WIDTH_ROTATION));
                    golfResult.angleChangeHorizontalWidth = cursor.getDouble(cursor.getColumnIndex(MT_ANGLE_WIDTH_HORIZONTAL));
                    golfResult.movementLeftRightAddressTop = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_LR_ADDRESS_TOP));
                    golfResult.lrAddressTopLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_LR_ADDRESS_TOP_LEV));
                    golfResult.movementLeftRightTopFront = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_LR_TOP_FRONT));
                    golfResult.lrTopFrontLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_LR_TOP_FRONT_LEV));
                    golfResult.movementLeftRightFrontFinish = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_LR_FRONT_FINISH));
                    golfResult.lrFrontFinishLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_LR_FRONT_FINISH_LEV));
                    golfResult.movementUpDownAddressTop = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_UD_ADDRESS_TOP));
                    golfResult.udAddressTopLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_UD_ADDRESS_TOP_LEV));
                    golfResult.movementUpDownTopFront = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_UD_TOP_FRONT));
                    golfResult.udTopFrontLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_UD_TOP_FRONT_LEV));
                    golfResult.movementUpDownFrontFinish = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_UD_FRONT_FINISH));
                    golfResult.udFrontFinishLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_UD_FRONT_FINISH_LEV));
                    golfResult.movementBeforeAfterAddressTop = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_FB_ADDRESS_TOP));
                    golfResult.fbAddressTopLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_FB_ADDRESS_TOP_LEV));
                    golfResult.movementBeforeAfterTopFront = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_FB_TOP_FRONT));
                    golfResult.fbTopFrontLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_FB_TOP_FRONT_LEV));
                    golfResult.movementBeforeAfterFrontFinish = cursor.getDouble(cursor.getColumnIndex(MT_MOVEMENT_FB_FRONT_FINISH));
                    golfResult.fbFrontFinishLev = cursor.getInt(cursor.getColumnIndex(MT_MOVEMENT_FB_FRONT_FINISH_LEV));
                    golfResult.swingTimeAddressTop = cursor.getDouble(cursor.getColumnIndex(MT_RHYTHM_ADDRESS_TOP_TIME));
                    golfResult.swingRhythmAddressTop = cursor.getDouble(cursor.getColumnIndex(MT_RHYTHM_ADDRESS_TOP_RATIO));
                    golfResult.swingTimeTopFront = cursor.getDouble(cursor.getColumnIndex(MT_RHYTHM_TOP_FRONT_TIME));
                    golfResult.swingRhythmTopFront = cursor.getDouble(cursor.getColumnIndex(MT_RHYTHM_TOP_FRONT_RATIO));
                    golfResult.swingTimeFrontFinish = cursor.getDouble(cursor.getColumnIndex(MT_RHYTHM_FRONT_FINISH_TIME));
                    golfResult.swingRhythmFrontFinish = cursor.getDouble(cursor.getColumnIndex(MT_RHYTHM_FRONT_FINISH_RATIO));
                    golfResult.swingRhythmTotal = cursor.getDouble(cursor.getColumnIndex(MT_RHYTHM_TOTAL_TIME));
                    golfResult.scoreTotal = cursor.getInt(cursor.getColumnIndex(MT_EVALUATION_TOTAL_SCORE));
                    golfResult.scoreSpeed = cursor.getInt(cursor.getColumnIndex(MT_EVALUATION_SPEED_SCORE));
                    golfResult.scoreTime = cursor.getInt(cursor.getColumnIndex(MT_EVALUATION_TIME_SCORE));
                    golfResult.scoreRhythm = cursor.getInt(cursor.getColumnIndex(MT_EVALUATION_RHYTHM_SCORE));
                    golfResult.scoreTopAngle = cursor.getInt(cursor.getColumnIndex(MT_EVALUATION_TOP_ANGLE_SCORE));
                    golfResult.scoreLongitudinalRotationAngle = cursor.getInt(cursor.getColumnIndex(MT_EVALUATION_ROTATION_ANGLE_SCORE));
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return golfResult;
    }

    /**
     * Joins the values with commas and no trailing separator, using Java's double-to-text form:
     * {1.5, 2.0, -3.25} becomes "1.5,2.0,-3.25". That form never contains a comma, so splitting on
     * commas recovers each value. A null or empty array gives "". The counter i only serves to
     * leave the comma off after the last value.
     */
    private String mtRotationSpeedDataToString(double[] doubles) {
        StringBuilder stringBuilder = new StringBuilder();
        if (doubles != null && doubles.length > 0) {
            int length = doubles.length, i = 0;
            for (double d : doubles) {
                stringBuilder.append(d);
                if (i < length - 1) {
                    stringBuilder.append(",");
                }
                i++;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Splits on commas and converts each piece with WWUitls.string2Double, so "1.5,2.0,-3.25"
     * gives {1.5, 2.0, -3.25}. Null or empty text returns null, so an empty array stored as ""
     * comes back as null rather than a zero-length array.
     */
    private double[] mtRotationSpeedToDouble(String value) {
        if (!TextUtils.isEmpty(value)) {
            String[] datas = value.split(",");
            // split never returns null, so only the length test matters: split drops trailing
            // empty pieces, and text made only of commas, such as ",", yields no pieces at all and
            // falls through to return null.
            if (datas != null && datas.length > 0) {
                double[] doubles = new double[datas.length];
                int i = 0;
                for (String data : datas) {
                    doubles[i] = WWUitls.string2Double(data);
                    i++;
                }
                return doubles;
            }
        }
        return null;
    }

    /**
     * Deletes every row of the named table but keeps the table itself. tableName goes into the
     * statement text as given, so callers pass one of the TB_ constants.
     */
    public void clearTableData(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from " + tableName;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
