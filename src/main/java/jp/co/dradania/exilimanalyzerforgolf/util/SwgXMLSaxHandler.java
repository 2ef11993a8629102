/*
 * SAX callback handler that copies time values and a file name from an XML document into a
 * SwingSetData. Opening a syncData element creates a fresh SwingSetData; opening a known child
 * element records in current_status which field the following text belongs to, and any other
 * element sets it to 0 so its text is ignored. Character data is buffered and parsed into that
 * field, and getSwingSetData returns the result, or null if no syncData element appeared.
 */
package jp.co.dradania.exilimanalyzerforgolf.util;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SwgXMLSaxHandler extends DefaultHandler {
	public static final String LIT_DICT = "syncData";
	public static final String LIT_ADDRESS = "addressTimeUs";
	public static final String LIT_TOP = "topTimeUs";
	public static final String LIT_DOWN = "downTimeUs";
	public static final String LIT_IMPACT = "impactTimeUs";
	public static final String LIT_FOLLOW = "followTimeUs";
	public static final String LIT_BVH_OFFSET = "bvhOffsetTimeUs";
	public static final String LIT_FILE_NAME = "bvhFileName";

	/**
	 * Values held in current_status; 0 means the current element is not a tracked field.
	 */
	public static final int key_address = 1;
	public static final int key_top = 2;
	public static final int key_down = 3;
	public static final int key_impact = 4;
	public static final int key_follow = 5;
	public static final int key_bvhoffset = 6;
	public static final int key_filename = 7;

	public int current_status;

	private SwingSetData swingSetData;
	// Text of the current element, which the parser may hand over in several pieces
	private StringBuilder text = new StringBuilder();

	public SwingSetData getSwingSetData(){
		return swingSetData;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// Clears the buffer so text of the previous element is not joined onto this one.
		text.setLength(0);
		// Matching uses localName, which a SAX parser may leave empty when namespace processing is
		// off.
		if(localName.equals(LIT_DICT)) {
			// A second syncData element replaces the object, so only the last one is returned.
			swingSetData = new SwingSetData();
		}else if (localName.equals(LIT_ADDRESS)) {
			current_status = key_address;
		}else if (localName.equals(LIT_FILE_NAME)){
			current_status = key_filename;
		}else if (localName.equals(LIT_TOP)) {
			current_status = key_top;
		}else if (localName.equals(LIT_DOWN)) {
			current_status = key_down;
		}else if (localName.equals(LIT_IMPACT)) {
			current_status = key_impact;
		}else if (localName.equals(LIT_FOLLOW)) {
			current_status = key_follow;
		}else if (localName.equals(LIT_BVH_OFFSET)) {
			current_status = key_bvhoffset;
		}else{
			current_status = 0;
		}

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The whole buffer is parsed again on every call, so text delivered in pieces still ends
		// up complete: chunks "12" then "34" store 12, then 1234.
		String value = text.append(ch, start, length).toString().trim();
		// Whitespace-only text and text before any syncData are skipped; a non-numeric time makes
		// Long.parseLong throw NumberFormatException, which ends the parse.
		if(swingSetData!= null && !TextUtils.isEmpty(value)) {
			if (current_status == key_address) {
				swingSetData.addressTimeUs = Long.parseLong(value);
			}
			if (current_status == key_filename){
				swingSetData.bvhFileName = value;
			}
			if (current_status == key_top) {
				swingSetData.topTimeUs = Long.parseLong(value);
			}
			if (current_status == key_down) {
				swingSetData.downTimeUs = Long.parseLong(value);
			}
			if (current_status == key_impact) {
				swingSetData.impactTimeUs = Long.parseLong(value);
			}
			if (current_status == key_follow) {
				swingSetData.followTimeUs = Long.parseLong(value);
			}
			if (current_status == key_bvhoffset) {
				swingSetData.bvhOffsetTimeUs = Long.parseLong(value);
			}
		}
	}
}
