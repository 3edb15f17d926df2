/*
 * Callback with no arguments, raised once data has finished updating.
 */
package com.pelsarix.archive.listener;

public interface OnDataDidUpdateListener {
	public void OnDidUpdateEvent();
}
