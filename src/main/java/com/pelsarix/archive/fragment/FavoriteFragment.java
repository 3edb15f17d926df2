/*
 * Shows the programs in FavoriteListManager as a list, and lets the user play one, open its detail
 * page, or select several for removal in an edit mode. onCreate registers a back-stack listener
 * that rebuilds the options menu, and onDestroy removes it again. The editing flag and the
 * adapter's SparseArray selection are shared by the click handler, changeEditMode and
 * deletePrgrams. notifyLayoutUpdate switches between the list and the empty message based on the
 * manager's count.
 */
package com.pelsarix.archive.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.FavoriteListAdapter;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.FavoriteListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.cricommonlibrary.log.Log;

public class FavoriteFragment extends ARProgramFragment {

	private ListView listView;
	private FavoriteListAdapter mAdapter;
	private Boolean editing;
	private LinearLayout emptyMsgLayout;
	private FragmentManager.OnBackStackChangedListener backStackListener;
	public String currentTag;
	public static String FAVORITE_FRAGMENT = "FAVORITE_FRAGMENT";
	public static String PROGRAM_DETAIL_FRAG = "ProgramDetailFragment";

	public Boolean isEditing() {
		return editing;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("FavoriteFragment", "onCreateView");
		super.onCreate(savedInstanceState);

		editing = false;
		backStackListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				invalidateOptionsMenu();
			}
		};
		// Registered on the same fragment manager that showDetail uses, so pushing or popping the
		// detail page refreshes the menu; onDestroy unregisters it.
		getFragmentManager().addOnBackStackChangedListener(backStackListener);
	}

	@Override
	public void onDestroy() {
		getFragmentManager().removeOnBackStackChangedListener(backStackListener);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params are set by hand: zero height with weight 1
		// lets the view take the leftover height in a LinearLayout parent.
		View view = inflater.inflate(R.layout.fragment_favorite, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				0, 1);
		view.setLayoutParams(layoutParams);
		rootView = (LinearLayout) view.findViewById(R.id.rootView);
		listView = (ListView) view.findViewById(R.id.favoritelist);
		mAdapter = new FavoriteListAdapter(getActivity());
		listView.setAdapter(mAdapter);
		emptyMsgLayout = (LinearLayout) view.findViewById(R.id.emptyView);
		// Called after emptyMsgLayout and listView are found, because notifyLayoutUpdate uses
		// both.
		notifyLayoutUpdate();

		mAdapter.setOnNavigateClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter's tag is read as text and parsed back into the row position.
				int position = Integer.valueOf(v.getTag().toString());
				ProgramBean program = (ProgramBean) mAdapter.getItem(position);
				showDetail(program);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				ProgramBean program = (ProgramBean) mAdapter.getItem(position);

				if (editing) {
					FavoriteListAdapter.FavoriteViewHolder holder = (FavoriteListAdapter.FavoriteViewHolder) view.getTag();
					holder.deleteCheckBox.toggle();
					// SparseArray.get returns null for an unselected row, so the row is added;
					// otherwise it is removed, and an empty selection ends edit mode.
					if (mAdapter.getSelectedList().get(position) == null) {
						mAdapter.getSelectedList().put(position, program);
					} else {
						mAdapter.getSelectedList().remove(position);
						if (mAdapter.getSelectedList().size() == 0) {
							changeEditMode();
						}
					}
				} else {
					// Users who are not paid members get the user alert instead of playback.
					if (!UserServiceManager.getInstance().isPaidMember()) {
						UserServiceManager.getInstance().showUserAlert(getActivity());
					} else {
						playProgram(position);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void notifyLayoutUpdate() {
		if (FavoriteListManager.getInstance().getFavoriteItems().size() <= 0) {
			emptyMsgLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyMsgLayout.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns without playing when the network check fails or a promo clip is playing. Otherwise
	 * it builds the playlist from the program's latest section, starts authentication for that pid
	 * and date, and opens NowPlayingActivity with the host's location.
	 */
	public void playProgram(int position) {
		if (!NetworkHelper.isNetworkReachableWithAlert(getActivity(), true))
			return;

		if (ARPlaybackManager.getInstance().promoClipPlaying())
			return;

		ProgramBean program = (ProgramBean) mAdapter.getItem(position);

		ARPlaybackManager.getInstance().setupPlaylist(getActivity(), program, program.getLatestSectionDate(), 0,
				ARPlaybackManager.MediaType.ArchiveClip);
		ARPlaybackManager.getInstance().getPlaybackInfo().setMediaType(ARPlaybackManager.MediaType.ArchiveClip);
		MainActivity activity = (MainActivity) getActivity();
		activity.startAuthen(program.getPid(), program.getLatestSectionDate());
		Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
		intent.putExtra("longitude", ((MainActivity) getActivity()).getLongitude());
		intent.putExtra("latitude", ((MainActivity) getActivity()).getLatitude());
		startActivityForResult(intent, 0);
	}

	/**
	 * The parent fragment must be a TabFragment; its current tag is set before the detail fragment
	 * replaces the shared container. addToBackStack lets back return to this list and fires the
	 * back-stack listener.
	 */
	public void showDetail(ProgramBean program) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ProgramDetailFragment df = new ProgramDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("formFavorite", true);
		bundle.putString("categoryName", null);
		bundle.putSerializable("program", program);
		df.setArguments(bundle);
		((TabFragment) getParentFragment()).setCurrentTag(TabFragment.PROGRAM_DETAIL_FRAG);
		ft.replace(R.id.replaceView, df, TabFragment.PROGRAM_DETAIL_FRAG);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void changeEditMode() {
		editing = !editing;
		if (mAdapter != null) {
			mAdapter.getSelectedList().clear();
			mAdapter.setIsEditMode(editing);
			mAdapter.notifyDataSetChanged();
			invalidateOptionsMenu();
		}
	}

	public void invalidateOptionsMenu() {
		MainActivity main = (MainActivity) getActivity();
		main.supportInvalidateOptionsMenu();
	}

	/**
	 * Iterates by index with keyAt, because SparseArray keys are row positions and need not be
	 * contiguous. Each program is deleted by pid, then the selection is cleared and the layout
	 * refreshed.
	 */
	public void deletePrgrams() {
		SparseArray<ProgramBean> map = mAdapter.getSelectedList();
		if (map != null) {
			for (int i = 0; i < map.size(); i++) {
				ProgramBean bean = map.get(map.keyAt(i));
				FavoriteListManager.getInstance().deleteProgram(getActivity(), bean.getPid());
			}
		}
		map.clear();
		notifyLayoutUpdate();
	}

	@Override
	public String getPageName() {
		return "Favorite";
	}
}
