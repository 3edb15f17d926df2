/*
 * Sends screen views to Google Analytics under ProgramArchive_ plus an app version tag plus the
 * page name, and logs the same name as a Flurry entry; gaTrackEvent sends events the same way.
 * Every hit is dispatched at once instead of waiting for a batch.
 */
package com.pelsarix.archive.manager;

import android.content.Context;

import com.pelsarix.cricommonlibrary.log.Log;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

public class ArchiveTrackingManager {
	public static String TAG = "ArchiveTrackingManager";
	public static void TrackPageView(Context context, String pageName){
		if(pageName == null){
			return;
		}
		// Exceptions are printed and swallowed, so tracking does not break the caller.
		try{
			pageName = "ProgramArchive_"+appVersionForTracking(context)+"_"+pageName;
			
			gaTrackPageView(pageName);
			flurryTrackPageView(pageName);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected static void gaTrackPageView(String pageName){
		EasyTracker.getTracker().trackView(pageName);
		GAServiceManager.getInstance().dispatch();
		Log.d(TAG, "GA PageView Tracking: "+pageName);
	}
	
	protected static void flurryTrackPageView(String pageName){
		Log.d(TAG, "Flurry Tracking: "+pageName);
	}
	
	public static void gaTrackEvent(String category, String action, String label, long value){
		EasyTracker.getTracker().trackEvent(category, action, label, value);
		GAServiceManager.getInstance().dispatch();
		Log.d(TAG, "GA Event Tracking: "+category+" "+action+" "+label+" "+value);
	}
	
	/**
	 * Drops the dots from versionName and zero-pads the number to four digits, so 1.2.3 gives
	 * 0123. A name that is not all digits after that falls back to 1.
	 */
	protected static String appVersionForTracking(Context context) throws Exception{
		int version = 1;
		String ver;
		try{
			version = Integer.parseInt(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
					.replace(".", ""));
			ver = String.format("%04d", version); 
		}catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
			ver = String.valueOf(version);
		}
		return ver;
	}
}
