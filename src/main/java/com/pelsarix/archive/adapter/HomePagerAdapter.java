/*
 * Pager with two kinds of page: page 0 is a FreeListFragment created anew on each getItem call,
 * and every other position returns the single NewListFragment built in the constructor. The page
 * count and the titles come from tabNames.
 */
package com.pelsarix.archive.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelsarix.archive.R;
import com.pelsarix.archive.fragment.FreeListFragment;
import com.pelsarix.archive.fragment.NewListFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class HomePagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private String[] tabNames;
	private NewListFragment newListFragment;

	public HomePagerAdapter(FragmentManager fm, String[] tabNames) {
		super(fm);
		this.tabNames = tabNames;
		
		// Created once and reused on every later call, unlike page 0.
		newListFragment = new NewListFragment();
	}

	@Override
	public Fragment getItem(int pos) {
		if (pos == 0) {
			return new FreeListFragment();
		} else {
			return newListFragment;
		}
	}

	@Override
	public int getCount() {
		return tabNames.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabNames[position];
	}

	@Override
	public int getIconResId(int index) {
		// Same icon for every tab.
		return R.drawable.btn_download;
	}
}
