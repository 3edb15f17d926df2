package com.lorvera.android.view;

public interface LorveraPopupWebViewCallback {

	/**
	 * Called when the user opened a link of the ad, to show in the in-app browser.
	 */
	public void openLorveraBrowser(String url);
}
