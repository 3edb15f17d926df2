package com.lorvera.android.view;

public interface LorveraBrowserCallback {

	/**
	 * Called when the in-app browser is to close.
	 */
	public void closeButtonClicked();
}
