/*
 * Hosts child fragments in R.id.replaceView, starting with a FavoriteFragment tagged
 * FAVORITE_FRAGMENT, and forwards layout, edit and banner calls to whichever children it finds by
 * tag. currentTag is saved in the instance state and read back when the tab is recreated.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsarix.archive.R;

public class TabFragment extends ARProgramFragment {
	public static String FAVORITE_FRAGMENT = "FAVORITE_FRAGMENT";
	public static String PROGRAM_DETAIL_FRAG = "ProgramDetailFragment";
	public String currentTag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager fm = getChildFragmentManager();
		// currentTag falls back to FAVORITE_FRAGMENT when no value was saved. Returning here
		// avoids placing a second favourites fragment over the restored one.
		if (savedInstanceState != null && fm.findFragmentById(R.id.replaceView) != null) {
			// A recreated tab keeps its restored child fragments.
			currentTag = savedInstanceState.getString("currentTag", FAVORITE_FRAGMENT);
			return;
		}
		FavoriteFragment ff = new FavoriteFragment();
		
		currentTag = FAVORITE_FRAGMENT;
		// On first creation the tab starts on a fresh favourites fragment.
		fm.beginTransaction().replace(R.id.replaceView, ff,FAVORITE_FRAGMENT).commit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentTag", currentTag);
	}
	
	/**
	 * Each child is looked up by tag and refreshed only if it is currently attached.
	 */
	public void notifyLayoutUpdate() {
		FragmentManager fm = getChildFragmentManager();
		FavoriteFragment ff = (FavoriteFragment)fm.findFragmentByTag(FAVORITE_FRAGMENT) ;
		if (ff != null)
			ff.notifyLayoutUpdate();

		ProgramDetailFragment pdf = (ProgramDetailFragment)fm.findFragmentByTag(PROGRAM_DETAIL_FRAG);
		
		if (pdf != null)
			pdf.notifyChanged();
	}
	
	public String getCurrentTag() {
		return currentTag;
	}


	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}
	/**
	 * Reports false when no favourites fragment is attached.
	 */
	public Boolean isFavEditing() {
		FragmentManager fm = getChildFragmentManager();
		FavoriteFragment ff = (FavoriteFragment)fm.findFragmentByTag(FAVORITE_FRAGMENT) ;
		
		return ff != null ? ff.isEditing() : Boolean.valueOf(false);
	}
	
	public void toggleFavEdit() {
		FragmentManager fm = getChildFragmentManager();
		FavoriteFragment ff = (FavoriteFragment)fm.findFragmentByTag(FAVORITE_FRAGMENT) ;
		if (ff != null) {
			// Leaving edit mode first calls deletePrgrams, then switches the mode; entering edit
			// mode only switches it.
			if (ff.isEditing())
				ff.deletePrgrams();
			ff.changeEditMode();
		}
	}
	
	public void reloadBanner(){
		FragmentManager fm = getChildFragmentManager();
		FavoriteFragment ff = (FavoriteFragment)fm.findFragmentByTag(FAVORITE_FRAGMENT) ;
		if (ff != null) {
			ff.reloadBanner();
		}
	}
}
