/*
 * Lists the newest clips read from the local program DAO, leaving out program IDs excluded by the
 * system config and marking clips already in the download list. Rows have a demo button and a row
 * click, and both depend on membership. For non-members the demo button plays the clip and a row
 * click shows an alert. For paid members the demo button queues the clip for download and a row
 * click plays it. playProgram checks the network and promo playback, sets up the playlist, starts
 * authentication and opens NowPlayingActivity.
 */
package com.pelsarix.archive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.NewClipListAdapter;
import com.pelsarix.archive.bean.NewSectionBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.bean.SystemConfigBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ContentUpdateManager;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.ARConstants;

import java.util.ArrayList;

public class NewListFragment extends ListFragment {
	private NewClipListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getNewSectionBeans needs the activity for the config lookup, which is attached by the
		// time onCreate runs.
		mAdapter = new NewClipListAdapter(getActivity(), getNewSectionBeans());

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter.setOnDemoClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The button's tag holds its row position as a string, parsed back to an int here.
				int position = Integer.valueOf(v.getTag().toString());
				
				if (!UserServiceManager.getInstance().isPaidMember()) {
					playProgram(position);
				} else {
					NewSectionBean bean = (NewSectionBean) mAdapter.getItem(position);
					
					// Marked before notifyDataSetChanged below, so the row redraws in its added
					// state.
					bean.setAddedToDownload(true);
					
					ArrayList<SectionBean> sections = new ArrayList<SectionBean>();
					// Wraps the single clip in a ProgramBean carrying its hosts, name and pid,
					// with a one-element section list, as the download call expects.
					ProgramBean program = new ProgramBean();
					program.setHosts(bean.getHosts());
					program.setName(bean.getName());
					program.setPid(bean.getPid());
					sections.add(bean);
					UserServiceManager.getInstance().addToDownloadlist(getActivity(), (MainActivity) getActivity(), program, bean.getDate(), sections, 0, UserServiceManager.getInstance().getIsHD());
					mAdapter.notifyDataSetChanged();
				}
			}
			
		});
		setListAdapter(mAdapter);
		getListView().setDivider(getActivity().getResources().getDrawable(R.color.list_divider));
		// Converts 1dp to pixels for the divider; at a density of 2.0 this gives 2.0, cast to a
		// height of 2.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());
		getListView().setDividerHeight((int) px);
		getListView().setFadingEdgeLength(0);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!UserServiceManager.getInstance().isPaidMember()) {
					UserServiceManager.getInstance().showUserAlert(getActivity());
				} else {
					playProgram(position);
					
				}
			}
			
		});
	}
	
	public void playProgram(int  position)
	{
		// Stops here when the network is unreachable.
		if(!NetworkHelper.isNetworkReachableWithAlert(getActivity(), true)){
			return;
		}
		// A playing promo clip blocks starting a new clip.
		if (ARPlaybackManager.getInstance().promoClipPlaying()) {
			//do nothing
			return;
		}
		NewSectionBean section = (NewSectionBean ) mAdapter.getItem(position);
		
		ARPlaybackManager.getInstance().setupPlaylist(getActivity(), section, ARPlaybackManager.MediaType.ArchiveClip);
		ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
		info.setMediaType(ARPlaybackManager.MediaType.ArchiveClip);
		
		MainActivity activity = (MainActivity) getActivity();
		// Authentication for this clip's pid and date starts before NowPlayingActivity is
		// launched.
		activity.startAuthen(section.getPid(), section.getDate()); 
		
		Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
		// Location is read from MainActivity and passed to the player screen as extras.
		intent.putExtra("longitude", ((MainActivity)getActivity()).getLongitude());
		intent.putExtra("latitude", ((MainActivity)getActivity()).getLatitude());
		startActivityForResult(intent, 0);
		
	}
	
	/**
	 * Rebuilds the list from the DAO. It is a no-op if called before onCreate has created the
	 * adapter.
	 */
	public void notifyLayoutUpdate() {
		if (mAdapter != null) {
			mAdapter.setItems(getNewSectionBeans());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public ArrayList<NewSectionBean> getNewSectionBeans() {
		ArchiveProgramDao arDao = new ArchiveProgramDao();
		SystemConfigBean mSystemInfo = UserServiceManager.getInstance().getConfig(getActivity());
		/**
		 * Exclude the configured programs
		 */
		String queryContent = null;
		// A filter is only built when the exclude array is non-empty; otherwise a null filter is
		// passed.
		if (mSystemInfo.getNewListExcludeID() != null && mSystemInfo.getNewListExcludeID().length > 0) {
			queryContent = ContentUpdateManager.getQueryFilterText(mSystemInfo.getNewListExcludeID());
		}
		// The config's maximum size bounds the number of clips fetched.
		ArrayList<NewSectionBean> latestBeans = arDao.getNewClips(mSystemInfo.getMaxSizeNewClips(), queryContent);
		
		for(int i = 0 ; i < latestBeans.size() ; i ++){
			NewSectionBean bean = latestBeans.get(i);
			
			// Music clips and clips whose program has no downloads keep the flag the DAO returned.
			if (bean.getType() != ARConstants.PROGRAM_TYPE_MUSIC){
				Boolean programExist = DownloadListManager.getInstance().porgramExistInDownload(bean.getPid());
				if(programExist){
					SparseArray<String> sectionSeqs = DownloadListManager.getInstance().getExistSquence(bean.getPid() ,bean.getDate());
					if( sectionSeqs != null ){
						// The sparse array is keyed by section sequence: if it holds key 3 and the
						// clip's sequence is 3, the clip is marked as added.
						bean.setAddedToDownload(sectionSeqs.get(bean.getSequence()) != null);
					}else{			
						bean.setAddedToDownload(false);
					}
				}
			}
		}

		return latestBeans;
	}
}
