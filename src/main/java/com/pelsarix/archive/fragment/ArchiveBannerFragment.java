/*
 * Adds a large banner ad into the subclass's root layout once the activity exists. The ad is
 * paused, resumed and destroyed along with the fragment. reloadBanner loads a new ad only when
 * this fragment belongs to the tab currently shown.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.manager.DoubleClickManager;
import com.pelsarix.cricommonlibrary.log.Log;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * 封装Banner操作。
 */
public abstract class ArchiveBannerFragment extends ArchiveAnalyticsFragment {
	private final static String TAG = "ArchiveBannerFragment";
	PublisherAdView mAdView;
	/**
	 * Subclasses set this in onCreateView; if it is still null, no banner is added.
	 */
	protected LinearLayout rootView = null;


	@Override
	public String getPageName() {
		return null;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so a rootView set there is already available.
		if (AppConfig.ENABLE_BANNER_AD && rootView != null) {
			mAdView = DoubleClickManager.getInstance().createStandardBanner(getActivity(), AppConfig.AD_LARGE_BANNER_UNITID);
			if (mAdView != null) {
				rootView.addView(mAdView);
			}
		}
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void reloadBanner() {
		
		String currentTag = ((MainActivity)getActivity()).getCurrentTabId();
		String thisTag = getTag();
		if (mAdView != null) {
			// This fragment's tag must match the current tab, or it must be the favorites fragment
			// while the tab is "favorite".
			if (thisTag.equalsIgnoreCase(currentTag)
				|| ((thisTag.equalsIgnoreCase(FavoriteFragment.FAVORITE_FRAGMENT) && currentTag.equalsIgnoreCase("favorite")))) {
				DoubleClickManager.loadAd(mAdView);
			} 
			// A detail fragment also loads when shown under the "favorite" or "category" tab, so a
			// category tab showing details gets a fresh ad.
			if (thisTag.equalsIgnoreCase(ARProgramFragment.PROGRAM_DETAIL_FRAG) && 
				(currentTag.equalsIgnoreCase("favorite")||currentTag.equalsIgnoreCase("category"))) {
				DoubleClickManager.loadAd(mAdView);
			}
		}
		else {
			Log.e(TAG, getClass()+": reloadBanner mAdView == null!!!");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (mAdView != null) {
			mAdView.destroy();
			// Cleared after destroy so a later pause or resume does not touch a released ad.
			mAdView = null;
		}
		super.onDestroyView();
	}
	
}
