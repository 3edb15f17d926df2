/*
 * Builds the archive home screen: a two-tab pager (free content, new clips) with a title
 * indicator, plus an event banner placed above it in the inherited rootView. onCreate initialises
 * the shared banner manager before onCreateView asks it for a banner view, and updateContent needs
 * mPager and mIndicator already looked up. Tab changes log a page view and reload the banner, and
 * getPageName maps the current tab to the same page names. Banner clicks are routed by their
 * mobile action string; the video action first shows a confirmation dialog.
 */
package com.pelsarix.archive.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.adapter.HomePagerAdapter;
import com.pelsarix.archive.manager.ArchiveTrackingManager;
import com.pelsarix.archive.manager.EventManager;
import com.pelsarix.cricommonlibrary.eventbanner.EventBanner;
import com.pelsarix.cricommonlibrary.eventbanner.EventBannerListener;
import com.pelsarix.cricommonlibrary.eventbanner.EventBannerManager;
import com.pelsarix.cricommonlibrary.eventbanner.MobileActionUtils;
import com.pelsarix.cricommonlibrary.eventbanner.MultipleEventBannerView;
import com.pelsarix.cricommonlibrary.log.Log;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class HomeFragment extends ArchiveBannerFragment {

    private final static String TAG="HomeFragment";

	private ViewPager mPager;
	private PageIndicator mIndicator;
	private HomePagerAdapter mAdapter;
	
	/**
	 * Banner view created in onCreateView from the singleton manager below, then inserted into the
	 * root layout.
	 */
	MultipleEventBannerView  eventBannerView;
	EventBannerManager eventBannerManager = EventBannerManager.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// The banner is inserted into this layout at index 0, so it sits above the pager and
		// indicator.
		rootView = (LinearLayout) view.findViewById(R.id.rootView);
	    mPager = (ViewPager)view.findViewById(R.id.pager);
		mIndicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
		
		// Height 0 with MATCH_PARENT width, so the banner takes no space until its content sets a
		// size; it is tied to the "top_banner" section.
		eventBannerView = eventBannerManager.createEventBannerViewWithSectionName(getActivity(), "top_banner", mEventBannerListener, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		rootView.addView(eventBannerView, 0);

		// Must run after mPager and mIndicator are assigned, or updateContent dereferences null.
		updateContent();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Runs before onCreateView, so the manager is initialised before the banner view is
		// requested from it.
		eventBannerManager.init(getActivity());
	}
	
	/**
	 * Creates a new adapter each call. Title order fixes the positions: 0 is free content and 1 is
	 * new clips, matching the tracking names and getPageName.
	 */
	public void updateContent() {
		String []titles = new String[] {getString(R.string.tab_free), getString(R.string.tab_new)};
		mAdapter = new HomePagerAdapter(getChildFragmentManager(), titles);
		mPager.setAdapter(mAdapter);
    	mAdapter.notifyDataSetChanged();
		
		mIndicator.setViewPager(mPager);
		mIndicator.notifyDataSetChanged();
		mIndicator.setCurrentItem(0);
		
		// The listener is registered on the indicator, which was bound to the pager just above and
		// relays its page events.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
               if(position == 0) {
                   ArchiveTrackingManager.TrackPageView(getActivity(), "MainPage_ProgramArchive_freecontent");
               } else if(position == 1) {
                   ArchiveTrackingManager.TrackPageView(getActivity(), "MainPage_ProgramArchive_latestsoundclips");
               }
               // Runs on every selected page, including positions that log no page view.
               reloadBanner();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
		
		refreshEventBanner();
	}
	
	
	public void refreshEventBanner(){
		Log.d(TAG, "refreshEventBanner");
		eventBannerManager.refreshEventBanner();
	}
	
	
	/**
	 * Assumes the adapter's page 1 is a NewListFragment and asks it to reload its clip list; does
	 * nothing before updateContent has created the adapter.
	 */
	public void notifyLayoutUpdate() {
		if (mAdapter != null) {
			NewListFragment nlf= (NewListFragment) mAdapter.getItem(1);
			if (nlf != null)
				nlf.notifyLayoutUpdate();
		}
	}

	EventBannerListener mEventBannerListener  = new EventBannerListener() {
		
		public void onClick(EventBanner eventBanner) {
			Log.d(TAG, "mEventBannerListener.onClick; mobildAction=" + eventBanner.getMobileAction());

			// "browser" and "appstore" pass the URL to MobileActionUtils, "video" goes through
			// showDialog, "webview" goes to MainActivity, "noaction" is ignored, and any other
			// value is only logged.
			String mobileAction = eventBanner.getMobileAction();
			String sUrl = eventBanner.getUrl();
			
			if (mobileAction.equals("browser")) {
				MobileActionUtils.openBrowser(getActivity(), sUrl);
			} else if (mobileAction.equals("appstore")){
				MobileActionUtils.openAppStore(getActivity(), sUrl);
			} else if (mobileAction.equals("video")){
				showDialog(sUrl);
			} else if (mobileAction.equals("webview")){
				((MainActivity) getActivity()).showEventBannerAction(EventManager.ACTION_WEBVIEW, sUrl);
			} else if (mobileAction.equals("noaction")){
				// nothing to do
			} else { // unknown mobile action
				Log.w(TAG, "unexpected mobile action; mobileAction=" + mobileAction);
			}
		}
	};

	public void showDialog(String sUrl) {
		DialogFragment newFragment = new VideoDialogFragment();
		FragmentManager fm=getFragmentManager();
		
		Bundle bundle = new Bundle();
		// The URL travels in the arguments bundle under "url", the key VideoDialogFragment reads
		// back.
		bundle.putString("url", sUrl);
		newFragment.setArguments(bundle);
		newFragment.setCancelable(true); 
		newFragment.show(fm, "dialog");
	}
	
	/**
	 * Static nested class, so it holds no reference to the enclosing HomeFragment; it reaches
	 * MainActivity through its own getActivity().
	 */
	public static class VideoDialogFragment extends DialogFragment {
		String sUrl;
		
		@Override
		public void setArguments(Bundle args) {
			super.setArguments(args);
			
			// Caches the URL as soon as arguments are set, so the button handler can use sUrl
			// directly.
			sUrl = args.getString("url");
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	      // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(R.string.dialog_video_data_warn_content)
	                .setPositiveButton(R.string.feedback_confirm, new DialogInterface.OnClickListener() {
		                  // Only on confirmation is the URL handed to MainActivity as a video
		                  // action; cancelling just dismisses.
		                  public void onClick(DialogInterface dialog, int id) {
		                	 ((MainActivity) getActivity()).showEventBannerAction(EventManager.ACTION_VIDEO, sUrl);
		                   }
		               })
	                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   VideoDialogFragment.this.dismiss();
	                   }
	               });
	        
	        return builder.create();
	    }
	}	

	/**
	 * Returns the same names used for page-view tracking. Returns null before the pager exists or
	 * for any other index.
	 */
	@Override
	public String getPageName(){
		if(mPager!=null &&mPager.getCurrentItem()==0){
			return "MainPage_ProgramArchive_freecontent";
		}
		if(mPager!=null &&mPager.getCurrentItem()==1){
			return "MainPage_ProgramArchive_latestsoundclips";
		}
		return null;
	}
};
