/*
 * Caches the display metrics of the context passed to init; getDensityDpi throws
 * NullPointerException if init has not run.
 */
package com.pelsarix.cricommonlibrary.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	private static DisplayMetrics mDisplayMetrics;

	public static void init(Context context) {
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	public static int getDensityDpi() {
		return mDisplayMetrics.densityDpi;
	}
}
