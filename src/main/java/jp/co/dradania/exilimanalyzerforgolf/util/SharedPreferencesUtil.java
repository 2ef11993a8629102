/*
 * Keeps small pieces of app state in the default SharedPreferences: one-shot flags, sort and split
 * settings, a stored code for detecting upgrades and a saved id string. Every method fetches the
 * preferences through PreferenceManager on each call, so nothing is cached here and each read sees
 * the latest committed value. Writes go through commit(), which stores synchronously on the
 * calling thread. Several methods read a flag and change it in the same call, so they report the
 * earlier state and update it as a side effect.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {
    /**
     * These strings are the stored key names; renaming one makes earlier saved values unreachable,
     * because reads then fall back to their defaults.
     */
    public static final String APP_FIRST_FLAG = "app_is_first_run";
    public static final String VIDEO_DRAW_LINE_TOAST_FLAG = "video_draw_line_toast_flag";
    public static final String VIDEO_ADD_FAV_TOAST_FLAG = "video_add_fav_toast_flag";
    public static final String SINGLE_VIDEO_PAGER_DIALOG = "single_video_pager_flag";
    public static final String TWO_VIDEO_COMMON_DIALOG = "two_video_common_flag";
    public static final String SINGLE_VIDEO_SORT_FLAG = "single_video_sort_flag";
    public static final String TWO_VIDEO_SORT_FLAG = "two_video_sort_flag";
    public static final String VIDEO_SPLIT_VISIBLE = "video_split_visible";
    public static final String VIDEO_SPLIT_TIME_TYPE = "video_split_time_type";
    public static final String USER_AGNET_AGREE = "user_agent_agree";
    /**
     * Test-and-clear: the key defaults to true, so the first call after a fresh install returns
     * true and stores false, and every later call returns false.
     */
    public static boolean checkAppIsFirstRunning(Context context) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        boolean is_first = sp.getBoolean(APP_FIRST_FLAG, true);

        if (is_first) {
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putBoolean(APP_FIRST_FLAG, false).commit();
        }
        return is_first;
    }
    public static boolean checkUserAgentAgreed(Context context){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getBoolean(USER_AGNET_AGREE, false);

    }
    public static boolean saveUserAgentAgreed(Context context, boolean agree){
        SharedPreferences.Editor editor = getDefaultEditor(context);
       // Returns commit()'s result, which is true when the value was written to storage.
       return  editor.putBoolean(USER_AGNET_AGREE, agree).commit();

    }
    /**
     * Test-and-set with default false: the first call returns false and stores true, and later
     * calls return true. The check itself marks the dialog as shown, so call it only where the
     * dialog would be shown; the next three methods follow the same rule.
     */
    public static boolean twoVideosCommonDialgShowed(Context context){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        boolean is_showed = sp.getBoolean(TWO_VIDEO_COMMON_DIALOG, false);
        if(!is_showed){
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putBoolean(TWO_VIDEO_COMMON_DIALOG, true).commit();
        }
        return is_showed;
    }
    public static boolean singleVideoPagerDialgShowed(Context context){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        boolean is_showed = sp.getBoolean(SINGLE_VIDEO_PAGER_DIALOG, false);
        if(!is_showed){
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putBoolean(SINGLE_VIDEO_PAGER_DIALOG, true).commit();
        }
        return is_showed;
    }
    public static boolean checkVideoDrawLineToastFlag(Context context){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        boolean is_showed = sp.getBoolean(VIDEO_DRAW_LINE_TOAST_FLAG, false);
        if(!is_showed){
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putBoolean(VIDEO_DRAW_LINE_TOAST_FLAG, true).commit();
        }
        return is_showed;
    }
    public static boolean checkVideoAddFavToastFlag(Context context){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        boolean is_showed = sp.getBoolean(VIDEO_ADD_FAV_TOAST_FLAG, false);
        if(!is_showed){
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putBoolean(VIDEO_ADD_FAV_TOAST_FLAG, true).commit();
        }
        return is_showed;
    }

    /**
     * Defaults to 1 when no sort value has been saved, as does the two-video sort value.
     */
    public static int getSingleVideoSortFlag(Context context){
        return getDefaultSharedPreferences(context).getInt(SINGLE_VIDEO_SORT_FLAG, 1);
    }

    public static void saveSingleVideoSortFlag(Context context, int falg){
        getDefaultEditor(context).putInt(SINGLE_VIDEO_SORT_FLAG, falg).commit();
    }
    public static int getTwoVideoSortFlag(Context context){
        return getDefaultSharedPreferences(context).getInt(TWO_VIDEO_SORT_FLAG, 1);
    }

    public static void saveTwoVideoSortFlag(Context context, int falg){
        getDefaultEditor(context).putInt(TWO_VIDEO_SORT_FLAG, falg).commit();
    }
    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call creates a new Editor, and its changes are stored only when that same Editor is
     * committed, which every caller here does in one chained expression.
     */
    private static SharedPreferences.Editor getDefaultEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }
    /**
     * Split visibility defaults to false and split time type to 0 when nothing has been saved.
     */
    public static boolean getVideoSplitVisible(Context context){
        return getDefaultSharedPreferences(context).getBoolean(VIDEO_SPLIT_VISIBLE,false);
    }
    public static int getVideoSplitTimeType(Context context){
        return getDefaultSharedPreferences(context).getInt(VIDEO_SPLIT_TIME_TYPE,0);
    }
    public static void saveVideoSplitVisible(Context context,boolean visible){
        getDefaultEditor(context).putBoolean(VIDEO_SPLIT_VISIBLE,visible).commit();
    }
    public static void saveVideoSplitTimeType(Context context,int type){
        getDefaultEditor(context).putInt(VIDEO_SPLIT_TIME_TYPE,type).commit();
    }

    public static boolean isV2FirstStart(Context context){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getBoolean("is_v2_first_start", true);
    }

    /**
     * Removes the key instead of storing false, so isV2FirstStart falls back to its default and
     * returns true again afterwards.
     */
    public static void initV2FirstStart(Context context){
        SharedPreferences.Editor editor = getDefaultEditor(context);
        editor.remove("is_v2_first_start").commit();
    }

    /**
     * Compares the hard-coded 10 with the stored app_code, which defaults to 1. Fresh install: 10
     * > 1, so it stores 10 and returns true; next call: 10 > 10 is false. A stored value of 10 or
     * more gives false and is left unchanged.
     */
    public static boolean isAppUpdated(Context context) {
        boolean updated = false;
        int nowVersionCode = 10;
        SharedPreferences sp = getDefaultSharedPreferences(context);
        int oldVersionCode = sp.getInt("app_code", 1);

        if(nowVersionCode > oldVersionCode){
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putInt("app_code", nowVersionCode).commit();
            updated = true;
        }
        return updated;
    }


    /**
     * Read this before isAppUpdated if the previous value is needed, because that call overwrites
     * app_code with 10.
     */
    public static int getOldAppCode(Context context) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getInt("app_code", 1);
    }


    /**
     * Same test-and-set as the dialog flags: returns false only on the first call and marks the
     * key true.
     */
    public static boolean isInitializationDefaultCMTData(Context context) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        boolean initialized = sp.getBoolean("default_cmt_data", false);
        if(!initialized){
            SharedPreferences.Editor editor = getDefaultEditor(context);
            editor.putBoolean("default_cmt_data", true).commit();
        }

        return initialized;
    }

    public static void saveDefaultCMTDataId(Context context, String cmtId) {
        SharedPreferences.Editor editor = getDefaultEditor(context);
        editor.putString("default_cmt_id", cmtId).commit();
    }

    public static String getDefaultCMtDataId(Context context) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // Returns null until saveDefaultCMTDataId has stored an id.
        return sp.getString("default_cmt_id", null);
    }

}
