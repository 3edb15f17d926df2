package com.lorvera.android.view;

public interface LorveraNoAdCallback {

	/**
	 * Called when the ad server has no ad for adCode.
	 */
	public void openNoAdCallback(String adCode);
}
