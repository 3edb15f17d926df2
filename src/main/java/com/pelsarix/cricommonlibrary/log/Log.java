/*
 * Front end for logging. Each level method checks a minimum level and an enable flag, copies the
 * line to FileLogHelper when a file tag is given, and writes it to the platform log. Overloads
 * without a file tag pass an empty tag, so their lines never reach a file. checkEnable lets
 * release builds switch logging on or off by whether a marker file exists.
 */
package com.pelsarix.cricommonlibrary.log;

import android.os.Environment;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.util.StringUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

import java.io.File;

public class Log {
	protected static final String TAG = "Log";
	
	private static int mMinLogLevel = android.util.Log.VERBOSE;
	
	private static boolean mEnable = true;
	
	public static boolean checkEnable() {
		boolean result = false;
		
		try {
			// Debug builds keep the current flag. Release builds turn logging on only if the
			// marker file exists on external storage.
			if(!CriConfig.DEBUG) {
				String appDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				
				int iTemp1 = 23;
				
				File enableLogMarkFile = new File(appDirPath + "/osifj" + iTemp1 + "08j" + "rose8jr.txt");
				setEnable(enableLogMarkFile.exists());

			}
			// True means the check ran, not that logging is on. It stays false only when an
			// exception was handled.
			result = true;
		} catch (Exception e) {
			SystemUtils.handleException(TAG, "checkEnable error", e);
		}
		
		return result;
	}
	
	public static boolean isEnable() {
		return mEnable;
	}

	public static void setEnable(boolean enable) {
		android.util.Log.i(TAG, "setEnable=" + enable);
		mEnable = enable;
	}         
	
	public static void setLogLevel(int level) {
		mMinLogLevel = level;
	}
	
	public static int getLogLevel() {
		return mMinLogLevel;
	}
	
	private static boolean isLoggable(int logLevel) {
		// Same rule as in FileLogHelper but with its own minimum, so a line must pass both checks
		// to reach a file.
		return (logLevel >= mMinLogLevel);
	}
	
	public static int v(String tag, String fileTag, String msg, Throwable tr) {
		int result = 0;
		// Returns 0 when the line is filtered out; otherwise returns what the platform log call
		// returned.
		if (isLoggable(android.util.Log.VERBOSE) && mEnable) {
			if(!StringUtils.isNullOrEmpty(fileTag)) {
				// The result is ignored, so a line refused by FileLogHelper's own checks still
				// goes to the platform log below.
				FileLogHelper.v(tag, fileTag, msg, tr); 
			}
			
	        // The throwable overload is used only when tr is not null.
	        result = tr != null ? android.util.Log.v(tag, msg, tr) : android.util.Log.v(tag, msg);
		}
		return result;
	}

	public static int d(String tag, String fileTag, String msg, Throwable tr) {
		int result = 0;
		if (isLoggable(android.util.Log.DEBUG) && mEnable) {
			if(!StringUtils.isNullOrEmpty(fileTag)) {
				FileLogHelper.d(tag, fileTag, msg, tr); 
			}
			
	        result = tr != null ? android.util.Log.d(tag, msg, tr) : android.util.Log.d(tag, msg);
		}
		return result;
	}

	public static int i(String tag, String fileTag, String msg, Throwable tr) {
		int result = 0;
		if (isLoggable(android.util.Log.INFO) && mEnable) {
			if(!StringUtils.isNullOrEmpty(fileTag)) {
				FileLogHelper.i(tag, fileTag, msg, tr); 
			}
			
	        result = tr != null ? android.util.Log.i(tag, msg, tr) : android.util.Log.i(tag, msg);
		}
		return result;
	}

	public static int w(String tag, String fileTag, String msg, Throwable tr) {
		int result = 0;
		if (isLoggable(android.util.Log.WARN) && mEnable) {
			if(!StringUtils.isNullOrEmpty(fileTag)) {
				FileLogHelper.w(tag, fileTag, msg, tr); 
			}
			
	        result = tr != null ? android.util.Log.w(tag, msg, tr) : android.util.Log.w(tag, msg);
		}
		return result;
	}
	
	public static int e(String tag, String fileTag, String msg, Throwable tr) {
		int result = 0;
		if (isLoggable(android.util.Log.ERROR) && mEnable) {
			if(!StringUtils.isNullOrEmpty(fileTag)) {
				FileLogHelper.e(tag, fileTag, msg, tr); 
			}
			
	        result = tr != null ? android.util.Log.e(tag, msg, tr) : android.util.Log.e(tag, msg);
		}
		return result;
	}
	
	//don't use FileLogHelper
	
	public static int v(String tag, String msg, Throwable tr) {
		// The empty tag stops the file copy at the isNullOrEmpty check in the four-argument
		// method.
		return v(tag, "", msg, tr);
	}
	
	public static int d(String tag, String msg, Throwable tr) {
		return d(tag, "", msg, tr);
	}
	
	public static int i(String tag, String msg, Throwable tr) {
		return i(tag, "", msg, tr);
	}
	
	public static int w(String tag, String msg, Throwable tr) {
		return w(tag, "", msg, tr);
	}
	
	public static int e(String tag, String msg, Throwable tr) {
		return e(tag, "", msg, tr);
	}	
	
	public static int v(String tag, String fileTag, String msg) {
		return v(tag, fileTag, msg, null);
	}

	public static int d(String tag, String fileTag, String msg) {
		return d(tag, fileTag, msg, null);
	}

	public static int i(String tag, String fileTag, String msg) {
		return i(tag, fileTag, msg, null);
	}

	public static int w(String tag, String fileTag, String msg) {
		return w(tag, fileTag, msg, null);
	}

	public static int e(String tag, String fileTag, String msg) {
		return e(tag, fileTag, msg, null);
	}
	
    //The following methods will not perform action for file log
	public static int v(String tag, String msg) {
		// Same path as the overloads above, with no throwable and no file copy.
		return v(tag, "", msg, null);
	}

	public static int d(String tag, String msg) {
		return d(tag, "", msg, null);
	}

	public static int i(String tag, String msg) {
		return i(tag, "", msg, null);
	}

	public static int w(String tag, String msg) {
		return w(tag, "", msg, null);
	}

	public static int e(String tag, String msg) {
		return e(tag, "", msg, null);
	}
}
