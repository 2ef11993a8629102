/*
 * Refreshes stored video records with motion data found on disk and reports progress through a
 * Handler. Database videos are matched to RelSetData entries whose movLocalIdentifier equals the
 * video path. Video-only entries get a duration and initVideoMtData; video-plus-MT entries get rel
 * and swg paths and a tag flag. The two groups go to separate update calls. A final message with
 * arg1 = 100 is sent in every case.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.database.DBHelper;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

public class AppUpdateUtils {
	/**
	 * 更新：保存中の動画MTデータ
	 * @param act
	 * @param handlerInstance
	 * @param viedoUpdateMsg
	 */
	public static void updateExistVideoMtData( Context act, Handler handlerInstance, int viedoUpdateMsg ){
		Message msgInstance = null;
		DBHelper dbHelper = DBHelper.getInstance(act);
		List<WWVideoInfo> list_dbvideos = dbHelper.getAllVideos(); // データベースの動画アイテム集合を取得
		List<RelSetData> list_mtVideos = WWVideoUtils.getRelSetDataFileList(); //動画MTmovデータ集合を取得
		List<WWVideoInfo> list_toUpdateBasicVideos = new ArrayList<WWVideoInfo>(); //MT更新フラグ：0
		List<WWVideoInfo> list_toUpdatePlusVideos = new ArrayList<WWVideoInfo>(); //MT更新フラグ:1
		
		// Both lists must be non-empty; otherwise nothing is updated and only the final 100
		// message is sent.
		if(list_dbvideos!=null && list_dbvideos.size()>0 && list_mtVideos!=null && list_mtVideos.size()>0){
			int percent = 0;
			
			// 更新フラグの判断
			for(int i=0;i<list_dbvideos.size();i++){
				WWVideoInfo currentVideo = list_dbvideos.get(i);
				// Videos of other source types are neither changed nor written back, but they
				// still count towards progress.
				switch(currentVideo.getSourceType()){//動画ソースタイプ
				case WWVideoInfo.SOURCE_TYPE_ONLY_VIDEO:
					currentVideo.video_druation = WWVideoUtils.getVideoDuration(currentVideo.video_path);
					for(RelSetData currentMtData : list_mtVideos){
						// Empty identifiers are skipped, so such entries never match a video.
						if (!TextUtils.isEmpty(currentMtData.movLocalIdentifier)) {
							if(currentMtData.movLocalIdentifier.equals(currentVideo.video_path)){
								//updateFlag=0
								WWVideoUtils.initVideoMtData(currentMtData, currentVideo);
								// Stops at the first match; later entries with the same path are
								// ignored.
								break;
							}
						}
					}
					// Added whether or not a match was found, so an unmatched video is written
					// back with only its new duration.
					list_toUpdateBasicVideos.add(currentVideo);
					break;
					
				case WWVideoInfo.SOURCE_TYPE_VIDEO_MT:
					for(RelSetData currentMtData : list_mtVideos){
						if (!TextUtils.isEmpty(currentMtData.movLocalIdentifier)) {
							if(currentMtData.movLocalIdentifier.equals(currentVideo.video_path)){
								//updateFlag=1
								currentVideo.relPath = currentMtData.relFilePath;
								currentVideo.swgPath = currentMtData.swgFilePath;
								currentVideo.cmtFlag = WWUitls.splitCMTTag(currentMtData.golfClub, currentMtData.tag);
								break;
							}
						}
					}
					// Added even without a match, with its paths and flag unchanged.
					list_toUpdatePlusVideos.add(currentVideo);
					break;
					
				default:
					break;
				}//switch
				
				// Counts videos finished before this one: with 4 videos the messages carry 0, 25,
				// 50 and 75.
				percent = (int) (((float)i / (float)list_dbvideos.size()) * 100);
				// A fresh Message is used for each send, because a sent Message belongs to the
				// queue.
				msgInstance = new Message();
				msgInstance.arg1 = percent;
				msgInstance.what = viedoUpdateMsg;
				handlerInstance.sendMessage(msgInstance);
			}//for
			
			//データベースを更新（分けて処理する）
			dbHelper.updateVideoWithMtData(list_toUpdateBasicVideos);
			dbHelper.updateVideoWithRelData(list_toUpdatePlusVideos);
		}
		
		// 更新MT完了通知
		msgInstance = new Message();
		msgInstance.arg1 = 100;
		msgInstance.what = viedoUpdateMsg;
		handlerInstance.sendMessage(msgInstance);
	}
}
