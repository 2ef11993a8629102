/*
 * Turns golf swing sensor data into a BVH motion file and then into swing parameters, with the
 * heavy work done by native methods from the "BVH" library. The two createBvh methods take sensor
 * bytes (from a file or from memory), pass them to GetBvhInfo together with a fresh BvhResult, and
 * write the returned bytes to the target path, recording an outcome code in that BvhResult.
 * getGolfSwingParamFromBvhFile reads a BVH file's motion rows back into memory and hands them to
 * AnalyzeSwingParamFromBvh. Frame indices for that call come from the timing fields of a
 * BvhResult, usually the one a createBvh method returned.
 */
package ca.com.quaneza;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class BVHManager {

	private final String TAG = "BVHManager";

	private Context mContext;
	/**
	 * Holds every motion value of the last parsed file, flattened row by row at 10 values per
	 * frame; it is cleared at the start of each parse, so concurrent parses on one instance would
	 * mix their data.
	 */
	private ArrayList<Double> mBvhValueList = new ArrayList<Double>();

	static {
		// Runs once at class initialisation, before any native method can be called; if the
		// library is absent the class fails to load with UnsatisfiedLinkError.
		System.loadLibrary("BVH");
	}

	public native void CreateBVH(String filePath_sensorData , String filePath_bvh);
	public native byte[] GetBvhInfo(byte[] sensorData , final BvhResult result);
	public native double[] AnalyzeSwingParamFromBvh(double[] m_lpTotalSensorImformation, double Hz,int addrss, int top, int follow,boolean isLefty);

	/**
	 * Outcome codes written into BvhResult.setResult; callers compare getResult() against these
	 * numbers, 0 meaning the BVH file was written.
	 */
	private int success = 0;
	private int param_err = 1;
	private int file_err = 2;
	private int math_err = 3;

	public BVHManager(Context context){
		mContext = context;
	}

	public BvhResult createBvhFile(String filePath_sensorData , String filePath_bvh){

		BvhResult bvhResult = new BvhResult();

		if(filePath_sensorData == null || filePath_bvh == null) {
			bvhResult.setResult(param_err);
			return bvhResult;
		}

		FileOutputStream fos = null;

		File file = new File(filePath_sensorData);

		if(!file.exists()){
			bvhResult.setResult(file_err);
			return bvhResult;
		}

		// The whole file is read into one buffer sized from its length, which is cast to int.
		byte[] sensorData = new byte[(int)file.length()];
		BufferedInputStream bis;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			bis.read(sensorData, 0, sensorData.length);
			bis.close();
		} catch (FileNotFoundException e) {
			bvhResult.setResult(file_err);
			return bvhResult;
		} catch (IOException e) {
			bvhResult.setResult(file_err);
			return bvhResult;
		}

		// bvhResult is handed to the native call along with the sensor bytes.
		byte[] bvhData = GetBvhInfo(sensorData , bvhResult);

		// A null or empty result is reported as math_err, replacing whatever code the result
		// object held before.
		if(bvhData == null || bvhData.length == 0) {
			bvhResult.setResult(math_err);
			return bvhResult;
		}

		try {
			// Success is recorded first; the delete check and the catch blocks below overwrite it
			// on failure.
			bvhResult.setResult(success);
			File bvhFile = new File(filePath_bvh);
			// An existing file at the target path is removed first; if it cannot be removed the
			// method returns file_err without writing.
			if (bvhFile.exists()) {
				if(!bvhFile.delete()){
					bvhResult.setResult(file_err);
					return bvhResult;
				}
			}
			fos = new FileOutputStream(bvhFile);
			fos.write(bvhData);
			fos.flush();
		} catch (FileNotFoundException e) {
			bvhResult.setResult(file_err);
		} catch (UnsupportedEncodingException e) {
			bvhResult.setResult(file_err);
		} catch (IOException e) {
			bvhResult.setResult(file_err);
		} finally {
			if (fos != null) {
				// Close errors are swallowed so they cannot replace the code already stored.
				try {fos.close();} catch (IOException e){}
			}
		}

		return bvhResult;
	}

	/**
	 * Same flow as createBvhFile, but the sensor data is already in memory and the written file is
	 * also announced to the media scanner.
	 */
	public BvhResult createBvhFileWithByte(byte[] sensorData , String filePath_bvh){

		BvhResult bvhResult = new BvhResult();

		if(sensorData == null || filePath_bvh == null) {
			bvhResult.setResult(param_err);
			return bvhResult;
		}

		FileOutputStream fos = null;

		byte[] bvhData = GetBvhInfo(sensorData , bvhResult);

		if(bvhData == null || bvhData.length == 0) {
			bvhResult.setResult(math_err);
			return bvhResult;
		}

		try {
			bvhResult.setResult(success);
			File bvhFile = new File(filePath_bvh);
			if (bvhFile.exists()) {
				if(!bvhFile.delete()){
					bvhResult.setResult(file_err);
					return bvhResult;
				}
			}
			fos = new FileOutputStream(bvhFile);
			fos.write(bvhData);
			fos.flush();

			// Both the scanner connection and the broadcast ask the system to index the new file
			// so it becomes visible to other apps.
			MediaScannerConnection.scanFile(mContext,
					new String[] { bvhFile.getAbsolutePath() },
					null,
					null);

			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bvhFile)));

		} catch (FileNotFoundException e) {
			bvhResult.setResult(file_err);
		} catch (UnsupportedEncodingException e) {
			bvhResult.setResult(file_err);
		} catch (IOException e) {
			bvhResult.setResult(file_err);
		} finally {
			if (fos != null) {
				try {fos.close();} catch (IOException e){}
			}
		}

		return bvhResult;
	}

	/**
	 * Returns null whenever the file is missing, has no "Frame Time:" line, has a motion row
	 * without exactly 10 tab-separated values, or the analysis yields an empty array.
	 */
	public GolfSwingParam getGolfSwingParamFromBvhFile(String filename, BvhResult bvhResult, int clubType, int gender){

		GolfSwingParam golfSwingParam = null;
		mBvhValueList.clear();

		FileReader fr = null;
		boolean fileReaderOpened = false;
		BufferedReader br = null;
		boolean bufferReaderOpened = false;
		String lineString;

		boolean isOk;
		int lineNumber;
		StringTokenizer st;
		int token;
		Double value;

		String debugLine;

		try {
			File file = new File(filename);

			if(!file.exists()) {
				return golfSwingParam;
			}

			fr = new FileReader(file);
			fileReaderOpened = true;
			br = new BufferedReader(fr);
			bufferReaderOpened = true;

			isOk = false;
			// Skips the BVH header; motion rows start on the line after "Frame Time:".
			while(true) {
				lineString = br.readLine();
				if(lineString == null) {
					break;
				}
				if(lineString.startsWith("Frame Time:")) {
					isOk = true;
					break;
				}
			}

			if(isOk) {
				lineNumber = 1;
				while(true) {
					lineString = br.readLine();
					if(lineString == null) {
						break;
					}
					st = new StringTokenizer(lineString, "\t");
					token = st.countTokens();
					// each motion line must hold exactly 10 values
					if(token != 10) {
						isOk = false;
						break;
					}

					// Each frame is logged with a 1-based, four-wide row number.
					debugLine = String.format("%4d", lineNumber++) + ": ";
					for(int i = 0; i < 10; ++i) {
						value = Double.valueOf(st.nextToken());
						mBvhValueList.add(value);
						debugLine += String.format("%g", value) + ", ";
					}
					Log.d(TAG, debugLine);
				}
			}

			if(isOk) {
				int count = mBvhValueList.size();
				double[] m_lpTotalSensorImformation = new double[count];
				for(int i = 0; i < count; ++i) {
					m_lpTotalSensorImformation[i] = mBvhValueList.get(i);
				}
				// At 200 Hz one frame lasts 1000000 / 200 = 5000 microseconds, the divisor held by
				// addrss, top and follow.
				double Hz = 200;
				int addrss = (int)((1000000.0/Hz));
				int top = (int)((1000000.0/Hz));
				int follow = (int)((1000000.0/Hz));

				int addressPos = -1;
				int topPos = -1;
				int followPos = -1;
				if(bvhResult != null) {
					// Converts microsecond times into frame indices counted from startPos, e.g.
					// addressTimeUs 120000 and startPos 20000 give (120000 - 20000) / 5000 = frame
					// 20.
					addressPos = (bvhResult.getAddressTimeUs() - bvhResult.getStartPos()) / addrss;
					topPos = (bvhResult.getTopTimeUs() - bvhResult.getStartPos()) / top;
					followPos = (bvhResult.getFollowTimeUs() - bvhResult.getStartPos()) / follow;
				}

				// With no BvhResult the three positions stay -1 and right-handed analysis is
				// requested.
				boolean isLefty = bvhResult != null && bvhResult.isLefty();
				double[] analyzedParam = AnalyzeSwingParamFromBvh(m_lpTotalSensorImformation, Hz, addressPos, topPos, followPos, isLefty);

				if(analyzedParam.length == 0) {
					Log.d(TAG, "AnalyzeSwingParamFromBvh() error !!");
				}
				else {
					Log.d(TAG, "GetAnalyzedParams() completed.");
					golfSwingParam = new GolfSwingParam(analyzedParam, clubType, gender);
					Log.d(TAG, "GolfSwingParam() completed.");
				}
			}

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Throwable e) {
		} finally {
			// The flags record which readers were actually opened, so only those are closed.
			if(bufferReaderOpened) try{br.close();}catch(IOException ignored){}
			if(fileReaderOpened) try{fr.close();}catch(IOException ignored){}
		}

		return golfSwingParam;
	}
}
