/*
 * Base fragment that ties analytics to the lifecycle. EasyTracker start and stop follow onStart
 * and onStop, and on each resume the host activity is asked to track this class. Subclasses supply
 * the page name that doTracking sends as a page view.
 */
package com.pelsarix.archive.fragment;

import androidx.fragment.app.Fragment;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.manager.ArchiveTrackingManager;
import com.google.analytics.tracking.android.EasyTracker;

public abstract class ArchiveAnalyticsFragment extends Fragment {

	@Override
	public void onStart() {
		EasyTracker.getInstance().setContext(this.getActivity());
		EasyTracker.getInstance().activityStart(this.getActivity());

		super.onStart();
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this.getActivity());
		super.onStop();
	}

	@Override
	public void onResume() {
		// The host activity must be a MainActivity, or this cast throws ClassCastException.
		MainActivity activity = (MainActivity) this.getActivity();
		activity.doTracking(this.getClass());
		
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 获取页面名称，由子类实现
	 */
	public abstract String getPageName();
	
	public void doTracking() {
		ArchiveTrackingManager.TrackPageView(getActivity(), getPageName());
	}

}
