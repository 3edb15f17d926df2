package com.pelsarix.cricommonlibrary.util;

import android.content.Context;

public class ImageUtils {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
