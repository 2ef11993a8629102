/*
 * Deletes the rel, swg, bvh and video files of each listed video on a background thread, then
 * waits half a second and calls the listener.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.os.SystemClock;

import java.util.List;

import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;

/**
 * 共通削除ファイル工具類：非同期処理で削除
 */
public class GolfDeleteFileUtils {
	/**
	 * 指定したビデオファイル（配列）を削除する（完成はコールバックで通知）
	 * @param list 
	 * @param listener
	 */
	public static void deleteFiles(final List<WWVideoInfo> list, final DeleteFileListener listener){
		// The listener runs on this new thread, not on the caller's; a null list or listener
		// throws here.
		new Thread(){
			public void run() {
				for (WWVideoInfo video : list) {
					WWUitls.deleteFileExist(video.relPath);
					WWUitls.deleteFileExist(video.swgPath);
					WWUitls.deleteFileExist(video.bvhPath);
					WWUitls.deleteFileExist(video.video_path);
				}
				
				//削除後0.5秒待つ
				SystemClock.sleep(500);
				
				listener.onDeleteComplete();
			};
		}.start();
	}
}
