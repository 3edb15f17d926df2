/*
 * Shows one program's broadcast dates as an expandable list in which each date group holds its
 * sections, built from the local program store with download-list flags merged in. Opening a group
 * collapses every other group and logs a page view. Tapping a group or section plays it for paid
 * members, and the add button queues sections for download for members or plays them for everyone
 * else. The list footer fetches older sections in a background task, stores them, then rebuilds
 * the list through updateDownloadList. The "program" argument must be read in onCreate before
 * onCreateView runs, because the adapter data, the titles and the page name all read it.
 */
package com.pelsarix.archive.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.api881903.API881903Util;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.NowPlayingActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.ProgramDetailAdapter;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.ProgramDateBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.helper.NetworkHelper;
import com.pelsarix.archive.manager.ARPlaybackManager;
import com.pelsarix.archive.manager.ArchiveTrackingManager;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class ProgramDetailFragment extends ArchiveBannerFragment{
	private static final String TAG = "ProgramDetailFragment";
	private int mCategoryID;
	private String mCategoryName;
	private ProgramBean program;
	private ProgramDetailAdapter mAdapter;
	private ExpandableListView mList;
	private TextView mCateTitleTextView,mProgTitleTextView;
	private LinearLayout footer;
	private boolean mFormFavorite;
	
	/**
	 * Builds the tracking page name from the pid and, outside favourites, the category id; for
	 * example pid 12 gives "Favourite_12", or with category 3 gives
	 * "ProgramSubcat_3_ProgramCategoryList_12".
	 */
	public String pageName(){
		if(mFormFavorite)
			return "Favourite_"+program.getPid();
		else
			return "ProgramSubcat_"+mCategoryID+"_ProgramCategoryList_"+program.getPid();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A failure reading the arguments or building the adapter is only logged and leaves
		// mAdapter null, so onCreateView then skips all list wiring.
		try {
			program = (ProgramBean)getArguments().getSerializable("program");
			mCategoryName = getArguments().getString("categoryName");
			mFormFavorite = getArguments().getBoolean("formFavorite");
			mCategoryID = getArguments().getInt("categoryid");
			// getDateBeans reads the program field, so program has to be assigned on the line
			// above before the adapter is built.
			mAdapter = new ProgramDetailAdapter(getActivity(),
					getDateBeans());
			mAdapter.setProgramType(program.getType());
			
		} catch (Exception ex) {
			AppUtils.handleException(TAG, "onCreate Exception", ex);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_program, null);
		rootView = (LinearLayout)view.findViewById(R.id.rootView); 
		mCateTitleTextView = (TextView)view.findViewById(R.id.textview1);
		// Set Category title Bold
		mCateTitleTextView.getPaint().setFakeBoldText(true);
		
		mProgTitleTextView = (TextView)view.findViewById(R.id.textview2);
		// With no category name, the program name becomes the top title and its hosts the second
		// line; otherwise the category goes on top and the program name below it.
		if(mCategoryName == null){
			mCateTitleTextView.setText(program.getName());
			mProgTitleTextView.setText(program.getHosts());
		}else{
			mCateTitleTextView.setText(mCategoryName);
			mProgTitleTextView.setText(program.getName());
		}
		
		mList = (ExpandableListView)view.findViewById(R.id.programlist);
		if (mAdapter != null) {
			mAdapter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The arrow button's tag holds the group position as text.
					int position = Integer.valueOf(v.getTag().toString());
					ImageButton ib = (ImageButton)v;
					
					if (mList.isGroupExpanded(position)) {
						mList.collapseGroup(position);
						mAdapter.setExpandedGroup(-1);
						ib.setImageResource(R.drawable.arrow_more);
					}
					else {
						mList.expandGroup(position);
						ib.setImageResource(R.drawable.arrow_opened);
						
						// Only one group stays open at a time: every other group is collapsed and
						// the adapter records the open one, with -1 meaning none after a collapse.
						for (int i = 0; i < mAdapter.getGroupCount();i++) {
							if (i != position) mList.collapseGroup(i);
						}
						
						mAdapter.setExpandedGroup(position);
						String pageName = null;
						ProgramDateBean bean = (ProgramDateBean) mAdapter.getGroup(position);
						if(bean !=null){
						// Dashes are stripped from the display date, so the suffix is "_Date_"
						// followed by digits only.
						if(mFormFavorite)
							pageName = "Favourite_"+program.getPid()+"_Date_"+bean.getDisplayDate().replace("-", "");
						else
							pageName = pageName()+"_Date_"+bean.getDisplayDate().replace("-", "");
						}
						ArchiveTrackingManager.TrackPageView(getActivity(),pageName);
					}
				}
			});
			
			mAdapter.setOnAddBtnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageButton ib = (ImageButton)v;
					// The tag is either "group" for a whole date or "group,child" for one section;
					// for example "2,1" adds only section 1 of group 2, while "2" adds every
					// section of group 2.
					String[] split = ib.getTag().toString().split(",");
					
					int idx = Integer.valueOf(split[0]);
					int childIdx = 0;
					
					if (split.length >= 2) {
						childIdx = Integer.valueOf(split[1]);
					}
					
					// Non-members add nothing and start playback instead, from child 0 when the
					// whole-date button was used.
					if (!UserServiceManager.getInstance().isPaidMember()) {
						playProgram(idx, childIdx);
						return;
					}
					ProgramDateBean bean = (ProgramDateBean)mAdapter.getGroup(idx);
					
					ArrayList<SectionBean> sbs = bean.getSections();
					
					// The date is flagged as added even when only a single section is being added.
					bean.setAddedToDownload(true);
					
					//the single section add 
					if (split.length >= 2) {
						sbs = new ArrayList<SectionBean>();
						sbs.add(bean.getSections().get(childIdx));
					}
					else {
						// Only whole-date adds are tracked, with the dashless date and the pid as
						// the event fields.
						ArchiveTrackingManager.gaTrackEvent("AddToPlayList",
								bean.getDisplayDate().replace("-", ""), 
								program.getPid() + "", 1L);
					}
					// Flags are set before the hand-off so that the redraw below already shows
					// these sections as added.
					for (SectionBean sb : sbs) sb.setAddedToDownload(true);
					
					UserServiceManager.getInstance().addToDownloadlist(getActivity(), (MainActivity) getActivity(), program, bean.getDate(), sbs, 0, 
							UserServiceManager.getInstance().getIsHD());
					mAdapter.notifyDataSetChanged();
				}
			});
			
			// The "load older" footer is added only when at least one date exists, because its
			// request starts from the last group's date.
			if (mAdapter.getGroupCount() > 0) {
				footer = (LinearLayout) inflater.inflate(R.layout.view_program_list_footer, null);
				footer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Disabling the footer blocks repeat taps while a load runs;
						// updateDownloadList re-enables it after success, and a failed load
						// removes it.
						footer.setEnabled(false);
						new LoadOldSectionTask().execute(program, mAdapter.getLastGroup().getDate());	
					}
				});
				mList.addFooterView(footer);
			}
			
			mList.setAdapter(mAdapter);
			mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					if (!UserServiceManager.getInstance().isPaidMember()) {
						UserServiceManager.getInstance().showUserAlert(getActivity());
					}
					else
						playProgram(groupPosition, childPosition);
					// Returning true consumes the click so the list does not handle it any
					// further.
					return true;
				}
			});
			
			mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					if (!UserServiceManager.getInstance().isPaidMember()) {
						UserServiceManager.getInstance().showUserAlert(getActivity());
					}
					else
						playProgram(groupPosition, 0);
					// Consuming the group click stops the list from toggling the group, so groups
					// open and close only through the arrow button.
					return true;
				}
			});
		}

		
		return view;
	}
	/**
	 * Does nothing when the network is unreachable (the helper shows an alert) or a promo clip is
	 * playing. Otherwise it builds the playlist for the group's date starting at childPos, starts
	 * authentication for that pid and date, and opens NowPlayingActivity with the host's location.
	 * The host activity must be MainActivity.
	 */
	public void playProgram(int groupPos, int childPos) {
		if (!NetworkHelper.isNetworkReachableWithAlert(getActivity(), true) ||
				ARPlaybackManager.getInstance().promoClipPlaying())
			return;
		
		ProgramDateBean programdate = (ProgramDateBean)mAdapter.getGroup(groupPos);
		
		ARPlaybackManager.getInstance().setupPlaylist(getActivity(), 
				program, programdate.getDate(),
				childPos, ARPlaybackManager.MediaType.ArchiveClip);
		ARPlaybackManager.getInstance().getPlaybackInfo().setMediaType(ARPlaybackManager.MediaType.ArchiveClip);

		MainActivity activity = (MainActivity) getActivity();
		activity.startAuthen(program.getPid(), programdate.getDate());
	
		Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
		intent.putExtra("longitude", ((MainActivity) getActivity()).getLongitude());
		intent.putExtra("latitude", ((MainActivity) getActivity()).getLatitude());
		startActivityForResult(intent, 0);
	}
	
	
	
	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public ProgramBean getProgram() {
		return program;
	}
	public void setProgram(ProgramBean program) {
		this.program = program;
	}
	/**
	 * Rebuilds the dates from the store; any exception, including one from a null adapter, is
	 * silently swallowed.
	 */
	public void notifyChanged() {
		try{
		mAdapter.setProgramDates(getDateBeans());
		mAdapter.notifyDataSetChanged();
		}catch(Exception e){
		}
	}
	
	/**
	 * Loads every date from the store and attaches its sections. When the download list holds this
	 * program, the date's sequence map sets the flags: the date counts as added if the map exists,
	 * and each section if its sequence is a key in the map.
	 */
	public ArrayList<ProgramDateBean> getDateBeans() {

		ArchiveProgramDao dao = new ArchiveProgramDao();
		ArrayList<ProgramDateBean> beans = dao.getSectionDate(program.getPid());
		Boolean programExist=DownloadListManager.getInstance().porgramExistInDownload(program.getPid());
		Log.d("programExist","Boolean"+programExist);
		//populate the addedToDownload property to indicate which item is added to list
		for (int i = 0; i < beans.size(); i++) {
			ProgramDateBean bean = beans.get(i);
			
			ArrayList<SectionBean> sbs = dao.getSections(program.getPid(), bean.getDate());
			// The loop body runs exactly once, because both branches break.
			do {
				if(programExist){
				SparseArray<String> sectionSeqs = DownloadListManager.getInstance().getExistSquence(program.getPid(), bean.getDate());
				Log.d("program.getPid()","data:"+program.getPid());
				Log.d("bean.getDate()","data:"+bean.getDate());
				Log.d("sectionSeqs","data:"+sectionSeqs);
				bean.setAddedToDownload(sectionSeqs != null);
				if (sectionSeqs != null) {
					for (SectionBean sb : sbs) {
						sb.setAddedToDownload(sectionSeqs.get(sb.getSequence())  != null);
					}
				}				
				break;
				}
				else{
					break;
				}
				
			} while (true);
			
			bean.setSections(sbs);
		}
		
		return beans;
	}

	/**
	 * Download items are reloaded first so that getDateBeans reads current flags, then the list is
	 * redrawn and the footer re-enabled.
	 */
	public void updateDownloadList() {
		DownloadListManager manager = DownloadListManager.getInstance();
		manager.loadDownloadItem((MainActivity) getActivity());
		mAdapter.setProgramDates(getDateBeans());
		mAdapter.notifyDataSetChanged();
		footer.setEnabled(true);
	}
	
	public void invalidateOptionsMenu() {
		MainActivity main = (MainActivity)getActivity();
		main.supportInvalidateOptionsMenu();
	}
	
	/**
	 * Takes the ProgramBean and the Date as params[0] and params[1], in that order. It requests
	 * the section list for that pid with the date in URL format and "dir" set to "o". A non-empty
	 * response is parsed and stored, and the store's result becomes the task result.
	 */
	private class LoadOldSectionTask extends AsyncTask<Object, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... params) {
			Bundle bundle = new Bundle();
			bundle.putString("date", DateUtil.getURLAuthorizeDateFormat().format((Date)params[1]));
			bundle.putString("dir", "o");
			bundle.putString("pid", String.valueOf(((ProgramBean)params[0]).getPid()));
			
			Boolean success = false;
			try
			{
				String response = API881903Manager.getInstance().request
						("servlet/GetSectionList/json", "GET", bundle);
				
				Log.d(TAG, "LoadOldSectionTask response - " + response);
				
				if (response != null && response.length() > 0)
				{
					ArchiveProgramDao dao = new ArchiveProgramDao();
					success = dao.updateSection(API881903Util.parseJson(response));
				}
			}
			catch (Exception ex)
			{
				AppUtils.handleException(TAG, "LoadOldSectionTask Exception", ex);
			}
			
			return success;
		}
		
		protected void onPostExecute(Boolean result)
		{
			// On success the list is rebuilt from the store and the banner reloaded; on failure or
			// an empty response the footer is removed, so no further loads can be started.
			if (result) {
				updateDownloadList();
				reloadBanner();
			}
			else {
				mList.removeFooterView(footer);
			}
		}
	}
}
