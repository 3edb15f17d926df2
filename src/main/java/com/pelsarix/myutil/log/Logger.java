package com.pelsarix.myutil.log;

import com.pelsarix.cricommonlibrary.log.Log;

/**
 * Format-style logging for the newer code, written through the library's Log.
 */
public class Logger {
	private static final String TAG = "Archive";

	public static void log(String format, Object... args) {
		Log.d(TAG, args.length == 0 ? format : String.format(format, args));
	}
}
