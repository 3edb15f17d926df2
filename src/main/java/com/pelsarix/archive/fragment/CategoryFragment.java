/*
 * Shows program categories as pages of a ViewPager with a title indicator. The categories come
 * from ArchiveProgramDao in updateContent when the view is created. Each page selection may send a
 * page-view hit named after the selected category id, and it always reloads the banner.
 * needTracking is cleared on pause and set again by getPageName. forceReload, set from outside,
 * makes the next resume call notifyLayoutUpdate, which asks the current page's ProgramListFragment
 * to update its layout.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.CategoryPagerAdapter;
import com.pelsarix.archive.bean.CategoryBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.manager.ArchiveTrackingManager;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

public class CategoryFragment extends ARProgramFragment {
	private final static String TAG = "CategoryFragment";

	private ViewPager mPager;
	private CategoryPagerAdapter mAdapter;

	private PageIndicator mIndicator;

	/**
	 * Gates the page-view hits sent on page selection; cleared in onPause and set to true whenever
	 * getPageName runs.
	 */
	private boolean needTracking = true;

	/**
	 * Set by setForceReload and used only once, by the next onResume.
	 */
	private boolean forceReload = false;


	public void setForceReload(boolean isForceReload) {
		Log.d(TAG, "setForceReload; isForceReload="+isForceReload);
		this.forceReload = isForceReload;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_category, container,
				false);

		// Set before super.onActivityCreated runs, so the base class can add the banner into this
		// layout.
		rootView = (LinearLayout) view.findViewById(R.id.rootView);
		
		mPager = (ViewPager) view.findViewById(R.id.pager);


		mIndicator = (TitlePageIndicator) view.findViewById(R.id.indicator);

		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						Log.d(TAG, "onPageScrollStateChanged; state=" + state);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						Log.d(TAG, "onPageSelected");
						// Hits are skipped after a pause until getPageName runs again.
						if (needTracking) {
							ArchiveTrackingManager.TrackPageView(getActivity(),
									getPageName());
						}
						// Each page change triggers a banner load, subject to the tab checks in
						// reloadBanner.
						reloadBanner();
						
					}
				});

		updateContent();

		return view;
	}

	@Override
	public void onPause() {
		needTracking = false;
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (forceReload) {
			Log.d(TAG, "CategoryFragment onResume forceReload");
			notifyLayoutUpdate();
			// Reset so later resumes do not refresh again until setForceReload(true) is called.
			forceReload = false;
		}
		
	}

	@Override
	public String getPageName() {
		// Calling this turns page-selection tracking back on after onPause cleared it.
		needTracking = true;
		String pageName = "";
		if (mAdapter == null) {
			pageName = "ProgramCategoryList_Empty";
		} else if (mAdapter.getCount() == 0) {
			pageName = "ProgramCategoryList_Empty";
		} else {
			// For example, if the current item's category id is 15, this gives
			// ProgramCategoryList_ProgramSubcat_15.
			pageName = "ProgramCategoryList_ProgramSubcat_"
					+ mAdapter.getCateID(mPager.getCurrentItem());
		}
		
		Log.d(TAG, "pageName; pageName="+pageName);
		return pageName;
	}

	public void updateContent() {
		Log.d(TAG, "updateContent");
		try {
			ArchiveProgramDao dao = new ArchiveProgramDao();
			// A reused adapter only receives the new category list; the first call builds one on
			// the child fragment manager, so the pages are nested in this fragment.
			if (mAdapter != null) {
				ArrayList<CategoryBean> categorieBeans = dao.getAllCategories();
				Log.d(TAG, "updateContent; setCategories; categorieBeans count="+categorieBeans.size());
				mAdapter.setCategories(categorieBeans);
			}
			else {
				Log.d(TAG, "updateContent; new CategoryPagerAdapter");
				mAdapter = new CategoryPagerAdapter(
							getChildFragmentManager(), dao.getAllCategories());
			}
			
			// The pager and indicator are bound again and jump back to the first page, so the
			// refreshed list always shows from its start.
			mPager.setAdapter(mAdapter);


			mAdapter.notifyDataSetChanged();
			mIndicator.setViewPager(mPager);
			mIndicator.notifyDataSetChanged();
			mIndicator.setCurrentItem(0);
		} catch (Exception ex) {
			// DAO or binding errors are passed to AppUtils.handleException and not rethrown.
			AppUtils.handleException(TAG, "updateContent Exception", ex);
		}

	}
	
	@Override
	public void notifyLayoutUpdate() {
		
		Log.d(TAG, "notifyLayoutUpdate");
		if (mAdapter == null) {
			Log.w(TAG, "notifyLayoutUpdate; mAdapter is null");
		}
		else if (mAdapter.getCount() == 0) {
			Log.w(TAG, "notifyLayoutUpdate; mAdapter count is 0");
		}
		else {
			int idx = mPager.getCurrentItem();
			Log.d(TAG, "notifyLayoutUpdate; mPager.getCurrentItem="+idx);
			// The cast requires every adapter page to be a ProgramListFragment.
			ProgramListFragment plf = (ProgramListFragment)mAdapter.getItem(idx);
			plf.updateLayout();
		}
	}


}
