package com.pelsarix.cricommonlibrary.util;

import com.pelsarix.cricommonlibrary.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
	protected static final String TAG = "IoUtils";

	/**
	 * Reads the stream to its end as UTF-8. A null stream gives null, and so does a read error,
	 * which is logged.
	 */
	public static String convertStreamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			SystemUtils.handleException(TAG, "convertStreamToString error", e);
			return null;
		}
	}
}
