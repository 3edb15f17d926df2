package com.lorvera.android.view;

public interface LorveraInAppCallback {

	/**
	 * Called when the ad asked for a page of the host app (the link behind the in-app prefix).
	 */
	public void openInAppCallback(String url);
}
