/*
 * Lists the programs of one category from the local store, each flagged with whether it is
 * bookmarked. A row tap plays the program's latest section date for paid members and shows the
 * membership alert for everyone else. The row's demo button plays for non-members and adds the
 * program to favourites for members, and the navigate button asks MainActivity to open the program
 * detail. The adapter is built in onCreate from the "categoryID" and "categoryName" arguments, and
 * updateLayout reloads its data.
 */
package com.pelsarix.archive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.ProgramListAdapter;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.FavoriteListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.ArrayList;

public class ProgramListFragment extends Fragment {
	private static final String TAG = "ProgramListFragment";

	private int categoryID;
	private String categoryName;
	
	private ListView mListView;
	private ProgramListAdapter mPLAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the arguments cannot be read, the exception is only logged, categoryID stays 0 and
		// categoryName stays null, and the adapter is still built for category 0.
		try {
			categoryID = getArguments().getInt("categoryID");
			categoryName = getArguments().getString("categoryName");
		} catch (Exception ex) {
			AppUtils.handleException(TAG, "onCreate Exception", ex);
		}
		Log.d(TAG, "onCreate; categoryID="+categoryID+", categoryName"+categoryName);
		mPLAdapter = new ProgramListAdapter(getActivity(),
				getPrograms(categoryID));
		mPLAdapter.setOnDemoClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's tag holds the row position as text.
				int position = Integer.valueOf(v.getTag().toString());
				if(!UserServiceManager.getInstance().isPaidMember()){
					playProgram(position);
				}else{
					// The row's item id, narrowed to int, is what the favourites manager stores; a
					// false result is reported as a full favourites list.
					if (FavoriteListManager.getInstance().addProgram(v.getContext(), 
							(int)mPLAdapter.getItemId(position))) {
						((ProgramBean)mPLAdapter.getItem(position)).setAddedToFavorite(true);
						mPLAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(v.getContext(), R.string.favorite_full, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
		mPLAdapter.setOnNavigateClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = Integer.valueOf(v.getTag().toString());
				MainActivity activity = (MainActivity)getActivity();
				activity.showDetail(categoryID, categoryName, (ProgramBean)mPLAdapter.getItem(position));
			}
		});
	}
	
	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause");
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();
		// This only redraws the rows; the bookmark flags are recomputed only when updateLayout
		// reloads the programs.
		mPLAdapter.notifyDataSetChanged();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_program_list, container ,false);


		mListView = (ListView)view.findViewById(R.id.contentlist);
		
		mListView.setAdapter(mPLAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!UserServiceManager.getInstance().isPaidMember()){
					UserServiceManager.getInstance().showUserAlert(getActivity());
				}else
					playProgram(position);
			}
		});
		return view;
	}

	/**
	 * Playback always starts at the first section (index 0) of the program's latest section date,
	 * after the same network and promo-clip checks used by the detail screen.
	 */
	public void playProgram(int position) {
		Log.d("debug", "playProgram: " + position);
		if (!NetworkHelper.isNetworkReachableWithAlert(getActivity(), true) ||
				ARPlaybackManager.getInstance().promoClipPlaying())
			return;
		ProgramBean program = (ProgramBean)mPLAdapter.getItem(position);
		Log.d("debug", "setupPlaylist program: " + program);
		ARPlaybackManager.getInstance().setupPlaylist(getActivity(), program,
				program.getLatestSectionDate(), 0, 
				ARPlaybackManager.MediaType.ArchiveClip);
		Log.d("debug", "setupPlaylist getPlaybackInfo: " + ARPlaybackManager.getInstance().getPlaybackInfo() + " set mediaType");
		ARPlaybackManager.getInstance().getPlaybackInfo().setMediaType(ARPlaybackManager.MediaType.ArchiveClip);

		MainActivity activity = (MainActivity) getActivity();
		activity.startAuthen(program.getPid(), program.getLatestSectionDate());
		
		Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
		intent.putExtra("longitude", ((MainActivity) getActivity()).getLongitude());
		intent.putExtra("latitude", ((MainActivity) getActivity()).getLatitude());
		startActivityForResult(intent, 0);
	}

	
	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public void updateLayout() {
		if (mPLAdapter != null ) {
			getPrograms(this.categoryID);
			mPLAdapter.setProgramBeans(getPrograms(this.categoryID));

			mPLAdapter.notifyDataSetChanged();
		}
		else {
			Log.w(TAG, "updateLayout; mPLAdapter is null");
		}
	}
	
	/**
	 * Each program's favourite flag is taken from the bookmark manager by pid; a null result from
	 * the store is logged and returned unchanged.
	 */
	public ArrayList<ProgramBean> getPrograms(int cid) {
		ArchiveProgramDao dao = new ArchiveProgramDao();
		ArrayList<ProgramBean> programs = dao.getPrograms(cid); 
		if (programs != null) {		
			Log.d(TAG, "programs count="+programs.size());
			for (ProgramBean bean : programs)
				bean.setAddedToFavorite(FavoriteListManager.getInstance().isBookmarked(bean.getPid()));
		}
		else
			Log.w(TAG, "programs is null");
		return programs;
	}
}
