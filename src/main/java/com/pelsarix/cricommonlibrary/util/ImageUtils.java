package com.pelsarix.cricommonlibrary.util;

import android.content.Context;

public class ImageUtils {

	/**
	 * Called with the library's other init calls; the image helpers in the build keep no state.
	 */
	public static void init(Context context) {
	}
}
