/*
 * Lists free clips from FreeClipsDao in a ListFragment and plays the tapped clip. The adapter and
 * list styling are set up once the activity is created, and each tap goes through the same
 * playback checks used by the other list fragments.
 */
package com.pelsarix.archive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.FreeListAdapter;
import com.pelsarix.archive.bean.FreeClipBean;
import com.pelsarix.archive.dao.FreeClipsDao;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;

public class FreeListFragment extends ListFragment {

	private FreeListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set up here rather than in onCreate because getListView only works once the fragment's
		// view exists.
		mAdapter = new FreeListAdapter(FreeClipsDao.getFreeCLips(), getActivity());
		setListAdapter(mAdapter);
		getListView().setDivider(getActivity().getResources().getDrawable(R.color.list_divider));
		// Converts 1dp to pixels for the divider; at density 2.0 this gives 2px, and the int cast
		// truncates, so 1.5 becomes 1.
		float px = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());
		getListView().setDividerHeight((int) px);
		getListView().setFadingEdgeLength(0);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				playProgram(position);
			}

		});
	}

	/**
	 * Stops early when the network check fails or a promo clip is playing; otherwise it sets up a
	 * FreeClip playlist, starts authentication with the clip id and no date, and opens
	 * NowPlayingActivity.
	 */
	public void playProgram(int position) {
		if (!NetworkHelper.isNetworkReachableWithAlert(getActivity(), true))
			return;

		if (ARPlaybackManager.getInstance().promoClipPlaying())
			return;

		FreeClipBean bean = (FreeClipBean) mAdapter.getItem(position);

		ARPlaybackManager.getInstance().setupPlaylist(getActivity(), bean);
		ARPlaybackManager.getInstance().getPlaybackInfo().setMediaType(ARPlaybackManager.MediaType.FreeClip);
		MainActivity activity = (MainActivity) getActivity();
		activity.startAuthen(bean.getId(), null);
		Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
		intent.putExtra("longitude", ((MainActivity) getActivity()).getLongitude());
		intent.putExtra("latitude", ((MainActivity) getActivity()).getLatitude());
		startActivityForResult(intent, 0);
	}

}
