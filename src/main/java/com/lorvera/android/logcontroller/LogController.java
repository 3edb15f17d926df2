/*
 * Sends every SDK message to android.util.Log under one tag. Debug and info check the non-final
 * Constant.DEBUGGING on each call, so changing it at run time takes effect immediately.
 */
package com.lorvera.android.logcontroller;

import android.util.Log;

import com.lorvera.android.constant.Constant;

/**
 * The SDK's log: debug and info only while Constant.DEBUGGING is on, errors always.
 */
public class LogController {

	private static final String TAG = "lorvera";

	public static void debug(String message) {
		if (Constant.DEBUGGING) {
			Log.d(TAG, message);
		}
	}

	public static void debug(String message, Throwable throwable) {
		if (Constant.DEBUGGING) {
			Log.d(TAG, message, throwable);
		}
	}

	public static void info(String message) {
		if (Constant.DEBUGGING) {
			Log.i(TAG, message);
		}
	}

	public static void error(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
