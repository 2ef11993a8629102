/*
 * SAX handler that fills a RelSetData from a relation XML document. A relationData element starts
 * a new RelSetData. An element with a known key name sets current_status, and the text that
 * follows is stored into the matching field. Text is gathered in a buffer that is cleared at each
 * element start, so a value split across characters calls is kept whole. getRelSetData returns the
 * result after parsing.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RelXMLSaxHandler extends DefaultHandler{
	// 辞書
	public static final String LIT_DICT = "relationData";
	// 現在のステータス
	public int current_status;
	//swgファイルパス
	public static final int key_st_swg=2;
	//movファイルパス
	public static final int key_st_mov=3;
	//客の利き腕
	public static final int key_st_handedness=4;
	//客の性別
	public static final int key_st_gender=5;
	//客の年齢
	public static final int key_st_age=6;
	//ミリメーター
	public static final int key_st_heightmillimeter=7;
	//ミリグラム
	public static final int key_st_weightgram=8;
	//GolfCulb
	public static final int key_st_golfclub=9;
	//Tag
	public static final int key_st_tag=10;
	//bvhFilePath
	public static final int key_st_bvh=1;
	
	/**
	 * These names are compared with localName exactly and case-sensitively.
	 */
	public static final String LIT_SWG = "swgFilePath";
	public static final String LIT_BVH = "bvhFilePath";
	
	public static final String LIT_MOV = "movLocalIdentifier";
	
	public static final String LIT_HANDEDNESS = "Handedness";
	
	public static final String LIT_GENDER = "Gender";
	
	public static final String LIT_AGE = "Age";
	
	public static final String LIT_HEIGHTMILLIMETER = "HeightMillimeter";
	
	public static final String LIT_WEIGHTGRAM = "WeightGram";
	
	/**
	 * Compared as spelled; changing the spelling changes which element is matched.
	 */
	public static final String LIT_GOLFCLUB = "GolfCulb";
	
	public static final String LIT_TAG = "Tag";
	
	// 返回值
	private RelSetData relSetData;
	// Text of the current element, which the parser may hand over in several pieces
	private StringBuilder text = new StringBuilder();
	
	/**
	 * Null until a relationData element has started; if several appear, only the last one's data
	 * is kept.
	 */
	public RelSetData getRelSetData() {
		return relSetData;
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clears the text of the previous element, so one value never runs into the next.
		text.setLength(0);
		// Each relationData element replaces any earlier RelSetData.
		if(localName.equals(LIT_DICT)){
			// 辞書を作成する
			relSetData = new RelSetData();
		}
		// current_status keeps its last value until another known name starts. It begins at 0,
		// which matches no key, so text before the first key is dropped.
		if(localName.equals(LIT_BVH)) {
			current_status = key_st_bvh;
		}
		if(localName.equals(LIT_MOV)) {
			current_status = key_st_mov;
		}
		if(localName.equals(LIT_SWG)) {
			current_status = key_st_swg;
		}
		if(localName.equals(LIT_HANDEDNESS)) {
			current_status = key_st_handedness;
		}
		if(localName.equals(LIT_GENDER)) {
			current_status = key_st_gender;
		}
		if(localName.equals(LIT_AGE)) {
			current_status = key_st_age;
		}
		if(localName.equals(LIT_HEIGHTMILLIMETER)) {
			current_status = key_st_heightmillimeter;
		}
		if(localName.equals(LIT_WEIGHTGRAM)) {
			current_status = key_st_weightgram;
		}
		if(localName.equals(LIT_GOLFCLUB)) {
			current_status = key_st_golfclub;
		}
		if(localName.equals(LIT_TAG)) {
			current_status = key_st_tag;
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	
		// 文字列を保持 (the pieces so far, so a value in several pieces is kept whole)
		String strdat = text.append(ch, start, length).toString().trim();
		// Runs for every piece and rewrites the field with all the text so far: pieces "ab" then
		// "cd" set the field to "ab", then to "abcd". Whitespace-only text is skipped.
		if((relSetData != null)&&(!TextUtils.isEmpty(strdat))){
			// The key codes are distinct, so at most one branch assigns.
			if(current_status == key_st_bvh){
				relSetData.bvhFilePath = strdat;
			}
			if(current_status == key_st_mov){
				relSetData.movLocalIdentifier = strdat;
			}
			if(current_status == key_st_swg){
				relSetData.swgFilePath = strdat;
			}
			if(current_status == key_st_handedness){
				relSetData.handedness = strdat;
			}
			if(current_status == key_st_gender){
				relSetData.gender = strdat;
			}
			if(current_status == key_st_age){
				relSetData.age = strdat;
			}
			if(current_status == key_st_heightmillimeter){
				relSetData.heightMillimeter = strdat;
			}
			if(current_status == key_st_weightgram){
				relSetData.weightGram = strdat;
			}
			if(current_status == key_st_golfclub){
				relSetData.golfClub = strdat;
			}
			if(current_status == key_st_tag){
				relSetData.tag = strdat;
			}
		}
	}

}
