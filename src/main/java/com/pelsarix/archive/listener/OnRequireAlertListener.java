/*
 * Callback with no arguments, raised when an alert must be shown.
 */
package com.pelsarix.archive.listener;

public interface OnRequireAlertListener {
	public void OnRequireAlertEvent();
}
