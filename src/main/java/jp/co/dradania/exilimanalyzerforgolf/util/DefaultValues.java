package jp.co.dradania.exilimanalyzerforgolf.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/******************************************************
 * </b>基本設定設定<b> 
 * <br/>
 *******************************************************
 * */
public class DefaultValues {
	/** swg default minimum*/
	public static final int SWG_DEFALUT_MIN = 3352; 
	/** for google analytics*/
	public static final String UA_ID = "UA-XXXXXXXX-X";
	
	public static final int VIDEO_SPLIITE_ERROR_CORRECTING = 5000;
	
	/**filter type for video scene */
	public static final int VIDEO_SCENE_IMAGE_VALUE_1 = 56;
	/**filter type for video scene*/
	public static final int VIDEO_SCENE_IMAGE_VALUE_2 = 60;
	/**filter type for video scene*/
	public static final int VIDEO_SCENE_IMAGE_VALUE_3 = 122;
	
	/**filter type for video subject area*/
	public static final int VIDEO_SUBJECT_AREA_VALUE_1 = 0;
	/**filter type for video subject area*/
	public static final int VIDEO_SUBJECT_AREA_VALUE_2 = 4096;
	/**filter type for video subject area*/
	public static final int VIDEO_SUBJECT_AREA_VALUE_3 = 8192;
	
	/**ImageLoader options */
	public static final DisplayImageOptions VIDEO_THUMB_IMG_OPTIONS = new DisplayImageOptions.Builder().showImageForEmptyUri(0).showImageOnFail(0)
			.showImageOnLoading(0).resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).build();
	
	/**previous sort type in single_videos*/
	public static int singleVideosSortType = 1;
	/**previous sort method in single_videos*/
	public static boolean singleVideoDesc = true;
	
	/**previous sort type in two_videos*/
	public static int twoVideosSortType = 1;
	
	/**mark all the single and villo videos for sync playing */
	public static boolean isSync = false;
	
	/**mark all the slipte videos for sync playing */
	public static boolean isSpeedSync = false;
	
	/**speed sync playing position of the video 1*/
	public static int sync_left_1 = 0;
	/**speed sync playing position of the video 2*/
	public static int sync_left_2 = 0;
	
	/**playing position of the video 1*/
	public static long playing_t_1;
	/**playing position of the video 2*/
	public static  long playing_t_2;
	
	/**
	 * 清空图像再生关的数据
	 */
	public static void clearTwoVideoPlayingStatus(){
		// This resets only the playback sync state of both players; the sort settings are left
		// unchanged.
		isSync = false;
		isSpeedSync = false;
		sync_left_1 = 0;
		sync_left_2 = 0;
		playing_t_1 = 0;
		playing_t_2 = 0;
	}
	
	/**
	 * A six-digit color string parses to an opaque ARGB int.
	 */
	public static final int GRAPH_COLOR_1 = Color.parseColor("#E62E25");
	public static final int GRAPH_COLOR_2 = Color.parseColor("#5BEFFB");
	public static final int GRAPH_COLOR_3 = Color.parseColor("#68F33B");
	public static final int GRAPH_COLOR_4 = Color.parseColor("#FDFA29");
	public static final int GRAPH_COLOR_5 = Color.parseColor("#E140FE");
	
	/**
	 * Each row is {left, top, right, bottom}, given as fractions 0..1 of the view, the same form
	 * getRotatedValues takes.
	 */
	public static final float[][] HEART_VALUE_H_BACK_RIGHT = new float[][]{
		{0.328125F, 0.09357F, 0.753125F,0.927083F},	//Full Back
		{0.203125F, 0.239583F, 0.78125F, 0.885417F},//Half Back
		{0.242188F, 0.760417F, 0.515625F, 0.09375F} //Impact
	};
	
	public static final float[][] HEART_VALUE_H_FONT = new float[][]{
		{0.1875f,0.239583f, 0.8125f, 0.239583f},
		{0.1875f,0.760417f, 0.8125f, 0.760417f},
		{0.40625f,0.083333f, 0.40625f, 0.916667f},
		{0.59375f,0.083333f, 0.59375f, 0.916667f}
	};
	public static final float[][] HEART_VALUE_H_FONT_NEARLY = new float[][]{
		{0.15625F,0.041667F, 0.84375F, 0.041667F},
		{0.15625F,0.958333F, 0.84375F, 0.958333F},
		{0.34375F,0.0208333F, 0.34375F, 0.9791667F},
		{0.65625F,0.0208333F, 0.65625F, 0.9791667F}
	};
	
	public static final float[][] HEART_VALUE_V_BACK_RIGHT = new float[][]{
		{0.270833F,0.1953125F, 0.8333333F, 0.8203125F},
		{0.104167F,0.3046875F, 0.875F, 0.7890625F}, 
		{0.15625F,0.6953125F, 0.520833F, 0.1953125F}
	};
	
	public static final float[][] HEART_VALUE_V_FONT = new float[][]{
		{0.083333F,0.3046875F, 0.916667F, 0.3046875F},
		{0.083333F,0.6953125F, 0.916667F, 0.6953125F},
		{0.375F, 0.0625F, 0.375F, 0.9375F},
		{0.625F, 0.0625F, 0.625F, 0.9375F}
	};
	
	public static final float[][] HEART_VALUE_V_FONT_NEARLY = new float[][]{
		{0.0625F,0.15625F, 0.9375F, 0.15625F},
		{0.0625F,0.84375F, 0.9375F, 0.84375F},
		{0.291667F,0.0625F, 0.291667F, 0.9375F}, 
		{0.708333F,0.0625F, 0.708333F, 0.9375F}
	};
	
	/**
	 * 将线段坐标按 rotation（0、90、180、270）和水平翻转计算出来
	 * @param _values 线段坐标（比例值）
	 * @param rotation 旋转角度
	 * @param isHorizontalFlip 是否水平翻转
	 * @return 计算后的坐标
	 */
	public static float[][] getRotatedValues(float[][] _values, int rotation, boolean isHorizontalFlip) {
		// Only one 360 is added, so -90 becomes 270, but -450 stays negative. Any rotation other
		// than 0, 90, 180 or 270 leaves its rows as zeros.
		if(rotation < 0){
			rotation += 360;
		}
		// The input rows need at least 4 entries. They are not modified; new arrays are returned.
		float[][] values = new float[_values.length][4];
		for(int i=0; i<_values.length; i++){
			float[] _value = _values[i];
			float[] value = new float[4];
			
			// Example point (0.2, 0.3): with no rotation it stays the same, and a horizontal flip
			// mirrors x to (0.8, 0.3).
			if(rotation == 0){
				float lineLeft = _value[0];
				float lineTop = _value[1];
				float lineRight = _value[2];
				float lineBottom = _value[3];

				if (isHorizontalFlip) {
					lineLeft = 1 - lineLeft;
				}
				value[0] = lineLeft;
				value[1] = lineTop;
				if (isHorizontalFlip) {
					lineRight = 1 - lineRight;
				}
				value[2] = lineRight;
				value[3] = lineBottom;
			}

			// At 90 the axes swap: (0.2, 0.3) becomes (0.3, 0.8), and with a flip it becomes (0.7,
			// 0.8).
			if(rotation == 90){
				float lineLeft = _value[0];
				float lineTop = _value[1];
				float lineRight = _value[2];
				float lineBottom = _value[3];

				if (isHorizontalFlip) {
					lineTop = 1 - lineTop;
				}
				value[0] = lineTop;
				value[1] = 1-lineLeft;
				if (isHorizontalFlip) {
					lineBottom = 1 - lineBottom;
				}
				value[2] = lineBottom;
				value[3] = 1-lineRight;
			}

			// At 180 both axes are mirrored, (0.2, 0.3) to (0.8, 0.7). A flip cancels the x
			// mirror, giving (0.2, 0.7).
			if(rotation == 180){
				float lineLeft = _value[0];
				float lineTop = _value[1];
				float lineRight = _value[2];
				float lineBottom = _value[3];

				if (!isHorizontalFlip) {
					lineLeft = 1 - lineLeft;
				}
				value[0] = lineLeft;
				value[1] = 1-lineTop;
				if (!isHorizontalFlip) {
					lineRight = 1 - lineRight;
				}
				value[2] = lineRight;
				value[3] = 1-lineBottom;
			}

			// At 270, (0.2, 0.3) becomes (0.7, 0.2); with a flip it becomes (0.3, 0.2).
			if(rotation == 270){
				float lineLeft = _value[0];
				float lineTop = _value[1];
				float lineRight = _value[2];
				float lineBottom = _value[3];

				if (!isHorizontalFlip) {
					lineTop = 1 - lineTop;
				}
				value[0] = lineTop;
				value[1] = lineLeft;
				if (!isHorizontalFlip) {
					lineBottom = 1 - lineBottom;
				}
				value[2] = lineBottom;
				value[3] = lineRight;
			}
			
			values[i] = value;
		}
		
		return values;
	}
}
