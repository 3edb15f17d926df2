/*
 * Keeps one application Context, set by init, and routes shared-preference reads and writes and
 * package-info lookups through it. The version helpers turn a dotted version string into a number
 * by padding each part to two digits, so that versions can be compared as integers. Every method
 * that touches mApplicationContext needs init to have run first; before that the field is null and
 * the call throws NullPointerException. Lookup errors are logged through
 * SystemUtils.handleException.
 */
package com.pelsarix.cricommonlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelsarix.cricommonlibrary.config.CriConfig;

/**
 * Holds the application context for the library, and reads the app's version and shared
 * preferences through it.
 */
public class AppUtils {
	protected static final String TAG = "AppUtils";

	/**
	 * init stores the application context, not the context passed in, so an Activity handed to
	 * init is not held by this static field.
	 */
	private static Context mApplicationContext;

	public static void init(Context context) {
		mApplicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return mApplicationContext;
	}

	/**
	 * Every single-argument preference helper below goes through this shared file,
	 * CriConfig.SHARED_PREF_NAME_ALL_VERSION.
	 */
	public static SharedPreferences getSharedPreferences() {
		return getSharedPreferences(CriConfig.SHARED_PREF_NAME_ALL_VERSION);
	}

	public static SharedPreferences getSharedPreferences(String name) {
		return mApplicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferencesString(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	public static void putSharedPreferences(String key, String value) {
		// apply changes the in-memory preferences at once and writes them to disk in the
		// background, so it does not block the caller as commit would.
		getSharedPreferences().edit().putString(key, value).apply();
	}

	public static PackageInfo getPackageInfo() {
		try {
			// A NameNotFoundException is logged and gives null, and getVersionName passes that
			// null on.
			return mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			handleException(TAG, "getPackageInfo error", e);
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	public static String getAppVersion() {
		return getVersionName();
	}

	/**
	 * "1.2.3" gives 10203: each part takes two digits, up to three parts. A missing or malformed
	 * version gives 0.
	 */
	public static int convertVersionToInteger(String version) {
		try {
			// Input that gives an empty string, such as "." (split yields no parts), or a digit
			// string too long for int, throws here and gives 0.
			return Integer.parseInt(convertVersionToString(version));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Each dotted part padded to two digits: "1.2" gives "0102". A missing or malformed version
	 * gives "0".
	 */
	public static String convertVersionToString(String version) {
		if (StringUtils.isNullOrEmpty(version)) {
			return "0";
		}
		StringBuilder sb = new StringBuilder();
		String[] parts = version.trim().split("\\.");
		for (int i = 0; i < parts.length && i < 3; i++) {
			try {
				// %02d pads only up to two digits, so a part of 123 stays three digits wide.
				sb.append(String.format("%02d", Integer.parseInt(parts[i])));
			} catch (NumberFormatException e) {
				return "0";
			}
		}
		return sb.toString();
	}

	public static void handleException(String tag, String msg, Throwable e) {
		SystemUtils.handleException(tag, msg, e);
	}
}
