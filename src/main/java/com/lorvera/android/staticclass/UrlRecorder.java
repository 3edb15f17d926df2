package com.lorvera.android.staticclass;

/**
 * The last page (not a data: page) that an SDK web view finished loading; the in-app browser
 * shares it.
 */
public class UrlRecorder {

	private static String loadedUrl = null;

	public static synchronized void setLoadedUrl(String url) {
		loadedUrl = url;
	}

	public static synchronized String getLoadedUrl() {
		return loadedUrl;
	}
}
