/*
 * Creates and migrates the app's SQLite schema through SQLiteOpenHelper. A new database gets four
 * tables (tb_videos, tb_two_videos, tb_draw_graph, tb_mt_graph) already at the latest layout,
 * while an existing one is brought forward by ALTER TABLE steps chained from its old version. The
 * framework calls onCreate or onUpgrade the first time a database is opened, and on API 11 and
 * later the constructor forces that open. A schema change must be made twice: in the create method
 * for new installs and in a new upgrade step chained into onUpgrade.
 */
package jp.co.dradania.exilimanalyzerforgolf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * SQLiteHelperクラス.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * The cursor factory is null, so the platform's default cursors are used; pVersion is the
     * schema version compared with the stored one to choose between onCreate and onUpgrade.
     */
    public SQLiteHelper(Context pContext, String pName, int pVersion) {
        super(pContext, pName, null, pVersion);
        //API11以上
        if (Build.VERSION.SDK_INT >= 11) {
            // getWritableDatabase opens the database right here in the constructor, creating or
            // upgrading it if needed; write-ahead logging then lets reads proceed while a write is
            // in progress. Below API 11 the database instead opens on first use.
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase pDatabase) {
        // A fresh database skips every upgrade step, so createTable must already produce each
        // column that the upgrades add.
        createTable(pDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {

        // Steps run in order from the stored version: version 1 runs 1→2 then 2→3, version 2 runs
        // only 2→3, and any other old version changes nothing. A new version needs its step
        // appended to each branch.
        if (pOldVersion == 1) {
            dbUpdateVer1toVer2(pDatabase);
            dbUpdateVer2ToVer3(pDatabase);
        } else if (pOldVersion == 2) {
            dbUpdateVer2ToVer3(pDatabase);
        }
    }

    /**
     * DB VERSION 1からVERSION 2へDBのアップデートを行う
     * @param database
     */
    private void dbUpdateVer1toVer2(SQLiteDatabase database) {
        // All the ALTERs share one try, so when one fails (for example on a column that already
        // exists) the rest are skipped and the error is only printed. onUpgrade still continues
        // and the stored version is still raised.
        try {
            // In SQLite, ADD COLUMN gives existing rows the DEFAULT value, or NULL where no
            // default is given.
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_is_spilited integer DEFAULT 0");
            // A declared type of long contains none of INT, CHAR, TEXT, BLOB, REAL, FLOA or DOUB,
            // so SQLite gives these columns NUMERIC affinity.
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_thumb_split_1_ts long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_thumb_split_2_ts long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_thumb_split_3_ts long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_thumb_split_4_ts long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_thumb_split_5_ts long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_bvh_ts long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_video_offset_ts long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_total_time_us long");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_bvh_path varchar");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_frame_rate_ration double");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_3d_box_type integer DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DB VERSION 2からVERSION 3へDBのアップデートを行う
     * @param database
     */
    private void dbUpdateVer2ToVer3(SQLiteDatabase database) {
        // The column additions and the table creation are in separate try blocks, so tb_mt_graph
        // is still created when an ALTER fails.
        try {
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_rel_path varchar");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_swg_path varchar");
            database.execSQL("ALTER TABLE tb_videos ADD COLUMN video_cmt_flag varchar");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // IF NOT EXISTS in the create statement means nothing changes when the table is
            // already there.
            dbMtGraphCreate(database);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * None of the tables declares a foreign key, so the order of creation does not matter.
     */
    private void createTable(SQLiteDatabase pDatabase) {
        /* イニシャライズ ビデオ情報テーブル */
        dbVideoCreate(pDatabase);
        /* イニシャライズ　2動画情報テーブル */
        dbTwoVideoCreate(pDatabase);
        /* イニシャライズ　描画情報テーブル */
        dbDrawGraphCreate(pDatabase);
        /* イニシャライズ　測定結果情報テーブル */
        dbMtGraphCreate(pDatabase);
    }

    /**
     * ビデオ情報を記録するテーブルの作製
     * @param pDatabase
     */
    private void dbVideoCreate(SQLiteDatabase pDatabase) {
        StringBuilder queryStr = new StringBuilder();
        // video_id is a text primary key, so callers supply the id. SQLite does not enforce the
        // varchar(40) and varchar(20) lengths, and varchar gives TEXT affinity.
        queryStr.append("CREATE TABLE IF NOT EXISTS tb_videos(");
        queryStr.append("video_id varchar PRIMARY KEY,");
        queryStr.append("video_path varchar,");
        queryStr.append("video_name varchar,");
        queryStr.append("video_width integer,");
        queryStr.append("video_height integer,");
        queryStr.append("video_date varchar(40),");
        queryStr.append("video_thumb_img_path varchar,");
        queryStr.append("video_fps varchar(20),");
        queryStr.append("video_is_edit integer DEFAULT 0,");
        queryStr.append("video_graph_id varchar,");
        queryStr.append("video_scene_image integer,");
        queryStr.append("video_duration integer,");
        queryStr.append("video_rotation integer DEFAULT 0,");
        queryStr.append("video_subject_area integer,");
        queryStr.append("video_play_rate integer DEFAULT 0,");
        queryStr.append("video_play_reversal integer DEFAULT 0,");
        queryStr.append("video_is_delete integer DEFAULT 0,");
        queryStr.append("video_favorite integer DEFAULT 0,");
        // The columns from here on match those added by the 1→2 and 2→3 upgrades, so new and
        // upgraded databases end up with the same set; upgraded ones have them appended at the end
        // of the column order.
        queryStr.append("video_is_spilited integer DEFAULT 0,");
        queryStr.append("video_thumb_split_1_ts long,");
        queryStr.append("video_thumb_split_2_ts long,");
        queryStr.append("video_thumb_split_3_ts long,");
        queryStr.append("video_thumb_split_4_ts long,");
        queryStr.append("video_thumb_split_5_ts long,");
        queryStr.append("video_bvh_ts long,");
        queryStr.append("video_video_offset_ts long,");
        queryStr.append("video_total_time_us long,");
        queryStr.append("video_rel_path varchar,");
        queryStr.append("video_swg_path varchar,");
        queryStr.append("video_bvh_path varchar,");
        queryStr.append("video_3d_box_type integer DEFAULT 0,");
        queryStr.append("video_frame_rate_ration double,");
        queryStr.append("video_cmt_flag varchar");
        queryStr.append(")");
        pDatabase.execSQL(queryStr.toString());
    }

    /**
     * 2つの動画情報を記録するテーブルの作製
     * @param pDatabase
     */
    private void dbTwoVideoCreate(SQLiteDatabase pDatabase) {
        StringBuilder queryStr = new StringBuilder();
        // The id columns here are plain varchar values with no foreign-key constraint, so deleting
        // a row elsewhere does not touch rows in this table.
        queryStr.append("CREATE TABLE IF NOT EXISTS tb_two_videos(");
        queryStr.append("t_id varchar PRIMARY KEY,");
        queryStr.append("t_date varchar(40),");
        queryStr.append("t_v_id_1 varchar,");
        queryStr.append("tis_edit_1 integer DEFAULT 0,");
        queryStr.append("tis_edit_2 integer DEFAULT 0,");
        queryStr.append("t_graph_id varchar,");
        queryStr.append("t_v_id_2 varchar");
        queryStr.append(")");
        pDatabase.execSQL(queryStr.toString());
    }

    /**
     * 表示描画情報を記録するテーブルの作製
     * @param pDatabase
     */
    private void dbDrawGraphCreate(SQLiteDatabase pDatabase) {
        StringBuilder queryStr = new StringBuilder();
        // No column here is NOT NULL or constrained beyond the primary key, so callers decide
        // which fields a row fills.
        queryStr.append("CREATE TABLE IF NOT EXISTS tb_draw_graph(");
        queryStr.append("g_id varchar PRIMARY KEY,");
        queryStr.append("g_v_id varchar,");
        queryStr.append("g_t_id varchar,");
        queryStr.append("g_w integer,");
        queryStr.append("g_h integer,");
        queryStr.append("g_angle integer,");
        queryStr.append("g_data text,");
        queryStr.append("g_data_1 text,");
        queryStr.append("g_data_2 text,");
        queryStr.append("g_w_1 integer,");
        queryStr.append("g_w_2 integer,");
        queryStr.append("g_h_1 integer,");
        queryStr.append("g_h_2 integer,");
        queryStr.append("g_angle_1 integer,");
        queryStr.append("g_angle_2 integer,");
        queryStr.append("g_reversal_1 integer,");
        queryStr.append("g_reversal_2 integer");
        queryStr.append(")");
        pDatabase.execSQL(queryStr.toString());
    }

    /**
     * ゴルフ測定結果情報を記録するテーブルの作製
     * @param pDatabase
     */
    private void dbMtGraphCreate(SQLiteDatabase pDatabase) {
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("CREATE TABLE IF NOT EXISTS tb_mt_graph(");
        // INTEGER PRIMARY KEY AUTOINCREMENT makes mt_id the rowid and keeps SQLite from reusing
        // the ids of deleted rows; it also creates the sqlite_sequence table.
        queryStr.append("mt_id integer PRIMARY KEY AUTOINCREMENT,");
        queryStr.append("mt_v_id varchar,");
        queryStr.append("mt_file_name varchar,");
        // These person columns are varchar, so numeric values stored in them get TEXT affinity and
        // compare as strings.
        queryStr.append("mt_person_handedness varchar,");
        queryStr.append("mt_person_gender varchar,");
        queryStr.append("mt_person_age varchar,");
        queryStr.append("mt_person_height varchar,");
        queryStr.append("mt_person_weight varchar,");
        queryStr.append("mt_golf_club varchar,");
        queryStr.append("mt_tag varchar,");
        queryStr.append("mt_v_date varchar,");
        queryStr.append("mt_club_type integer,");
        queryStr.append("mt_potential_distance double,");
        queryStr.append("mt_rotation_speed double,");
        queryStr.append("mt_rotation_time double,");
        queryStr.append("mt_rotation_data text,");
        queryStr.append("mt_angle_address_forward double,");
        queryStr.append("mt_angle_address_rotation double,");
        queryStr.append("mt_angle_address_horizontal double,");
        queryStr.append("mt_angle_top_forward double,");
        queryStr.append("mt_angle_top_rotation double,");
        queryStr.append("mt_angle_top_horizontal double,");
        queryStr.append("mt_angle_front_forward double,");
        queryStr.append("mt_angle_front_rotation double,");
        queryStr.append("mt_angle_front_horizontal double,");
        queryStr.append("mt_angle_finish_forward double,");
        queryStr.append("mt_angle_finish_rotation double,");
        queryStr.append("mt_angle_finish_horizontal double,");
        queryStr.append("mt_angle_min_forward double,");
        queryStr.append("mt_angle_min_rotation double,");
        queryStr.append("mt_angle_min_horizontal double,");
        queryStr.append("mt_angle_max_forward double,");
        queryStr.append("mt_angle_max_rotation double,");
        queryStr.append("mt_angle_max_horizontal double,");
        queryStr.append("mt_angle_width_forward double,");
        queryStr.append("mt_angle_width_rotation double,");
        queryStr.append("mt_angle_width_horizontal double,");
        queryStr.append("mt_movement_lr_address_top double,");
        // Each movement measurement has a double value column followed by a matching integer _lev
        // column.
        queryStr.append("mt_movement_lr_address_top_lev integer,");
        queryStr.append("mt_movement_lr_top_front double,");
        queryStr.append("mt_movement_lr_top_front_lev integer,");
        queryStr.append("mt_movement_lr_front_finish double,");
        queryStr.append("mt_movement_lr_front_finish_lev integer,");
        queryStr.append("mt_movement_ud_address_top double,");
        queryStr.append("mt_movement_ud_address_top_lev integer,");
        queryStr.append("mt_movement_ud_top_front double,");
        queryStr.append("mt_movement_ud_top_front_lev integer,");
        queryStr.append("mt_movement_ud_front_finish double,");
        queryStr.append("mt_movement_ud_front_finish_lev integer,");
        queryStr.append("mt_movement_fb_address_top double,");
        queryStr.append("mt_movement_fb_address_top_lev integer,");
        queryStr.append("mt_movement_fb_top_front double,");
        queryStr.append("mt_movement_fb_top_front_lev integer,");
        queryStr.append("mt_movement_fb_front_finish double,");
        queryStr.append("mt_movement_fb_front_finish_lev integer,");
        queryStr.append("mt_rhythm_address_top_time double,");
        queryStr.append("mt_rhythm_address_top_ratio double,");
        queryStr.append("mt_rhythm_top_front_time double,");
        queryStr.append("mt_rhythm_top_front_ratio double,");
        queryStr.append("mt_rhythm_front_finish_time double,");
        queryStr.append("mt_rhythm_front_finish_ratio double,");
        queryStr.append("mt_rhythm_total_time double,");
        // The score columns are integer, unlike the double measurement columns above them.
        queryStr.append("mt_evaluation_total_score integer,");
        queryStr.append("mt_evaluation_speed_score integer,");
        queryStr.append("mt_evaluation_time_score integer,");
        queryStr.append("mt_evaluation_rhythm_score integer,");
        queryStr.append("mt_evaluation_top_angle_score integer,");
        queryStr.append("mt_evaluation_rotation_angle_score integer");
        queryStr.append(")");
        pDatabase.execSQL(queryStr.toString());
    }
}
