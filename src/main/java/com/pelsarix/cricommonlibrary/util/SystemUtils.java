package com.pelsarix.cricommonlibrary.util;

import android.content.Context;
import android.provider.Settings;

import com.pelsarix.cricommonlibrary.log.Log;

/**
 * Device identity and the library's common exception logging.
 */
public class SystemUtils {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The device's ANDROID_ID, or null before init.
	 */
	public static String getDeviceID() {
		if (mContext == null) {
			return null;
		}
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void handleException(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void handleException(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
