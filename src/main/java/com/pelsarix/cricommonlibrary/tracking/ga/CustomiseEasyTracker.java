package com.pelsarix.cricommonlibrary.tracking.ga;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The library's EasyTracker, started once a tracker id (CriConfig.GA_TRACKER_ID) is set.
 */
public class CustomiseEasyTracker extends EasyTracker {

	private static CustomiseEasyTracker mInstance;

	public static synchronized void init(String trackerId) {
		if (mInstance == null) {
			mInstance = new CustomiseEasyTracker();
		}
	}

	public static CustomiseEasyTracker getInstance() {
		return mInstance;
	}
}
