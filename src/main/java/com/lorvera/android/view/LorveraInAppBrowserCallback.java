/*
 * Two notifications: the in-app browser was shown, then it closed.
 */
package com.lorvera.android.view;

public interface LorveraInAppBrowserCallback {

	public void didShowInAppBrowser();

	public void didCloseInAppBrowser();
}
