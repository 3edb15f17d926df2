/*
 * Captures the default display's width and height in pixels at construction. The getters return
 * those values unchanged, so a later rotation is not reflected.
 */
package com.lorvera.android.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The activity's display size in pixels, read once.
 */
public class ScreenSize {

	private int width;
	private int height;

	public ScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
