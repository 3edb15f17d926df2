/*
 * Loads SDK images from the app's assets by key. File names carry a pixel prefix equal to density
 * × 320. The search starts at the device density and steps down one whole density per failed open
 * or decode. It then makes a single try at 4.0 and finally returns null.
 */
package com.lorvera.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import com.lorvera.android.logcontroller.LogController;

public class ImageUtil {

	/**
	 * A file name's prefix is this value multiplied by the chosen density.
	 */
	private static final int baselinePixel = 320;
	private static final float defaultDesity = 4.0f;


	public static Bitmap getAssetBitmap(Context context, String imageIdentifier) {
		Bitmap bitmap = null;
		float density = context.getResources().getDisplayMetrics().density;
		// Density 2.625 is tried as 3 (960_), then 2 (640_), then 1 (320_), then 4 (1280_).
		// Density 1.5 is tried as 1.5 (480_), then 4.
		float modedDensity = density;
		
		// Round higher densities up to a whole asset scale
		if (density >= 2) {
			modedDensity = (float) Math.ceil(density);
		}

		boolean useByteDensity = false;
		// An unknown key maps to no file name, so the method returns null without touching the
		// assets.
		if (key2FileName(imageIdentifier, defaultDesity) != null) {
			while(bitmap == null) {
				String fileName = key2FileName(imageIdentifier, modedDensity);
				InputStream in = null;
				try {
					LogController.debug("[ImageUtil] getAssetBitmap(): fileName = ["+fileName+"]");
					LogController.debug("[ImageUtil] getAssetBitmap(): density = ["+density+"]");
					in = context.getAssets().open(fileName);
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception ex) {
					LogController.error("[ImageUtil] getAssetBitmap()", ex);
					if (modedDensity >= 2) {
						// Asset could not be loaded, so try a lower density
						modedDensity -= 1;
					} else if (!useByteDensity) {
						modedDensity = defaultDesity;
						// This flag limits the 4.0 fallback to a single attempt. If that attempt
						// also fails, the loop breaks.
						useByteDensity = true;
					} else {
						break;
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							LogController.error("[ImageUtil] getAssetBitmap()", e);
						}
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * The float product is truncated toward zero, so 1.5 × 320 gives the prefix 480.
	 */
	private static String key2FileName(String imageIdentifier, float desnity) {
		// Convert key to filename with appropriate density
		if (imageIdentifier.equals("lorvera_image_footer_background")) {
			return "lorvera/" + (int)(desnity * baselinePixel) + "_lorvera_sdk_bar.png";
		} else if (imageIdentifier.equals("lorvera_image_footer_icon")) {
			return "lorvera/" + (int)(desnity * baselinePixel) + "_lorvera_footer_icon.png";
		} else if (imageIdentifier.equals("lorvera_image_close_button")) {
			return "lorvera/" + (int)(desnity * baselinePixel) + "_lorvera_popup_close_button.png";
		} else if (imageIdentifier.equals("lorvera_image_footer_close_button")) {
			return "lorvera/" + (int)(desnity * baselinePixel) + "_lorvera_close_button.png";
		} else if (imageIdentifier.equals("lorvera_image_footer_back_button")) {
			return "lorvera/" + (int)(desnity * baselinePixel) + "_lorvera_back_button.png";
		} else if (imageIdentifier.equals("lorvera_image_footer_next_button")) {
			return "lorvera/" + (int)(desnity * baselinePixel) + "_lorvera_next_button.png";
		} else if (imageIdentifier.equals("lorvera_image_footer_share_button")) {
			return "lorvera/" + (int)(desnity * baselinePixel) + "_lorvera_share_button.png";
 		} else {
 			return null;
 		}
	}
}
