/*
 * Serializable record of one video's metadata, paths, play settings and five swing phase times in
 * microseconds. getSourceType classifies the entry from the split flag and video path.
 * setTestSwingDatas copies the offsets and phase times into a new SwingDataSetFile for split
 * entries, then derives isBefore from scene_image. Those fields must be set before
 * setTestSwingDatas is called.
 */
package jp.co.dradania.exilimanalyzerforgolf.entity;

import android.text.TextUtils;

import java.io.Serializable;

import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;
import jp.co.dradania.exilimanalyzerforgolf.util.SwingDataSetFile;

/**
 * 类名:WWVideoInfo
 *         保存视频的基本信息
 */
public class WWVideoInfo implements Serializable {

    public static final int SOURCE_TYPE_ONLY_VIDEO = 1;
    public static final int SOURCE_TYPE_ONLY_MT = 2;
    public static final int SOURCE_TYPE_VIDEO_MT = 3;


    public String video_id;
    public String graphId;
    public String video_path;
    public String relPath;
    public String video_name;
    public String video_date;
    public String video_fps;
    public boolean selected;
    public boolean isCasioVideo;
    public double frameRateRatio;
    //编辑状态
    public int isEdit;
    //收藏状态
    public int isFavorate;
    public boolean isUnSelected;
    //截取状态（判断是否截取下来的一个视频）
    public int isSpilited;
    public int scene_image;
    public int video_width;
    public int video_druation;
    public String thumbImgPath;
    public int subject_area;
    public String swgPath;
    public int playReversal;//0：正常 1：左右反转
    public int playRate;//视频播放的倍率 例如：5倍就保存5
    public int video_height;
    public long totalTimeUs;
    public long splitTimeUs1;//地址时刻
    public long splitTimeUs2;//顶部时刻
    public long splitTimeUs3;//下行时刻
    public long splitTimeUs4;//击球时刻
    public long splitTimeUs5;//收杆时刻
    public SwingDataSetFile swingDataSetFile;//动作数据实体
    //增加BVHパス
    public String bvhPath;
    //增加対象先頭マーク
    public String cmtFlag;
    public boolean isBefore;
    public long videoOffsetTimeUs;
    public long bvhOffsetTimeUs;
    public int video_rotation;
    public boolean isDateInfo;

    public int boxType;


    public int getSourceType() {
        // Only isSpilited == 1 counts as split, and any other value gives SOURCE_TYPE_ONLY_VIDEO.
        // For example, isSpilited 1 with a null or empty video_path gives SOURCE_TYPE_ONLY_MT (2).
        if (isSpilited == 1) {
            if (TextUtils.isEmpty(video_path))
                return SOURCE_TYPE_ONLY_MT;
            else
                return SOURCE_TYPE_VIDEO_MT;
        } else {
            return SOURCE_TYPE_ONLY_VIDEO;
        }
    }

    //用各时刻数据初始化动作数据实体
    public void setTestSwingDatas() {
        if (isSpilited == 1) {
            // A fresh SwingDataSetFile replaces any earlier one, while unsplit entries keep
            // whatever value they already had.
            swingDataSetFile = new SwingDataSetFile("", "video", "bvh");
            swingDataSetFile.setmVideoOffsetTimeUs(videoOffsetTimeUs);
            swingDataSetFile.setBvhOffsetTimeUs(bvhOffsetTimeUs);
            swingDataSetFile.setAddressOffsetTimeUs(splitTimeUs1);
            swingDataSetFile.setTopOffsetTimeUs(splitTimeUs2);
            swingDataSetFile.setDownOffsetTimeUs(splitTimeUs3);
            swingDataSetFile.setImpactOffsetTimeUs(splitTimeUs4);
            swingDataSetFile.setFollowOffsetTimeUs(splitTimeUs5);
        }
        // isBefore is recomputed on every call, split or not.
        initIsBefore();
    }

    public void initIsBefore() {
        // True only when scene_image equals one of the two DefaultValues constants; any other
        // value gives false.
        isBefore = scene_image == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_2 || scene_image == DefaultValues.VIDEO_SCENE_IMAGE_VALUE_3;
    }


    @Override
    public String toString() {
        // Short text that shows only four fields; ids, paths and times are left out.
        return " scene_image= " + scene_image + " subject_area= " + subject_area + " video_fps= " + video_fps + " isCasioVideo= " + isCasioVideo;
    }
}
