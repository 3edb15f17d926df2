/*
 * Callback with no arguments, raised after a login has completed.
 */
package com.pelsarix.archive.listener;

public interface OnLoginListener {
	public void OnDidLoginEvent();
}
