package com.pelsarix.archive.listener;

/**
 * Callback carrying the current and newest version after a version check.
 */
public interface OnVersionDidCheckListener {
	public void OnDidCheckEvent(String currentVersion, String newVersion);
}
