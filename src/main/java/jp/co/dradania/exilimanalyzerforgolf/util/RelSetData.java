/*
 * Holds the values RelXMLSaxHandler reads from one relation document, all kept as text.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.text.TextUtils;

/**
 * 「Rel.set」のデータ
 */
public class RelSetData {
	public String movLocalIdentifier;
	public String swgFilePath;
	public String bvhFilePath;
	public String relFilePath;
	public String handedness;
	public String gender;
	public String age;
	public String heightMillimeter;
	public String weightGram;
	public String golfClub;
	public String tag;
	public SwingSetData swingSetData=new SwingSetData();
	
	/**
	 * 動画１：動撮さずにMTのみを提供すること
	 * @return true：みMTの場合
	 */
	public boolean isOnlyMt(){
		// True when movLocalIdentifier is null or empty, meaning no video is linked.
		return TextUtils.isEmpty(movLocalIdentifier);
	}
}
