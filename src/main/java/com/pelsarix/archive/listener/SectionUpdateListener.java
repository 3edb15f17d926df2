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

	/**
	 * A page of a programme's sections came; isUpdate is true when it changed what was held.
	 */
	public void onLoaded(boolean isUpdate) {
	}

	/**
	 * The page changed the held sections (told before onLoaded).
	 */
	public void onSectionsChanged() {
	}

	/**
	 * The page changed nothing, or did not come (told before onLoaded).
	 */
	public void onSectionsUnchanged() {
	}
}
