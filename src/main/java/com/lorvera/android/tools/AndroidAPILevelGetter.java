package com.lorvera.android.tools;

import android.os.Build;

public class AndroidAPILevelGetter {

	/**
	 * Banners and the popup are not shown on Android 3.x (API 11 to 13).
	 */
	public static boolean enableLorveraBanner() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}
