/*
 * Mutable record for the outcome of a BVH conversion: a result code, handedness, swing event
 * times, start and end positions, a capture date-time and a sync value. BVHManager stores the code
 * in it, passes it to the native conversion and later reads the times, start position and
 * handedness to turn the times into frame indices for swing analysis. getTime turns the stored
 * date-time parts into epoch milliseconds.
 */
package ca.com.quaneza;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BvhResult {

	/**
	 * One of BVHManager's codes: 0 success, 1 bad parameter, 2 file error, 3 conversion error.
	 */
	private int result;
	private boolean isLefty;

	/**
	 * BVHManager subtracts startPos from these and divides by 5000 per frame, so they share
	 * startPos's unit.
	 */
	private int addressTimeUs;
	private int topTimeUs;
	private int downTimeUs;
	private int impactTimeUs;
	private int followTimeUs;

	private int startPos;
	private int endPos;

	/**
	 * Date-time parts are kept as small numbers; char fields are cast to int before formatting.
	 */
	private short year;
	private char month;
	private char day;
	private char hour;
	private char minute;
	private char second;
	private double sync_us;

	public BvhResult(){}

	/**
	 * Leaves isLefty false and the date-time parts and sync_us at zero.
	 */
	public BvhResult(int result, int addressTimeUs, int topTimeUs,int downTimeUs, int impactTimeUs, int followTimeUs, int startPos, int endPos){
		this.result 	= result;
		this.addressTimeUs 	= addressTimeUs;
		this.topTimeUs 		= topTimeUs;
		this.downTimeUs 	= downTimeUs;
		this.impactTimeUs	= impactTimeUs;
		this.followTimeUs 	= followTimeUs;
		this.startPos 		= startPos;
		this.endPos 		= endPos;
	}

	public void setResult(int result){
		this.result = result;
	}

	public int getResult(){
		return this.result;
	}

	public boolean isLefty() {
		return isLefty;
	}

	public void setLefty(boolean lefty) {
		isLefty = lefty;
	}

	public void setAddressTimeUs(int addressTimeUs){
		this.addressTimeUs = addressTimeUs;
	}

	public int getAddressTimeUs(){
		return this.addressTimeUs;
	}

	public void setTopTimeUs(int topTimeUs){
		this.topTimeUs = topTimeUs;
	}

	public int getTopTimeUs(){
		return this.topTimeUs;
	}

	public void setDownTimeUs(int downTimeUs){
		this.downTimeUs = downTimeUs;
	}

	public int getDownTimeUs(){
		return this.downTimeUs;
	}

	public void setImpactTimeUs(int impactTimeUs){
		this.impactTimeUs = impactTimeUs;
	}

	public int getImpactTimeUs(){
		return this.impactTimeUs;
	}

	public void setFollowTimeUs(int followTimeUs){
		this.followTimeUs = followTimeUs;
	}

	public int getFollowTimeUs(){
		return this.followTimeUs;
	}

	public void setStartPos(int startPos){
		this.startPos = startPos;
	}

	public int getStartPos(){
		return this.startPos;
	}

	public void setEndtPos(int endPos){
		this.endPos = endPos;
	}

	public int getEndPos(){
		return this.endPos;
	}

	public void setSync_us(double sync_us){
		this.sync_us = sync_us;
	}

	public double getSync_us(){
		return this.sync_us;
	}

	public void setYear(short year){
		this.year = year;
	}

	public short getYear(){
		return this.year;
	}

	public void setMonth(char month){
		this.month = month;
	}

	public char getMonth(){
		return this.month;
	}

	public void setDay(char day){
		this.day = day;
	}

	public char getDay(){
		return this.day;
	}

	public void setHour(char hour){
		this.hour = hour;
	}

	public char getHour(){
		return this.hour;
	}

	public void setMinute(char minute){
		this.minute = minute;
	}

	public char getMinute(){
		return this.minute;
	}

	public void setSecond(char second){
		this.second = second;
	}

	public char getSecond(){
		return this.second;
	}

    /**
     * Formats the parts as "yyyy-MM-dd HH:mm:ss", parses that in the default time zone and returns
     * the epoch milliseconds as a decimal string, e.g. hour 9 and minute 5 become "09:05" before
     * parsing.
     */
    public String getTime(){
        String strTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, (int) month, (int) day, (int) hour, (int) minute, (int) second);
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(strTime);
            strTime = Long.toString(date.getTime());
        } catch (ParseException e) {}
        return strTime;
    }
}
