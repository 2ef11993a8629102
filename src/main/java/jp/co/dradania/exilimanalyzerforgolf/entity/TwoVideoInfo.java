/*
 * Plain data holder that pairs two videos under one id, with their ids, info, edit states and a
 * graph id.
 */
package jp.co.dradania.exilimanalyzerforgolf.entity;

/**
 * 两个视频对应的信息
 */
public class TwoVideoInfo {
    public boolean isSelected;
    public String twoVideoId;
    public WWVideoInfo videoInfo1;
    public WWVideoInfo videoInfo2;
    public String videoID1;
    public String videoID2;
    public String addDate;
    public String graphId;//对应点、线、面数据
    public int isEdit1;//视频1 编辑状态
    public int isEdit2;//视频2 编辑状态
}
