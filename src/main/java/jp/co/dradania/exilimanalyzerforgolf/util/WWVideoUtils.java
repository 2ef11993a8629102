/*
 * Builds the list of swing videos shown to the user from one folder on external storage, joining
 * each video file with optional XML swing records (rel and swg files that point at a bvh motion
 * file). getVideoList first reads every usable rel record through getRelSetDataFileList, then
 * scans the video files. Each file either reuses a matching entry from the supplied database list
 * or is read fresh through checkVideoMetadata, and initVideoMtData aligns its swing times when a
 * rel record names that file. Rel records that name no video become motion-only entries. The
 * remaining static helpers sort those entries, format their date strings, read media metadata, map
 * bvh time, and turn a bvh analysis into a GolfResult.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import ca.com.quaneza.BVHManager;
import ca.com.quaneza.BvhResult;
import ca.com.quaneza.GolfSwingParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exilimanalyzerforgolf.entity.GolfResult;
import jp.co.dradania.exilimanalyzerforgolf.entity.WWVideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.player.QtffUtility;
import jp.co.dradania.exilimanalyzerforgolf.player.WWUtility;

public class WWVideoUtils {

	/**
	 * Used as a file-name prefix, not an extension: getRelSetDataFileList keeps only XML files
	 * whose bare name starts with this text.
	 */
	private static final String EXTESION_REL = "rel";
	private static final String EXTESION_SWG = "swg";

	/**
	 * Read once when the class loads. Joined with MOVIE_DIR, it gives the one folder that every
	 * scan, temp path and new-file path in this class uses.
	 */
	public static final File DCIM_FILES = Environment
			.getExternalStorageDirectory();
	public static final String MOVIE_DIR = "/EXILIM Connect for GOLF";
	/**
	 * Compared without regard to case against the text after the last dot of a path, so "CLIP.MOV"
	 * counts as a video.
	 */
	public static final String[] MOVIE_EXTENSION_LIST = { "mov", "mp4", "avi" };
	private static final String[] CSV_EXTENSION_LIST = { "csv" };
	private static final String[] XML_EXTENSION_LIST = { "xml" };

	/**
	 * Takes the text after the last '.', the same way getFileExtension does, and compares it
	 * without regard to case. A name with no dot is compared whole.
	 */
	private static boolean checkFileExtensionXML(String inputFileName) {
		String[] tempArray = inputFileName.split("\\.");
		String iputExt = tempArray[tempArray.length - 1];
		boolean isEqual = false;
		for (int i = 0; i < XML_EXTENSION_LIST.length; i++) {
			if (iputExt.equalsIgnoreCase(XML_EXTENSION_LIST[i])) {
				isEqual = true;
				break;
			}
		}
		return isEqual;
	}
	
	/**
	 * Returns an empty list, never null, when nothing qualifies. A rel XML file is kept only when
	 * it parses, the bvh file it names exists, and its swg file parses too. relFilePath and
	 * swingSetData are filled in before the record is added, and getVideoList and initVideoMtData
	 * read both later. The order follows listFiles, which is not sorted.
	 */
	public static ArrayList<RelSetData> getRelSetDataFileList() { 
		ArrayList<RelSetData> swingDataList = new ArrayList<RelSetData>();
		// checkFilePath creates the folder when it is missing, so the listing below runs on an
		// existing directory.
		boolean haveFile = WWVideoUtils.checkFilePath();
		if (!haveFile) {
			return swingDataList;
		}
		File file = new File(WWVideoUtils.DCIM_FILES  + WWVideoUtils.MOVIE_DIR);
		// listFiles returns null when the path is not a readable directory, so that case falls
		// through to the empty list.
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String  filePath = files[i].getPath();
					if (checkFileExtensionXML(filePath)) {
						String fileName = getFileName(filePath);
						// The prefix test runs on the bare file name, not the full path. For
						// example "rel_001.xml" passes, while "swing_rel.xml" is skipped.
						boolean isRelFile = fileName.startsWith(EXTESION_REL);
						
						if (isRelFile) {
							RelSetData relSetData = XMLParserUtil.relXmlParser(filePath);
							// A record whose bvh file is gone is dropped before its swg file is
							// parsed.
							if (relSetData != null 
									&& WWUitls.isFileExist(relSetData.bvhFilePath)) {
									SwingSetData swingSetData = XMLParserUtil.swgXmlParser(relSetData.swgFilePath);
									if (swingSetData != null) {
										relSetData.relFilePath = filePath;
										relSetData.swingSetData = swingSetData;
										swingDataList.add(relSetData);
								} 
							}
						}
					}
				}
			}
		}
		return swingDataList;
	}
	
	/**
	 * Works in two passes over the data. The first pass covers each video file in the folder; the
	 * second covers rel records that name no video. Any exception caught in the try, including a
	 * bad bvh file-name date, discards the partial list and returns null, so callers must handle
	 * null.
	 */
	public static ArrayList<WWVideoInfo> getVideoList(Context context, List<WWVideoInfo> dbMovieList) {
		ArrayList<WWVideoInfo> mMovieList = null;

		// This call sits outside the try, so an exception thrown while reading the rel records
		// reaches the caller instead of producing null.
		ArrayList<RelSetData> swingDataList =WWVideoUtils.getRelSetDataFileList();
		try {
			boolean haveFile = WWVideoUtils.checkFilePath();
			if (!haveFile) {
				return mMovieList;
			}
			mMovieList = new ArrayList<WWVideoInfo>();
			File file = new File(WWVideoUtils.DCIM_FILES + WWVideoUtils.MOVIE_DIR);
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// 如果是檔案
					if (files[i].isFile()) {
						String filePath = files[i].getAbsolutePath();

						boolean isMovFile_ = checkFileExtensionVideo(filePath);
						if (isMovFile_) {
							String videoId = null;
							boolean isNewMV=true;
							boolean isSearch = false;

							if (dbMovieList != null) {
								isSearch = true;
								// This must match the id built in checkVideoMetadata: the
								// URL-encoded file name followed by its modified time. If a file
								// is renamed or touched, its id changes and it is treated as new.
								videoId = getVideoId(files[i].getName()
										+ WWVideoUtils.getFileModiFiedTime(files[i]));
								
								for(WWVideoInfo _videoInfo:dbMovieList){
									// Each database entry's video_id is dereferenced, so a null id
									// in dbMovieList ends in the catch below and a null result.
									if(_videoInfo.video_id.equals(videoId)){
										isNewMV=false;
										// The database object itself is changed. A stored motion
										// entry drops its split flag when any of its rel, bvh or
										// swg files no longer exists.
										if (_videoInfo.getSourceType() == WWVideoInfo.SOURCE_TYPE_VIDEO_MT) {
											if (!WWUitls.isFileExist(_videoInfo.relPath) || 
													!WWUitls.isFileExist(_videoInfo.bvhPath) ||
													!WWUitls.isFileExist(_videoInfo.swgPath)) {
												_videoInfo.isSpilited = 0;
											}
										}
										// The database entry is reused as stored, and the matching
										// rel record stays in swingDataList. The second pass only
										// takes records with an empty movLocalIdentifier, so a
										// linked record is not added twice.
										mMovieList.add(_videoInfo);
										break;
									}
								}
							}
							// 有在資料庫找就做比對，沒在fetch video info
							if (!isSearch || isNewMV) {
								WWVideoInfo videoInfo = checkVideoMetadata(
										context, filePath);
								if (videoInfo != null) {
									if (swingDataList != null) {
										// Removing during the for-each is followed at once by
										// break, which ends the iteration before the iterator can
										// throw ConcurrentModificationException. The removal keeps
										// one rel record from being joined to two videos.
										for(RelSetData relSetData : swingDataList){
											// The identifier is compared with the absolute path
											// that checkVideoMetadata stored in video_path, so a
											// record naming a relative or moved path links to
											// nothing.
											if (relSetData.movLocalIdentifier != null && relSetData.movLocalIdentifier.equals(videoInfo.video_path)) {
												initVideoMtData(relSetData, videoInfo);
												swingDataList.remove(relSetData);
												break;
											}
										}
									}
									mMovieList.add(videoInfo);
								}
							}
						}
					}
				}
			}
			// Only records without a video identifier become entries. A record that names a video
			// file not present in the folder is skipped.
			if (swingDataList != null && swingDataList.size() > 0) {
				for(RelSetData relSetData : swingDataList){
					if (TextUtils.isEmpty(relSetData.movLocalIdentifier)) {
						boolean isSearch = false;
						boolean isNone = true;
						if (dbMovieList != null) {
							isSearch = true;
							// A motion-only entry is keyed by its bvh file name, not by a name
							// plus time, when it is looked up in the database list.
							String videoId = relSetData.swingSetData.bvhFileName;

							for (WWVideoInfo _videoInfo : dbMovieList) {
								if (_videoInfo.video_id.equals(videoId)) {
									isNone = false;
									mMovieList.add(_videoInfo);
									break;
								}
							}
						}
						if (!isSearch || isNone) {
							WWVideoInfo videoInfo = new WWVideoInfo();
							videoInfo.video_id = relSetData.swingSetData.bvhFileName;
							videoInfo.relPath = relSetData.relFilePath;
							videoInfo.swgPath = relSetData.swgFilePath;
							videoInfo.bvhPath = relSetData.bvhFilePath;
							// The entry is marked as favourite only when its id equals the default
							// id stored in preferences.
							String defaultCMtId = SharedPreferencesUtil.getDefaultCMtDataId(context);
							if (!TextUtils.isEmpty(defaultCMtId)) {
								if (videoInfo.video_id.equals(defaultCMtId)) {
									videoInfo.isFavorate = 1;
								}
							}
							videoInfo.isSpilited = 1;
							videoInfo.video_path = "";

							// The bvh file name is expected to carry a 14-digit yyyyMMddHHmmss
							// time. It is turned into the same "yyyy-MM-dd HH:mm:ss" text that
							// video entries use, so sorting and substring(0, 10) in
							// fixVideoArrayListByDate work on both kinds. A ParseException here
							// ends in the outer catch, and the whole result becomes null.
							SimpleDateFormat sdf2 = new SimpleDateFormat(
									"yyyyMMddHHmmss", Locale.getDefault());
							Date dataBvh = sdf2.parse(WWUitls
									.getBvhTimeWithBvhFileName(relSetData.swingSetData.bvhFileName));
							SimpleDateFormat sdf3 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							String time = sdf3.format(dataBvh);
							videoInfo.video_date = time;

							// A motion-only entry has no video file, so it gets a fixed 512x384
							// frame, no rotation and a play rate of 0.
							videoInfo.video_rotation = 0;
							videoInfo.playRate = 0;
							videoInfo.video_height = 384;
							videoInfo.video_width = 512;
							videoInfo.scene_image = -10000;
							videoInfo.subject_area = -10000;
							// The times are copied from the swg record without the offset
							// alignment and ordering that initVideoMtData applies to linked
							// videos.
							videoInfo.bvhOffsetTimeUs = relSetData.swingSetData.bvhOffsetTimeUs;
							videoInfo.splitTimeUs1 = relSetData.swingSetData.addressTimeUs;
							videoInfo.splitTimeUs2 = relSetData.swingSetData.topTimeUs;
							videoInfo.splitTimeUs3 = relSetData.swingSetData.downTimeUs;
							videoInfo.splitTimeUs4 = relSetData.swingSetData.impactTimeUs;
							videoInfo.splitTimeUs5 = relSetData.swingSetData.followTimeUs;
							videoInfo.cmtFlag = WWUitls.splitCMTTag(relSetData.golfClub, relSetData.tag);
							mMovieList.add(videoInfo);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			mMovieList = null;
		}
		return mMovieList;
	}

	/**
	 * On Android the separator is "/", which has no special meaning as a regex, so split cuts the
	 * path into segments and the last segment is the name.
	 */
	private static String getFileName(String filePath) {
		String[] array = filePath.split(File.separator);
		return array[array.length - 1];
	}
	
	/**
	 * Returns true in every case. The result of mkdirs is not checked, so a failed create is seen
	 * only as a null from listFiles.
	 */
	public static boolean checkFilePath() {
		File f = new File(DCIM_FILES + MOVIE_DIR);
		if (!f.exists() || !f.isDirectory()) {
			f.mkdirs();
		}
		return true;
	}

	/**
	 * For example "swing.MP4" matches, while "swing.mkv" and a name with no dot such as "swing" do
	 * not.
	 */
	public static boolean checkFileExtensionVideo(String inputFileName) {
		String iputExt = getFileExtension(inputFileName);
		boolean isEqual = false;
		for (int i = 0; i < MOVIE_EXTENSION_LIST.length; i++) {
			if (iputExt.equalsIgnoreCase(MOVIE_EXTENSION_LIST[i])) {
				isEqual = true;
				break;
			}
		}
		return isEqual;
	}
	
	/**
	 * Returns the text after the last dot. A name with no dot comes back whole. For "a." the
	 * trailing empty piece is dropped by split, so the result is "a". A dot in a directory name
	 * can leak a slash into the result, as in "/x.y/file" giving "y/file".
	 */
	public static String getFileExtension(String inputFileName) {
		String[] tempArray = inputFileName.split("\\.");
		return tempArray[tempArray.length - 1];
	}

	/**
	 * Uses the device's time zone and default locale. This text is part of every video id, so
	 * changing the pattern or locale changes every id and breaks matching against stored entries.
	 */
	private static String getFileModiFiedTime(File file) {
		Date data = new Date(file.lastModified());// 日期格式
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf3.format(data);
	}

	/**
	 * Returns null only if UTF-8 encoding is unsupported. Spaces become "+" and colons become
	 * "%3A", so "my swing.mp4" plus a time gives "my+swing.mp4" followed by the encoded time.
	 */
	private static String getVideoId(String videoNameAndDate) {
		String videoId = null;
		try {
			videoId = URLEncoder.encode(videoNameAndDate, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return videoId;
	}

	/**
	 * Returns null when WWUtility.checkVideo_ rejects the file or the id is empty. Otherwise the
	 * id is built before the thumbnail is saved, because the thumbnail file is named after it, and
	 * video_path is set before setVideoInfos reads it. The rotation is then either turned into a
	 * play rate or used to swap the stored size.
	 */
	public static WWVideoInfo checkVideoMetadata(Context context, String path) {
		WWVideoInfo videoInfo;
		File file = new File(path);
		videoInfo = WWUtility.checkVideo_(file);
		if (videoInfo != null) {
			videoInfo.video_path = path;
			String time = getFileModiFiedTime(file);
			videoInfo.video_date = time;
			String[] array = path.split(File.separator);
			videoInfo.video_name = array[array.length - 1];
			// Built from the same pieces as the lookup id in getVideoList, so the two must stay in
			// step.
			videoInfo.video_id = getVideoId(file.getName() + time);
			if (TextUtils.isEmpty(videoInfo.video_id)) {
				videoInfo = null;
			} else {
				setVideoInfos(videoInfo);
				videoInfo.thumbImgPath = WWVideoUtils.saveVideoThumbImg(context, path, videoInfo.video_id);
				videoInfo.video_rotation = WWVideoUtils.GetVideoRotation(path);
				// play rate
				if (WWUitls.deviceRoomIs4X()) {
					if (videoInfo.video_rotation == 0) {
						videoInfo.playRate = 0;
					}
					if (videoInfo.video_rotation == 90) {
						videoInfo.playRate = 270;
					}
					if (videoInfo.video_rotation == 180) {
						videoInfo.playRate = 180;
					}
					if (videoInfo.video_rotation == 270) {
						videoInfo.playRate = 90;
					}
				} else {
					// Elsewhere the stored size is turned to match the displayed picture. For
					// example, a 1920x1080 track with rotation 90 is stored as width 1080 and
					// height 1920.
					if (videoInfo.video_rotation == 90 || videoInfo.video_rotation == 270) {
						int temp = videoInfo.video_width;
						videoInfo.video_width = videoInfo.video_height;
						videoInfo.video_height = temp;
					}
				}

			}
		}
		return videoInfo;
	}
	
	/**
	 * Fills width, height and duration, in microseconds, from the first video track. If there is
	 * no such track or reading fails, these fields keep their old values. The extractor is
	 * released in every case.
	 */
	private static void setVideoInfos(WWVideoInfo videoItem) {
		MediaExtractor mediaExtractor = new MediaExtractor();

		try {
			mediaExtractor.setDataSource(videoItem.video_path);
			int trackIndex = selectTrack(mediaExtractor);
			if (trackIndex > -1) {
				mediaExtractor.selectTrack(trackIndex);
				MediaFormat mediaFormat = mediaExtractor.getTrackFormat(trackIndex);
				videoItem.video_width = mediaFormat
						.getInteger(MediaFormat.KEY_WIDTH);
				videoItem.video_height = mediaFormat
						.getInteger(MediaFormat.KEY_HEIGHT);
				videoItem.totalTimeUs = mediaFormat
						.getLong(MediaFormat.KEY_DURATION);
				// Narrowing microseconds to int holds at most 2147483647, which is about 2147
				// seconds of video.
				videoItem.video_druation = (int)videoItem.totalTimeUs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mediaExtractor.release();
		}
	}
	
	/**
	 * Returns the index of the first track whose MIME type starts with "video/", so a file whose
	 * audio track comes first still yields its video track. Returns -1 when there is none.
	 */
	private static int selectTrack(MediaExtractor mediaExtractor) {
		int numTracks = mediaExtractor.getTrackCount();
		for (int i = 0; i < numTracks; ++i) {
			MediaFormat format = mediaExtractor.getTrackFormat(i);
			if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
				return i;
			}
		}
		return -1;
	}
   
    /**
     * Returns the video track's MediaFormat as text, or null when there is no video track or the
     * file cannot be opened.
     */
    public static String getVideoInfo(String path) {
        MediaExtractor mediaExtractor = new MediaExtractor();

        try {
    		mediaExtractor.setDataSource(path);
    		int trackIndex = selectTrack(mediaExtractor);
    		if (trackIndex <= -1) {
    			return null;
    		}
    		mediaExtractor.selectTrack(trackIndex);
    		MediaFormat mediaFormat = mediaExtractor.getTrackFormat(trackIndex);
    		return mediaFormat.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        } finally {
        	mediaExtractor.release();
        }
	}

	/**
	 * Falls back to 0 when the file carries no rotation tag.
	 */
	public static int GetVideoRotation(String path) {
		return GetMediaMetadataRetrieverPropertyInteger(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
	}

	/**
	 * The retriever is released before the text is parsed. A non-numeric value throws
	 * NumberFormatException to the caller, and setDataSource failures are not caught here either.
	 */
	public static long GetMediaMetadataRetrieverPropertyLong(String path, int keyCode, long defaultValue) {
		long value = defaultValue;          
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(path);
		String text = mmr.extractMetadata(keyCode);
		try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

		if (text != null)
			value = Long.parseLong(text);
		return value;
	}

	public static int GetMediaMetadataRetrieverPropertyInteger(String path, int keyCode, int defaultValue) {
		int value = defaultValue;          
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(path);
		String text = mmr.extractMetadata(keyCode);
		try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

		if (text != null)
			value = Integer.parseInt(text);
		return value;
	}

	/**
	 * This overload shares the integer variant's name but returns the raw metadata text, or null
	 * when the key is absent.
	 */
	public static String GetMediaMetadataRetrieverPropertyInteger(String path, int keyCode) {
		String value= null;          
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(path);
		value = mmr.extractMetadata(keyCode);
		try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

		return value;
	}

	/**
	 * Returns the container's date tag exactly as stored, which is not the "yyyy-MM-dd HH:mm:ss"
	 * form used by video_date.
	 */
	public static String getVidoeDate(String path) {
		return GetMediaMetadataRetrieverPropertyInteger(path, MediaMetadataRetriever.METADATA_KEY_DATE);
	}

	/**
	 * OPTION_CLOSEST returns the frame nearest timeUs, even if it is not a sync frame. Any failure
	 * gives null, and the retriever is released either way.
	 */
	public static Bitmap getVideoFrameBitamap(String filePath, long timeUs) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = null;
		try {
			try {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(filePath);

				bitmap = retriever.getFrameAtTime(timeUs,
						MediaMetadataRetriever.OPTION_CLOSEST);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (retriever != null) {
				try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
				retriever = null;
			}
		}
		return bitmap;
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" text and returns the year and month as "yyyy/MM". Returns null
	 * for empty input or text that fails to parse.
	 */
	public static String getVideoDateYearMonth(String date) {
		String dateStr = null;
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			try {
				Date parsedDate = sf.parse(date);
				sf = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
				dateStr = sf.format(parsedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}

		return dateStr;
	}

	/**
	 * Same input rules as getVideoDateYearMonth, but returns the two-digit day of the month.
	 */
	public static String getVideoDateDay(String date) {
		String dateStr = null;
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			try {
				Date parsedDate = sf.parse(date);
				sf = new SimpleDateFormat("dd", Locale.ENGLISH);
				dateStr = sf.format(parsedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
		return dateStr;
	}

	/**
	 * With Locale.ENGLISH, the "E" pattern gives the short English day name, such as "Mon",
	 * whatever the device language.
	 */
	public static String getVideoDateWeek(String date) {
		String dateStr = null;
		if (!TextUtils.isEmpty(date)) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			try {
				Date parsedDate = sf.parse(date);
				sf = new SimpleDateFormat("E", Locale.ENGLISH);
				dateStr = sf.format(parsedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}

		return dateStr;
	}

	/**
	 * Tries the frame at time 0 first and falls back to the system's mini thumbnail. The JPEG, at
	 * quality 100, is written into the app's private files folder as videoId plus ".casio",
	 * replacing any earlier file. Returns the absolute path, or null when no bitmap could be made
	 * or writing throws an IOException.
	 */
	public static String saveVideoThumbImg(Context context, String videoPath, String videoId) {
		Bitmap bitmap = WWVideoUtils.getVideoFrameBitamap(videoPath, 0);
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Images.Thumbnails.MINI_KIND);
		}
		if (bitmap != null) {
			String path = null; 
			File f = new File(context.getFilesDir().getPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			path = f.getPath(); 
			try {
				File file = new File(path + File.separator, videoId + ".casio");
				if (file.exists()) {
					file.delete();
					file = new File(path + File.separator, videoId + ".casio");
				}
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// The bitmap is recycled only after a successful write, so it must not be used
				// after this method returns.
				bitmap.recycle();
				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Uses the same pattern as video_date, so the result compares correctly with stored dates as
	 * plain strings.
	 */
	public static String getTodayString() {
		Date dateNow = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf3.format(dateNow);
	}

	/**
	 * Sorts the caller's list in place. Because video_date has a fixed width, comparing it as a
	 * string gives time order. When isShowDay is true, a header entry with isDateInfo set is
	 * inserted before the first video of each calendar day, taken from the first 10 characters.
	 * For example, one video on a later day and two on an earlier day, sorted descending, become
	 * header, video, header, video, video: five entries. A null list returns null, and any
	 * exception, such as a null or short date, returns null without a log.
	 */
	public static ArrayList<WWVideoInfo> fixVideoArrayListByDate(
			ArrayList<WWVideoInfo> list, final boolean decrease, boolean isShowDay) {
		ArrayList<WWVideoInfo> resultList = null;
		try {
			if (list != null){
				ArrayList<String> dayList = new ArrayList<String>();
				resultList = new ArrayList<WWVideoInfo>();
				Collections.sort(list, new Comparator<WWVideoInfo>() {
					@Override
					public int compare(WWVideoInfo mLhs, WWVideoInfo mRhs) {
						return decrease ? mRhs.video_date
								.compareTo(mLhs.video_date)
								: mLhs.video_date.compareTo(mRhs.video_date);
					}
				});

				if (isShowDay) {
					for (int i = 0; i < list.size(); i++) {
						WWVideoInfo videoInfo = list.get(i);
						// After sorting, videos from the same day sit next to each other, so the
						// list of days seen only grows once per new day.
						if (!dayList.contains(videoInfo.video_date
								.substring(0, 10))) {
							dayList.add(videoInfo.video_date.substring(0, 10));
							WWVideoInfo videoInfo2 = new WWVideoInfo();
							videoInfo2.video_date = videoInfo.video_date;
							videoInfo2.isDateInfo=true;
							resultList.add(videoInfo2);
							resultList.add(videoInfo);
						} else {
							resultList.add(videoInfo);
						}
					}
				} else {
					resultList.addAll(list);
				}
			}

		} catch (Exception e) {
			resultList = null;
		}

		return resultList;
	}

	/**
	 * Sorts the given list in place and returns that same list. Collections.sort is stable, so the
	 * second sort keeps the date order inside each favourite group. Keys are compared as strings,
	 * which matches numeric order only for single-digit, non-negative values: "10" sorts before
	 * "9". With values 0 and 1, favourites come first.
	 */
	public static ArrayList<WWVideoInfo> fixVideoArrayListByFvr(
			ArrayList<WWVideoInfo> list, final boolean decrease){
		ArrayList<WWVideoInfo> resultList = null;
		try {
			if (list != null){
				resultList = list;
				Collections.sort(resultList, new Comparator<WWVideoInfo>() {
					@Override
					public int compare(WWVideoInfo mLhs, WWVideoInfo mRhs) {
						return decrease ? mRhs.video_date
								.compareTo(mLhs.video_date)
								: mLhs.video_date.compareTo(mRhs.video_date);
					}
				});
				Collections.sort(resultList, new Comparator<WWVideoInfo>() {
					@Override
					public int compare(WWVideoInfo mLhs, WWVideoInfo mRhs) {
						return String.valueOf(mRhs.isFavorate).compareTo(String.valueOf(mLhs.isFavorate));
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
			resultList = null;
		}
		return resultList;
	}
	
	/**
	 * Uses the same two stable sorts as fixVideoArrayListByFvr. Entries whose scene_image equals
	 * the given value move to the front, and both groups stay in date order.
	 */
	public static ArrayList<WWVideoInfo> fixVideoArrayListBySceneImage(
			ArrayList<WWVideoInfo> list, final boolean decrease,final int scene_image){
		ArrayList<WWVideoInfo> resultList = null;
		try {
			if (list != null){
				resultList = list;
				Collections.sort(resultList, new Comparator<WWVideoInfo>() {
					@Override
					public int compare(WWVideoInfo mLhs, WWVideoInfo mRhs) {
						return decrease ? mRhs.video_date
								.compareTo(mLhs.video_date)
								: mLhs.video_date.compareTo(mRhs.video_date);
					}
				});
				Collections.sort(resultList, new Comparator<WWVideoInfo>() {
					@Override
					public int compare(WWVideoInfo mLhs, WWVideoInfo mRhs) {
						return String.valueOf(mRhs.scene_image == scene_image ? 1 : 0).compareTo(String.valueOf(mLhs.scene_image == scene_image ? 1 : 0));
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
			resultList = null;
		}
		return resultList;
	}
	
	
	/**
	 * Entries whose source type is not SOURCE_TYPE_ONLY_VIDEO get key 1 and come first. Plain
	 * videos with key 0 follow, and each group keeps the date order from the first sort.
	 */
	public static ArrayList<WWVideoInfo> fixVideoArrayListByCMTOnly(
			ArrayList<WWVideoInfo> list, final boolean decrease){
		ArrayList<WWVideoInfo> resultList = null;
		try {
			if (list != null){
				resultList = list;
				Collections.sort(resultList, new Comparator<WWVideoInfo>() {
					@Override
					public int compare(WWVideoInfo mLhs, WWVideoInfo mRhs) {
						return decrease ? mRhs.video_date
								.compareTo(mLhs.video_date)
								: mLhs.video_date.compareTo(mRhs.video_date);
					}
				});
				Collections.sort(resultList, new Comparator<WWVideoInfo>() {
					@Override
					public int compare(WWVideoInfo mLhs, WWVideoInfo mRhs) {
						return String.valueOf(mRhs.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_VIDEO ? 0 : 1).compareTo(String.valueOf(mLhs.getSourceType() == WWVideoInfo.SOURCE_TYPE_ONLY_VIDEO ? 0 : 1));
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
			resultList = null;
		}
		return resultList;
	}
	
	

	/**
	 * The temp file sits in the scanned folder with an .mp4 name, so getVideoList lists it as a
	 * video while it exists.
	 */
	public static String getTempVideoFilePath() {
		return DCIM_FILES + MOVIE_DIR + File.separator + "anaylzer_temp.mp4";
	}

	/**
	 * orgPath is taken as a file name: the text before its first '.' and then before its first
	 * space is kept. Starting at value, the number rises until the path is free. For example
	 * "swing 3.mp4" with value 1 gives "swing 1.mp4", or "swing 2.mp4" if that name is already
	 * taken. The search is recursive, with one call for each taken name.
	 */
	public static String getNewVideoFilePath(String orgPath, int value) {
		String fileName = orgPath.split("\\.")[0].split(" ")[0];
		String outPath = DCIM_FILES + MOVIE_DIR + File.separator + fileName + " " + value + ".mp4";
		File file = new File(outPath);
		if (file.exists()) {
			outPath = getNewVideoFilePath(orgPath, value + 1);
		}
		return outPath;
	}

	/**
	 * Returns the video track's duration in microseconds, narrowed to int. Returns 0 when there is
	 * no video track or the file cannot be read.
	 */
	public static int getVideoDuration(String path) {
		MediaExtractor mediaExtractor = new MediaExtractor();
		int duration=0;
		try {
			mediaExtractor.setDataSource(path);
			int trackIndex = selectTrack(mediaExtractor);
			if (trackIndex > -1) {
				mediaExtractor.selectTrack(trackIndex);
				MediaFormat mediaFormat = mediaExtractor.getTrackFormat(trackIndex);
				duration = (int)mediaFormat.getLong(MediaFormat.KEY_DURATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mediaExtractor.release();
		}
		return duration;
	}

	/**
	 * Links a video to its swing record. It reads the video's own offset and duration and scales
	 * the duration by the frame-rate ratio. It then turns the five swing times into video-time
	 * split points that rise strictly and end before the duration, and finally stores the offset
	 * difference on one side only. This method reads video_path, width and height, so it needs
	 * checkVideoMetadata to have run first.
	 */
	public static void initVideoMtData(RelSetData relSetData, WWVideoInfo videoInfo){
		videoInfo.cmtFlag = WWUitls.splitCMTTag(relSetData.golfClub, relSetData.tag);
		videoInfo.videoOffsetTimeUs = WWUtility.getVideoOffsetTimeUs(new File(videoInfo.video_path));
		videoInfo.totalTimeUs = getVideoDuration(videoInfo.video_path);
		videoInfo.isSpilited = 1;
		videoInfo.boxType = 1;
		
		double tempRatio = 1;
		// A Full HD clip, 1920 x 1080 either way round, keeps the ratio 1.
		if ((videoInfo.video_height != 1080 || videoInfo.video_width != 1920) 
				&& (videoInfo.video_height != 1920 || videoInfo.video_width != 1080)) {
			// A ratio of zero or below is treated as 1. For example, ratio 2.0 turns a 10,000,000
			// us duration into 5,000,000 us.
			tempRatio = QtffUtility.getFrameRateRatio(new File(videoInfo.video_path));
			if (tempRatio > 0) {
				videoInfo.totalTimeUs = Math.round(videoInfo.totalTimeUs/tempRatio);
			} else {
				tempRatio = 1;
			}
		}
		
		videoInfo.frameRateRatio = tempRatio;
		videoInfo.relPath = relSetData.relFilePath;
		videoInfo.swgPath = relSetData.swgFilePath;
		videoInfo.bvhPath = relSetData.bvhFilePath;
		SwingSetData swingSetData = relSetData.swingSetData;
		// standoffset minus tem_videoOffset always equals video_offset. With video 500,000 and bvh
		// 200,000, it is 500,000 - 0. With video 200,000 and bvh 500,000, it is 500,000 - 300,000.
		// Each split is therefore the swing time minus the video offset: an address time of
		// 1,200,000 with a video offset of 500,000 gives 700,000.
		long standoffset = 0;
		long video_offset = videoInfo.videoOffsetTimeUs;
		long bvh_offset = swingSetData.bvhOffsetTimeUs;
		if (video_offset > bvh_offset) {
			standoffset = video_offset;
		} else {
			standoffset = bvh_offset;
		}

		long tem_videoOffset = 0;
		if (video_offset < bvh_offset) {
			tem_videoOffset = bvh_offset - video_offset;
		}

		long value = 0;
		value = swingSetData.addressTimeUs - standoffset + tem_videoOffset;
		// Each later split is pushed to at least SWG_DEFALUT_MIN past the one before, so a swg
		// record with equal or out-of-order times still yields rising points.
		if (value <= 0) {
			value = DefaultValues.SWG_DEFALUT_MIN;
		}
		videoInfo.splitTimeUs1  = value;

		value = swingSetData.topTimeUs - standoffset + tem_videoOffset;
		if (value <= videoInfo.splitTimeUs1) {
			value = videoInfo.splitTimeUs1 + DefaultValues.SWG_DEFALUT_MIN;
		}
		videoInfo.splitTimeUs2  = value;

		value = swingSetData.downTimeUs - standoffset + tem_videoOffset;
		if (value <= videoInfo.splitTimeUs2) {
			value = videoInfo.splitTimeUs2 + DefaultValues.SWG_DEFALUT_MIN;
		}
		videoInfo.splitTimeUs3  = value;

		value = swingSetData.impactTimeUs - standoffset + tem_videoOffset;
		if (value <= videoInfo.splitTimeUs3) {
			value = videoInfo.splitTimeUs3 + DefaultValues.SWG_DEFALUT_MIN;
		}
		videoInfo.splitTimeUs4  = value;

		value = swingSetData.followTimeUs - standoffset + tem_videoOffset;
		if (value <= videoInfo.splitTimeUs4) {
			value = videoInfo.splitTimeUs4 + DefaultValues.SWG_DEFALUT_MIN;
		}
		videoInfo.splitTimeUs5  = value;
		// The last split is pulled below the duration, and the backward pass that follows keeps
		// each earlier split at least 1 us below the next, so the order still holds after the
		// clamp.
		if(videoInfo.splitTimeUs5>=videoInfo.totalTimeUs){
			videoInfo.splitTimeUs5=videoInfo.totalTimeUs-DefaultValues.SWG_DEFALUT_MIN;
		}

		if(videoInfo.splitTimeUs4>=videoInfo.splitTimeUs5){
			videoInfo.splitTimeUs4=videoInfo.splitTimeUs5-1;
		}
		if(videoInfo.splitTimeUs3>=videoInfo.splitTimeUs4){
			videoInfo.splitTimeUs3=videoInfo.splitTimeUs4-1;
		}
		if(videoInfo.splitTimeUs2>=videoInfo.splitTimeUs3){
			videoInfo.splitTimeUs2=videoInfo.splitTimeUs3-1;
		}
		if(videoInfo.splitTimeUs1>=videoInfo.splitTimeUs2){
			videoInfo.splitTimeUs1=videoInfo.splitTimeUs2-1;
		}

		// Only the larger offset keeps a value, equal to the difference. For example, video
		// 500,000 and bvh 200,000 give bvhOffsetTimeUs 300,000 and videoOffsetTimeUs 0.
		if (video_offset >= bvh_offset) {
			videoInfo.bvhOffsetTimeUs = video_offset - bvh_offset;
			videoInfo.videoOffsetTimeUs = 0;
		} else {
			videoInfo.bvhOffsetTimeUs = 0;
			videoInfo.videoOffsetTimeUs = bvh_offset - video_offset;
		}
	}
	
	/**
	 * Long.MAX_VALUE as the video time gives 0. When the video offset is larger, times before it
	 * map to 0 and later times have the offset subtracted. For example, offset 500,000 and time
	 * 800,000 give 300,000, and results beyond bvhDuration become bvhDuration - 1. Otherwise
	 * bvhOffset is added, and the duration clamp applies only when the video time is at least
	 * bvhOffset.
	 */
	public static long calculateBvhFrameTimeUs(long videoTimeUs, long videoOffset, long bvhDuration,long bvhOffset) {
		long bvhFrameTimeUs = 0;
		if (videoTimeUs == Long.MAX_VALUE) {
			return bvhFrameTimeUs;
		}
		if (videoOffset > bvhOffset) {
			if (videoTimeUs < videoOffset) {
				bvhFrameTimeUs = 0;
			} else {
				bvhFrameTimeUs = videoTimeUs - videoOffset;
				if (bvhFrameTimeUs > bvhDuration) {
					bvhFrameTimeUs = bvhDuration - 1;
				}
			}
		} else {
			if (videoTimeUs < bvhOffset) {
				bvhFrameTimeUs = videoTimeUs + bvhOffset;
			} else {
				bvhFrameTimeUs = videoTimeUs + bvhOffset;
				if (bvhFrameTimeUs > bvhDuration) {
					bvhFrameTimeUs = bvhDuration - 1;
				}
			}
		}
		return bvhFrameTimeUs;
	}
	
	/**
	 * Parses the rel and swg XML again from the stored paths, so it needs videoInfo.relPath,
	 * swgPath and bvhPath as set by getVideoList. Returns null when relPath is empty, either XML
	 * fails to parse, or the bvh analysis returns no swing parameters.
	 */
	public static GolfResult initBvhFileByGolfResult(Context context, WWVideoInfo videoInfo) {
		GolfResult golfResult = new GolfResult();	
		
		golfResult.fileName = videoInfo.video_name;
		if (TextUtils.isEmpty(videoInfo.relPath)) {
			return null;
		}
		RelSetData relSetData = XMLParserUtil.relXmlParser(videoInfo.relPath);
		SwingSetData swingSetData = XMLParserUtil.swgXmlParser(videoInfo.swgPath);
		if (relSetData == null || swingSetData == null) {
			return null;
		}
		golfResult.handedness = relSetData.handedness;
		golfResult.gender = relSetData.gender;
		golfResult.age = relSetData.age;
		golfResult.height = relSetData.heightMillimeter;
		golfResult.weight = relSetData.weightGram;
		golfResult.golfClub = relSetData.golfClub;
		golfResult.tag = relSetData.tag;
		
		String bvhFile = videoInfo.bvhPath;
		BVHManager bvhManager  = new BVHManager(context);
		BvhResult bvhResult = bvhManager.createBvhFileWithByte(null,bvhFile);
		bvhResult.setStartPos(0);
		bvhResult.setLefty(WWVideoUtils.calculateIsLefty(golfResult.handedness));
		// Swing times are made relative to the bvh start and narrowed to int. For example, address
		// 1,500,000 with a bvh offset of 200,000 gives 1,300,000.
		bvhResult.setAddressTimeUs((int)(swingSetData.addressTimeUs - swingSetData.bvhOffsetTimeUs));
		bvhResult.setTopTimeUs((int)(swingSetData.topTimeUs- swingSetData.bvhOffsetTimeUs));
		bvhResult.setFollowTimeUs((int)(swingSetData.followTimeUs- swingSetData.bvhOffsetTimeUs));
		GolfSwingParam swingParam = bvhManager.getGolfSwingParamFromBvhFile(bvhFile, bvhResult,WWVideoUtils.calculateClubType(golfResult.golfClub),WWVideoUtils.calculateGender(golfResult.gender));

		if (swingParam != null) {
			golfResult._videoId = videoInfo.video_id;
			golfResult.dateTime = videoInfo.video_date;
			golfResult.clubType = WWVideoUtils.calculateClubType(golfResult.golfClub);
			golfResult.potentialDistance = swingParam.rotationSpeed.potentialCarry;
			golfResult.rotationSpeedData = swingParam.rotationSpeed.graphData;
			golfResult.rotationSpeed = swingParam.rotationSpeed.speed;
			golfResult.rotationTime = swingParam.rotationSpeed.time;
			golfResult.angleAddressForwardTilt = swingParam.angle.addressForward;
			golfResult.angleAddressRotation = swingParam.angle.addressRotation;
			golfResult.angleAddressHorizontal = swingParam.angle.addressHorizon;
			golfResult.angleTopForwardTilt = swingParam.angle.topForward;
			golfResult.angleTopRotation = swingParam.angle.topRotation;
			golfResult.angleTopHorizontal = swingParam.angle.topHorizon;
			golfResult.angleFrontForwardTilt = swingParam.angle.frontForward;
			golfResult.angleFrontRotation = swingParam.angle.frontRotation;
			golfResult.angleFrontHorizontal = swingParam.angle.frontHorizon;
			golfResult.angleFinishForwardTilt = swingParam.angle.finishForward;
			golfResult.angleFinishRotation = swingParam.angle.finishRotation;
			golfResult.angleFinishHorizontal = swingParam.angle.finishHorizon;
			golfResult.angleChangeForwardTiltMin = swingParam.angle.minForward;
			golfResult.angleChangeRotationMin = swingParam.angle.mintRotation;
			golfResult.angleChangeHorizontalMin = swingParam.angle.minHorizon;
			golfResult.angleChangeForwardTiltMax = swingParam.angle.maxForward;
			golfResult.angleChangeRotationMax = swingParam.angle.maxtRotation;
			golfResult.angleChangeHorizontalMax = swingParam.angle.maxHorizon;
			golfResult.angleChangeForwardTiltWidth = swingParam.angle.widthForward;
			golfResult.angleChangeRotationWidth = swingParam.angle.widthRotation;
			golfResult.angleChangeHorizontalWidth = swingParam.angle.widthHorizon;
			golfResult.movementLeftRightAddressTop = swingParam.movement.lrAddressTop;
			golfResult.movementLeftRightTopFront = swingParam.movement.lrTopFront;
			golfResult.movementLeftRightFrontFinish = swingParam.movement.lrFrontFinish;
			// The level setters receive the same raw movement values as the fields set just above.
			golfResult.setLrAddressTopLev(swingParam.movement.lrAddressTop);
			golfResult.setLrTopFrontLev(swingParam.movement.lrTopFront);
			golfResult.setLrFrontFinishLev(swingParam.movement.lrFrontFinish);
			golfResult.movementUpDownAddressTop = swingParam.movement.udAddressTop;
			golfResult.movementUpDownTopFront = swingParam.movement.udTopFront;
			golfResult.movementUpDownFrontFinish = swingParam.movement.udFrontFinish;
			golfResult.setUdAddressTopLev(swingParam.movement.udAddressTop);
			golfResult.setUdTopFrontLev(swingParam.movement.udTopFront);
			golfResult.setUdFrontFinishLev(swingParam.movement.udFrontFinish);
			golfResult.movementBeforeAfterAddressTop = swingParam.movement.fbAddressTop;
			golfResult.movementBeforeAfterTopFront = swingParam.movement.fbTopFront;
			golfResult.movementBeforeAfterFrontFinish = swingParam.movement.fbFrontFinish;
			golfResult.setFbAddressTopLev(swingParam.movement.fbAddressTop);
			golfResult.setFbTopFrontLev(swingParam.movement.fbTopFront);
			golfResult.setFbFrontFinishLev(swingParam.movement.fbFrontFinish);
			golfResult.swingTimeAddressTop = swingParam.rhythm.timeAddressTop;
			golfResult.swingRhythmAddressTop = swingParam.rhythm.ratioAddressTop;
			golfResult.swingTimeTopFront = swingParam.rhythm.timeTopFront;
			golfResult.swingRhythmTopFront = swingParam.rhythm.ratioTopFront;
			golfResult.swingTimeFrontFinish = swingParam.rhythm.timeFrontFinish;
			golfResult.swingRhythmFrontFinish = swingParam.rhythm.ratioFrontFinish;
			golfResult.swingRhythmTotal = swingParam.rhythm.swingTotal;
			golfResult.scoreTotal = swingParam.evaluation.totalSocre;
			golfResult.scoreSpeed = swingParam.evaluation.speed;
			golfResult.scoreTime = swingParam.evaluation.time;
			golfResult.scoreRhythm = swingParam.evaluation.rhythm;
			golfResult.scoreTopAngle = swingParam.evaluation.topAngle;
			golfResult.scoreLongitudinalRotationAngle = swingParam.evaluation.rotationAngle;
		} else {
			return null;
		}
		return golfResult;
	}

	/**
	 * Exact, case-sensitive match on the thirteen club codes. Anything else, including empty, null
	 * or lower-case text such as "1w", returns 0.
	 */
	public static int calculateClubType(String golfClub) {
		int clubTypes = 0;
		if (!TextUtils.isEmpty(golfClub)) {
			if (golfClub.equals("1W")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_1W;
			} else if (golfClub.equals("3W")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_3W;
			} else if (golfClub.equals("5W")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_5W;
			} else if (golfClub.equals("3I")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_3I;
			} else if (golfClub.equals("4I")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_4I;
			} else if (golfClub.equals("5I")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_5I;
			} else if (golfClub.equals("6I")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_6I;
			} else if (golfClub.equals("7I")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_7I;
			} else if (golfClub.equals("8I")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_8I;
			} else if (golfClub.equals("9I")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_9I;
			} else if (golfClub.equals("PW")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_PW;
			} else if (golfClub.equals("AW")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_AW;
			} else if (golfClub.equals("SW")) {
				clubTypes = GolfSwingParam.CLUB_TYPE_SW;
			}
		}
		return clubTypes;
	}

	/**
	 * Only exactly "male" or "female" change the result. Every other value, including different
	 * case, stays GENDER_TYPE_UNDEF.
	 */
	public static int calculateGender(String sex) {
		int gender = GolfSwingParam.GENDER_TYPE_UNDEF;
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("male")) {
				gender = GolfSwingParam.GENDER_TYPE_MALE;
			} 
			if (sex.equals("female")) {
				gender = GolfSwingParam.GENDER_TYPE_FEMALE;
			}
		}
		return gender;
	}

	/**
	 * True only for exactly "lefty". Null, empty or other text is treated as right-handed.
	 */
	public static boolean calculateIsLefty(String handedness) {
		boolean isLefty = false;
		if (!TextUtils.isEmpty(handedness)) {
			if (handedness.equals("lefty")) {
				isLefty = true;
			}
		}
		return isLefty;
	}
}
