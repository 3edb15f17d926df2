/*
 * Pager adapter that gives each category its own ProgramListFragment, passing the category's id
 * and name as arguments, and titles each page with the category name. Fragments are cached in
 * childs, keyed by the position as a string. getItem fills the cache lazily and destroyItem
 * empties it, so a page that leaves the kept range gets a fresh fragment when it comes back.
 */
package com.pelsarix.archive.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.CategoryBean;
import com.pelsarix.archive.fragment.ProgramListFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private static final String TAG = "CategoryPagerAdapter";
	private ArrayList<CategoryBean> mCategories;

	HashMap<String, ProgramListFragment> childs;
	
	/**
	 * Only replaces the list; fragments already in childs keep the id and name they were built
	 * with.
	 */
	public void setCategories(ArrayList<CategoryBean> mCategories)
	{
		this.mCategories=mCategories;
	}

	public CategoryPagerAdapter(FragmentManager fm, ArrayList<CategoryBean> categories) {
		super(fm);

		this.mCategories = categories;
		this.childs = new HashMap<String, ProgramListFragment>();
	}

	/**
	 * Returns 0 for a null list or an index out of range, e.g. i = 3 with three categories.
	 */
	public int getCateID(int i) {
		if (mCategories != null&&i>=0&&i<mCategories.size())
			return mCategories.get(i).getCid();
		else
			return 0;
	}

	@Override
	public Fragment getItem(int position) {
		String key = String.valueOf(position);
		if (!childs.containsKey(key)) {
			ProgramListFragment fg = new ProgramListFragment();
			Bundle args = new Bundle();
			args.putInt("categoryID", mCategories.get(position).getCid());
			args.putString("categoryName", mCategories.get(position).getName());
			fg.setArguments(args);
			childs.put(key, fg);
		}
		return childs.get(key);
	}

	@Override
	public void destroyItem(ViewGroup container, final int position, Object object) {
		super.destroyItem(container, position, object);
		// Drops the cached fragment so the next getItem for this position builds a new one.
		childs.remove(String.valueOf(position));
	}

	@Override
	public int getCount() {
		return mCategories == null ? 0 : mCategories.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mCategories.get(position).getName();
	}

	@Override
	public int getIconResId(int index) {
		// Same icon for every tab.
		return R.drawable.btn_delete;
	}
}
