package com.pelsarix.archive.listener;

/**
 * Callback carrying setting.json's minimum and newest version after a version check.
 */
public interface OnVersionDidCheckListener {
	public void OnDidCheckEvent(String minVersion, String newVersion);
}
