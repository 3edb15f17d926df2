package com.pelsarix.myutil.log;

import com.pelsarix.cricommonlibrary.log.Log;

/**
 * Format-style logging for the newer code, written through the library's Log. A message with no
 * arguments is logged as it is; otherwise it is a String.format pattern.
 */
public class Logger {
	private static final String TAG = "Archive";

	public static void log(String format, Object... args) {
		Log.d(TAG, format(format, args));
	}

	public static void debug(String format, Object... args) {
		Log.d(TAG, format(format, args));
	}

	public static void info(String format, Object... args) {
		Log.i(TAG, format(format, args));
	}

	public static void warn(String format, Object... args) {
		Log.w(TAG, format(format, args));
	}

	public static void error(String format, Object... args) {
		Log.e(TAG, format(format, args));
	}

	public static void error(Throwable throwable, String tag) {
		Log.e(TAG, tag + ": " + throwable);
	}

	/**
	 * The message, then the throwable.
	 */
	public static void exception(Throwable throwable, String format, Object... args) {
		Log.e(TAG, format(format, args) + ": " + throwable);
	}

	private static String format(String format, Object... args) {
		return args.length == 0 ? format : String.format(format, args);
	}
}
