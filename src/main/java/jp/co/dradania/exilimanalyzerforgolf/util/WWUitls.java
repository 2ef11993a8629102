/*
 * Static helpers with no state besides one compiled pattern: a tablet and permission check, file
 * existence and deletion, number parsing that falls back to 0, copying an asset to a file, the
 * time stamp in a BVH file name, the label of a swing record's tag, and the clock group that syncs
 * up to two players. That last method pairs each player with the WWVideoInfo at the same index and
 * turns the five split times into points for one PlayerInfoWithVariablePoint per player.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.fragment.SimplePlayerFragment;
import jp.co.dradania.exilimanalyzerforgolf.player.PlayerInfoWithVariablePoint;
import jp.co.dradania.exilimanalyzerforgolf.player.PointTime;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;

/**
 * 共通ツール
 */
public class WWUitls {

    /**
     * Fourteen digits in a row, found anywhere in the name.
     */
    private static final Pattern BVH_TIME = Pattern.compile("\\d{14}");

    public static boolean isTablet(Context context) {
        // Read from a boolean resource, so the answer follows the resource qualifiers of the
        // current configuration.
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isFileExist(String path) {
        // A null or empty path counts as missing without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void deleteFileExist(String path) {
        if (isFileExist(path)) {
            // The result of delete is not checked, so a failed delete passes silently.
            new File(path).delete();
        }
    }

    /**
     * "mtn20171023123612.bvh" → "20171023123612"
     */
    public static String getBvhTimeWithBvhFileName(String bvhFileName) {
        if (bvhFileName == null) return "";
        // Only the last path segment is searched, so digits in directory names do not count; the
        // first run of 14 digits wins, and a name without one gives "".
        Matcher matcher = BVH_TIME.matcher(new File(bvhFileName).getName());
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * 型記録タグ: the club, then the tag unless it is empty or "non" (as GolfResult.getCmtFlagString)
     */
    public static String splitCMTTag(String golfClub, String tag) {
        String club = golfClub == null ? "" : golfClub;
        // Examples: ("Driver", "non") gives "Driver", ("Driver", "A") gives "Driver·A", and (null,
        // "A") gives "A".
        if (TextUtils.isEmpty(tag) || tag.equals("non")) {
            return club;
        }
        return TextUtils.isEmpty(club) ? tag : club + "·" + tag;
    }

    /**
     * Android 4.x: the decoder does not apply the rotation of the video.
     */
    public static boolean deviceRoomIs4X() {
        // API 21 is Android 5.0, so this is true for Android 4.x and earlier.
        return Build.VERSION.SDK_INT < 21;
    }

    public static double string2Double(String value) {
        try {
            // Surrounding spaces are trimmed first; null, empty or malformed input lands in the
            // catch and gives 0, so a parsed 0 and a failure look the same.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int string2Int(String value) {
        try {
            // "3.5" is not an int and gives 0, not 3.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float string2Float(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean checkPermissionGranted(Context context, String permission) {
        // Below API 23 there are no runtime permissions, so the check passes without asking.
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean copyAssetFileToSdCard(Context context, String assetName, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read reports no more bytes; any IOException from
            // opening, reading or writing makes the result false.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Both streams are closed before the result reaches the caller; an error while
                // closing is only logged and does not change the result.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One clock group that aligns the players on their five swing points (address, top, down,
     * impact, follow): between two points each video runs at the speed that brings it to the next
     * point together with the first. The points of a clip without swing data (not split) have no
     * priority and are not aligned. Players whose video is not open yet are left out.
     */
    public static ArrayList<ArrayList<Object>> getSpeedSyncPlayerInfoList(
            ArrayList<SimplePlayerFragment> players, WWVideoInfo videoInfo1, WWVideoInfo videoInfo2) {
        WWVideoInfo[] videoInfos = {videoInfo1, videoInfo2};
        ArrayList<Object> group = new ArrayList<>();
        // Players and infos are paired by index, and at most two pairs are made because only two
        // infos exist; a third player is never read.
        for (int i = 0; i < players.size() && i < videoInfos.length; i++) {
            SimplePlayerFragment player = players.get(i);
            VideoInfo videoInfo = player.getVideoInfo();
            WWVideoInfo info = videoInfos[i];
            // A player with no open video or no matching info is skipped, so the group may hold
            // one player or none.
            if (videoInfo == null || info == null) {
                continue;
            }
            // All five points of a clip share this one flag, taken from isSpilited being exactly
            // 1.
            boolean priority = info.isSpilited == 1;
            ArrayList<PointTime> points = new ArrayList<>();
            // The five split times go in order whatever their values; an unsplit clip adds its
            // points too, only without priority.
            for (long time : new long[]{info.splitTimeUs1, info.splitTimeUs2, info.splitTimeUs3,
                    info.splitTimeUs4, info.splitTimeUs5}) {
                points.add(new PointTime(time, priority));
            }
            Map<String, Object> option = new HashMap<>();
            // The player's current presentation time travels with it under the time manager's
            // option key.
            option.put(TimeManager.OPTION_PRESENTATION_TIME_US, player.getPresentationTimeUs());
            group.add(new PlayerInfoWithVariablePoint(player.getPlayerId(), videoInfo.getDurationUs(),
                    points, option));
        }
        ArrayList<ArrayList<Object>> groups = new ArrayList<>();
        // The result always holds exactly one group, even when that group is empty.
        groups.add(group);
        return groups;
    }
}
