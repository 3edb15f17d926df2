package com.pelsarix.archive.listener;

/**
 * Callbacks of an update of the data a manager holds. Each one is empty, so a listener overrides
 * only those it needs.
 */
public abstract class SectionUpdateListener {

	/**
	 * New data is held; what shows it reloads.
	 */
	public void onUpdated() {
	}

	/**
	 * The update has ended; updated is false when it failed.
	 */
	public void onUpdateFinished(boolean updated) {
	}
}
