/*
 * Callback with no arguments, raised after the playback state changed.
 */
package com.pelsarix.archive.listener;

public interface OnPlaybackChangeListener {
	public void OnDidChangeEvent();
}
