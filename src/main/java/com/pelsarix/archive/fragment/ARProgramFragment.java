/*
 * Base fragment that puts a program detail screen into a given container. The category id,
 * category name and program go to the detail fragment through a Bundle, and the change is added to
 * the back stack under the tab name so Back returns to the previous screen.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.pelsarix.archive.bean.ProgramBean;

/**
 * 显示节目的Fragment基类。
 */
public class ARProgramFragment extends ArchiveBannerFragment {

	public static String PROGRAM_DETAIL_FRAG = "ProgramDetailFragment";

	/**
	 * 显示节目详情。
	 */
	public void showDetail(int cid, String name,
			ProgramBean bean, int tabId, String tabName) {
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		ProgramDetailFragment df = new ProgramDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("categoryid", cid);
		// Detail screens opened from here are always marked as not coming from favorites.
		bundle.putBoolean("formFavorite", false);
		bundle.putString("categoryName", name);
		bundle.putSerializable("program", bean);
		
		df.setArguments(bundle);
		ft.replace(tabId, df, PROGRAM_DETAIL_FRAG);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(tabName);
		ft.commit();
	}

	/**
	 * Empty hook that CategoryFragment overrides to refresh the current page.
	 */
	public void notifyLayoutUpdate() {}

	
}
