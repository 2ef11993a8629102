package jp.co.dradania.exilimanalyzerforgolf.util;

import android.util.Log;

/**********************************************************
 *  <b>Debug</b> 
 *	<br/> 
 *	<div> For debug use the methods defined by Debug class </div>
 *	<br/> 
 **********************************************************
 */
public class Debug {
	/**if debug mode defined for true, starting debug */
	public static final boolean IS_DEBUG = false;
	
	/**TAG for log*/
	public static final String TAG = "GOLF";
	
	
	/**
	 * method for v debug information
	 * @param msg strings to demonstrate
	 * */
	public static void v(String msg) {
		// IS_DEBUG is a compile-time false, so none of these methods log anything; callers still
		// build the message string.
		if (IS_DEBUG) {
			Log.v(TAG, msg);
		}
	}

	/**
	 * method for d debug information
	 * @param msg strings to demonstrate
	 * */
	public static void d(String msg) {
		if (IS_DEBUG) {
			Log.d(TAG, msg);
		}
	}
	/**
	 * method for i debug information
	 * @param msg strings to demonstrate
	 * */
	public static void i(String msg) {
		if (IS_DEBUG) {
			Log.i(TAG, msg);
		}
	}
	/**
	 * method for e debug information
	 * @param msg strings to demonstrate
	 * */
	public static void e(String msg) {
		if (IS_DEBUG) {
			Log.e(TAG, msg);
		}
	}
	/**
	 * method for w debug information
	 * @param msg strings to demonstrate
	 * */
	public static void w(String msg) {
		if (IS_DEBUG) {
			Log.w(TAG, msg);
		}
	}
}
