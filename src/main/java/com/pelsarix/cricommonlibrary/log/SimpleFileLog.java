package com.pelsarix.cricommonlibrary.log;

import android.os.Environment;

import com.pelsarix.cricommonlibrary.util.DateTimeUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends log lines to a dated text file under the "cri" folder on external storage.
 * Writing is disabled once the file cannot be set up or written.
 */
public class SimpleFileLog {
	/**
	 * Tag for the Log calls in this class.
	 */
	private static final String TAG = "SimpleFileLog";

	/** Specifies the path for the file. */
	private String mFilePath = null;
	/**
	 * False until setFilePath succeeds; once false it stays false for this instance, and addLog
	 * then drops text without writing.
	 */
	private boolean mEnable;


	public SimpleFileLog(String fileTag){
		setFilePath(fileTag);
	}
	/**
	 *
	 * Set the file path of SimpleFileLog
	 * mFilePath - File path for SimpleFileLog
	 * @param fileTag			Name of the tag
	 *
	 */
	private void setFilePath(String fileTag) {
		String externalDirPath = "";
		// A null or empty tag falls back to "main", so the file becomes log_main_<date>.txt.
		try {if (StringUtils.isNullOrEmpty(fileTag)){
				fileTag = "main";
			}
			Log.d(TAG, "SimpleFileLog setFilePath");
			externalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File dir = new File(externalDirPath + "/cri");
			// The result of mkdir is not checked. If the folder cannot be made, the first write
			// fails and turns logging off.
			dir.mkdir();
			// The path, including the date, is fixed once at construction, so every later write
			// goes to the same file.
			mFilePath = dir.getAbsolutePath() 
					+ "/log_" + fileTag + "_" + DateTimeUtils.getDateString() + ".txt";
			Log.d(TAG, "SimpleFileLog setFilePath; dir=" + dir.getAbsolutePath());
			Log.d(TAG, "SimpleFileLog setFilePath; mFilePath=" + mFilePath);
			mEnable = true;
			Log.d(TAG, "SimpleFileLog setFilePath success");
		} catch (Exception ex) {
			SystemUtils.handleException(TAG, "SimpleFileLog error; externalDirPath=" + externalDirPath, ex);
			mEnable = false;
		}
	}
	
	/**
	 * Always returns 0. Null or empty text is ignored, and the first failed write disables all
	 * later writes.
	 */
	public int addLog(String text){
		// Add to device file
		if ((!StringUtils.isNullOrEmpty(text)) && mEnable){
			if(!appendLogToFile(mFilePath, text)){
				Log.w(TAG, "diable SimpleFileLog due to appendLogToFile error");
				mEnable = false;
			}
		}
		return 0;
	}
	
	/**
	 * This method appends text to the unique file.
	 * text - text needs to be appended to the file
	 * 
	 * 
	 */
	protected static boolean appendLogToFile(String filepath, String text) {
		boolean bResult = true;
		if (StringUtils.isNullOrEmpty(filepath)) {
			Log.w(TAG, "appendLogToFile warning ; filepath isNullOrEmpty");
		} else if (text==null) {
			Log.w(TAG, "appendLogToFile warning ; text is null");
		} else {
			File logFile = new File(filepath);
			try {
				if (!logFile.exists()) {
					Log.w(TAG, "appendLogToFile createNewFile ; filepath=" + filepath);
					logFile.createNewFile();
				}
			} catch (IOException e) {
				SystemUtils.handleException(TAG, "Fail appendLogToFile(): createNewFile Ex; filepath=" + filepath, e);
				return false;
			}
			BufferedWriter buf = null;
			try {
				buf = new BufferedWriter(new FileWriter(logFile,
						true));
				buf.append(text);
				// Adds a line break only when the text lacks one, so "a\n" is written once without
				// a blank line after it.
				if (text.endsWith("\n") == false){
					buf.newLine();
				}
				buf.close();
			} catch (Exception e) {
				SystemUtils.handleException(TAG, "Fail appendLogToFile(): BufferedWriter Ex; filepath=" + filepath, e);
				bResult = false;
			} finally {
				if (buf != null) {
					try {
						buf.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return bResult;
	}
}
