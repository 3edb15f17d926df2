/*
 * Tracks when content was last updated, stored as milliseconds in the ArchiveService preferences,
 * and starts ContentUpdateService unless an instance of it is already running. The running check
 * scans ActivityManager's running services for the service's class name.
 */
package com.pelsarix.archive.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelsarix.archive.service.ContentUpdateService;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class ContentUpdateManager {
	private static final String TAG = "ContentUpdateManager"; 
	public static final String KEY_LAST_UPDATE_DATE = "KEY_LAST_UPDATE_DATE";
	private static ContentUpdateManager instance;
	private Date lastupdate;
	/**
	 * With nothing stored, the date is the epoch, time 0.
	 */
	public ContentUpdateManager() {
		SharedPreferences oPref = AppUtils.getSharedPreferences("ArchiveService");
		lastupdate = new Date(oPref.getLong(KEY_LAST_UPDATE_DATE, 0l));
	}

	/**
	 * commit() writes synchronously, so the stored time is on disk before this returns. A failed
	 * update stores -1, which Settings shows as failed.
	 */
	public void updateLastUpdate(boolean success) {
		lastupdate = success ? Calendar.getInstance().getTime() : new Date(-1);
		SharedPreferences oPref = AppUtils
				.getSharedPreferences("ArchiveService");
		SharedPreferences.Editor oShred_Edit = oPref.edit();
		oShred_Edit.putLong(ContentUpdateManager.KEY_LAST_UPDATE_DATE,
				lastupdate.getTime());
		oShred_Edit.commit();
	}
	
	public Date getLastupdate(){
		return lastupdate;
	}
	
	/**
	 * Returns true only when it started the service; false means one is already running.
	 */
	public Boolean triggerUpdate(Context context, boolean forceClear) {
		Boolean isUpdating = false;
		if (!this.isUpdating()) {
			Log.d(TAG, "start ContentUpdateService intent");
			Intent intent = new Intent(context, ContentUpdateService.class);
			context.startService(intent);
			isUpdating = true;
		}
		
		return isUpdating;
	}
	
	public boolean isUpdating(){
		return isServiceRunning(AppUtils.getApplicationContext(), ContentUpdateService.class);
	}
	
	public static ContentUpdateManager getInstance() {
		synchronized(ContentUpdateManager.class) {
			if (instance == null) {
				instance = new ContentUpdateManager();
			}
		}
		return instance;
	}
	
	/**
	 * Joins the entries with commas, with none after the last: {a, b, c} gives a,b,c.
	 */
	public static String getQueryFilterText(String[] imageArray){
		StringBuilder sBuilder = new StringBuilder();
		for(int i=0;i<imageArray.length;i++){
			sBuilder.append(imageArray[i]);
			if(i<imageArray.length-1){
				sBuilder.append(",");
			}
		}
		return sBuilder.toString();
	}
	
	/**
	 * Compares full class names, so only this exact service class matches.
	 */
	private boolean isServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
