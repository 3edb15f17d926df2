/*
 * Shows the now-playing layout, places a NowPlayingListFragment in its nowplayingList container
 * and forwards layout updates to it.
 */
package com.pelsarix.archive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelsarix.archive.R;

/**
 * The now-playing screen's content: it holds the playlist and passes layout updates on to it.
 */
public class NowPlayingFragment extends Fragment {

	private NowPlayingListFragment listFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nowplaying, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// After a recreation the child manager restores the earlier list, so it is looked up first
		// and added only when absent, avoiding a second copy.
		listFragment = (NowPlayingListFragment) getChildFragmentManager().findFragmentById(R.id.nowplayingList);
		if (listFragment == null) {
			listFragment = new NowPlayingListFragment();
			getChildFragmentManager().beginTransaction().add(R.id.nowplayingList, listFragment).commitNow();
		}
	}

	/**
	 * Before onViewCreated there is no list yet, so the call does nothing.
	 */
	public void notifyLayoutUpdate() {
		if (listFragment != null) {
			listFragment.notifyLayoutUpdate();
		}
	}
}
