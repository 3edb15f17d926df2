/*
 * Keeps the app's download state in one lazily created instance. That state is the saved playlist
 * rows loaded from PlaylistDao, an index of those rows by programme, date and section number, and
 * an in-memory map of queued or running downloads keyed by section id. downloadClips registers an
 * item and hands it to DownloadClipService. downloadAll registers items and fetches a fresh clip
 * URL through LoadClipsTask, which writes it back to the database. deleteFile reloads the list and
 * index from the database and deleteAll empties them; the index stays null until loadDownloadItem
 * first runs.
 */
package com.pelsarix.archive.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.Toast;

import com.pelsarix.api881903.API881903Exception;
import com.pelsarix.api881903.API881903Util;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.date.DateUtils;
import com.pelsarix.archive.dao.PlaylistDao;
import com.pelsarix.archive.helper.ClipURLHelper;
import com.pelsarix.archive.receiver.DownloadClipReceiver;
import com.pelsarix.archive.service.DownloadClipService;
import com.pelsarix.archive.util.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListManager {

	private static DownloadListManager instance = null;
	
	/**
	 * Callers get this list object itself. loadDownloadItem replaces it with a new list, so a held
	 * reference goes stale, whereas deleteAll empties it in place.
	 */
	public ArrayList<PlaylistBean> downloadItems = new ArrayList<PlaylistBean>();
	
	// This map is used to track what is being downloaded and what is to be downloaded, keyed by sid
	private HashMap<Integer, DownloadItem> downloadingItems = new HashMap<Integer, DownloadItem>(); 
	
	// Download item index: pid --> {key : section date, value : (sequence, "true")}
	private SparseArray<HashMap<Date, SparseArray<String>>> downloadItemIndex;
	
	public static DownloadListManager getInstance() {
		synchronized (DownloadListManager.class) {
			if (instance == null)
				instance = new DownloadListManager();
		}
		return instance;
	}
	
	private DownloadListManager(){}

	public HashMap<Integer, DownloadItem> getDownloadingItems(){
		return downloadingItems;
	}
	
	/**
	 * The sid must be present in downloadingItems, as getStatus is called directly on the lookup
	 * result.
	 */
	public int getDownloadStatus(int sid){
		return downloadingItems.get(sid).getStatus();
	}
	
	public boolean isDownloading(){
		return downloadingItems.size() > 0;
	}
	
	/**
	 * Status 2 counts as actively downloading. Items made here start at 1, so a just-queued item
	 * answers false here while isInDownloadingItem answers true.
	 */
	public boolean isDownloadingItem(int sid){
		return downloadingItems.size() > 0 ? 
				downloadingItems.get(sid) != null && downloadingItems.get(sid).getStatus() == 2 : 
					false;
	}
	
	public boolean isInDownloadingItem(int sid){
		return downloadingItems.size() > 0 ? 
				downloadingItems.get(sid) != null : 
					false;
	}
	
	/**
	 * Does nothing while the map is empty, so it cannot add the first entry; on a non-empty map it
	 * also adds a sid not yet present.
	 */
	public void updateDownloadingItems(int sid, DownloadItem item){
		if(downloadingItems.size() > 0 )
			downloadingItems.put(sid, item);
	}
	
	public void addToDownloadingItems(DownloadItem item){
		downloadingItems.put(item.getSid(), item);
	}
	
	public void deleteFinishedItem(int sid){
		if(downloadingItems.size() > 0 )
			downloadingItems.remove(sid);
	}
	
	public void deleteAllFinishedItem(){
		downloadingItems.clear();;
	}
	
	public ArrayList<PlaylistBean> getDownloadItems(){
		return downloadItems;
	}
	
	public void loadDownloadItem(Context context){
		PlaylistDao dao = new PlaylistDao();
		downloadItems = dao.getPlaylistItems();
		downloadItemIndex = new SparseArray<HashMap<Date, SparseArray<String>>>();
		
		// Each row adds its sequence under pid and then section date, creating the inner maps on
		// first use. Example: rows (pid 7, date D, sequence 1) and (7, D, 3) give {7: {D: {1:
		// "true", 3: "true"}}}.
		for (PlaylistBean bean : downloadItems){
			HashMap<Date, SparseArray<String>> dateMap = downloadItemIndex.get(bean.getPid());
			SparseArray<String> sectionMap = null;
			
			if (dateMap == null)
				dateMap = new HashMap<Date, SparseArray<String>>();
			
			if (dateMap.containsKey(bean.getSectionDate())){
				sectionMap = dateMap.get(bean.getSectionDate());
			}else{
				sectionMap = new SparseArray<String>();
			}
			
			sectionMap.append(bean.getSequence(), "true");
			dateMap.put(bean.getSectionDate(), sectionMap);
			downloadItemIndex.put(bean.getPid(), dateMap);
		}
	}
	
	public void deleteAll(Context context) {
		PlaylistDao dao = new PlaylistDao();
		dao.deleteAll();
		
		downloadItems.clear(); // Reset
		downloadItemIndex = new SparseArray<HashMap<Date, SparseArray<String>>>();
	}
	
	public void deleteFile(Context context, PlaylistBean bean) {
		if (bean != null) {
			PlaylistDao dao = new PlaylistDao();
			dao.delete(bean.getClipId());
			// The file is removed only when a path was recorded; the row is deleted by clip id
			// either way.
			if (bean.getFilePath() != null)
				FileUtil.deleteFile(context, bean.getFilePath());
			
			// reload Download Item
			loadDownloadItem(context);
		}
	}
    
	public void updateItemPath(Context context, String purpose, DownloadItem item){
		new LoadClipsTask(context, purpose, item).execute();
	}
	
	public void updateItemTotalSizeAndLocalPath(Context context, int totalSize, String path, int pid, int sequence){
		PlaylistDao dao = new PlaylistDao();
		dao.updateItemTotalSizeAndLocalPath(totalSize, path, pid, sequence);
	}
	
	public void updateItemFinishedSize(Context context, int finishedSize, int pid, int sequence){
		PlaylistDao dao = new PlaylistDao();
		dao.updateItemFinishedSize(finishedSize, pid, sequence);
	}
    
	// LoadClipsTask requests the authorized temp url and updates the item's url accordingly
	private class LoadClipsTask extends AsyncTask<Object, Void, String> {

		private Context context;
		private DownloadItem item;
		private String purpose;
		
		public LoadClipsTask(Context context, String purpose, DownloadItem item) {
			super();
			this.context = context;
			this.purpose = purpose;
			this.item = item;			
		}

		@Override
		protected String doInBackground(Object... params) {
			return ClipURLHelper.doOneDayURLAuthorize(purpose, item);
		}

		/**
		 * Runs on the main thread, so it can show toasts. A null authorize result, a JSON error or
		 * an API881903Exception all end in the same download_error toast, with nothing written.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(result == null) {
				Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonResult = API881903Util.parseJson(result);
				String key = "url";
				
				// HD items take their address from the hd_url array and others from url. Only the
				// first element is stored, and an empty array throws JSONException into the toast
				// branch.
				if(item.getBean().getIsHD())
					key = "hd_url";
				JSONArray jArray = jsonResult.getJSONArray(key);

				PlaylistDao dao = new PlaylistDao();
				String url = (String) jArray.get(0);
				dao.updateItemUrl(item, url);
			} catch (JSONException e) {
				e.printStackTrace();
				
				Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
			} catch (API881903Exception e) {
				e.printStackTrace();
				Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
    
	/**
	 * The sid is skipped only when it is already downloading with status 2. Otherwise a new
	 * status-1 item replaces any map entry for that sid, and the service starts with the receiver
	 * and item as extras.
	 */
	public void downloadClips(Context context, int sid, PlaylistBean program, DownloadClipReceiver recevier){
	 	/* Start Lengthy Operation */
        if(!isDownloadingItem(sid)){
        	DownloadItem item = createDownloadItem(sid, program, 1);
        	addToDownloadingItems(item);
        	Intent intent = new Intent(context, DownloadClipService.class);
        	intent.putExtra("receiver", recevier);
        	intent.putExtra("item", item);
        	context.startService(intent);
        }
	}
	
	public void downloadAll(Context context){
		ArrayList<PlaylistBean> list = DownloadListManager.getInstance().getDownloadItems();
		for(int i = 0; i < list.size(); i ++){
			PlaylistBean bean = list.get(i);
			// && binds tighter than ||, so a row is skipped when its finished size divided by its
			// total size is 1 (for example 500 of 500) or its sid is already in downloadingItems.
			// With a total of 0, only the queued test can skip the row.
			if(bean.getTotalSize() > 0 && bean.getFinishedSize() / bean.getTotalSize() == 1 || isInDownloadingItem(bean.getSid())){
				// already finished or already queued
			}else{
				DownloadItem item = createDownloadItem(bean.getSid(), bean, 1);
	        	DownloadListManager.getInstance().addToDownloadingItems(item);
	        	// Unlike downloadClips, this does not start the service; it only refreshes the
	        	// row's URL through LoadClipsTask.
	        	DownloadListManager.getInstance().updateItemPath(context, "download", item);
			}
		}
	}

	public DownloadItem createDownloadItem(int sid, PlaylistBean program, int status){
		DownloadItem item = new DownloadItem();
		item.setBean(program);
		item.setSid(sid);
		item.setStatus(status);
		return item;
	}

	/**
	 * Returns false before loadDownloadItem has built the index; a pid counts once any of its rows
	 * has been indexed.
	 */
	public Boolean porgramExistInDownload(int pid) {
		if (downloadItemIndex == null)
			return false;
		
		HashMap<Date, SparseArray<String>> dateMap = downloadItemIndex.get(pid);
		return (dateMap != null) ? true : false;
	}
	
	/**
	 * Requires porgramExistInDownload(pid) to be true, or get(pid) is null. Returns null when the
	 * pid has no rows on that date, which must equal the stored section date as a Date, to the
	 * millisecond.
	 */
	public SparseArray<String> getExistSquence(int pid, Date date){
		return downloadItemIndex.get(pid).get(date);
	}
	/**
	 * Downloads are for paid members: anyone else gets the login or upgrade prompt, and true.
	 */
	public boolean isDownloadBlocked(Context context) {
		if (UserServiceManager.getInstance().isPaidMember()) {
			return false;
		}
		UserServiceManager.getInstance().showUserAlert(context);
		return true;
	}

	public boolean hasDownloads(int pid) {
		return porgramExistInDownload(pid);
	}

	/**
	 * The downloaded section numbers of a programme day ("yyyy-MM-dd"), or null when it has none.
	 */
	public SparseArray<String> getDownloadedSections(int pid, String date) {
		// When parsing yields no Date, the result is null and getExistSquence is not reached.
		Date day = DateUtils.parse(date, DateUtils.DATE);
		return porgramExistInDownload(pid) && day != null ? getExistSquence(pid, day) : null;
	}

	/**
	 * Adds REST sections of one programme day to the download list, as the programme pages add
	 * theirs (UserServiceManager.addToDownloadlist, which may start them through the activity).
	 */
	public void addDownloads(MainActivity activity, String programName, String programHost,
			List<com.pelsarix.archive.retrofit.response.restful.bean.SectionBean> sections, int order,
			String userId, String from, String sourceKey) {
		// The programme id and date come from the first section, so the list must be non-empty,
		// and every section is filed under that one programme and day.
		ProgramBean program = new ProgramBean();
		program.setPid(sections.get(0).getProgramId());
		program.setName(programName);
		program.setHosts(programHost);
		ArrayList<SectionBean> items = new ArrayList<SectionBean>();
		for (com.pelsarix.archive.retrofit.response.restful.bean.SectionBean section : sections) {
			SectionBean item = new SectionBean();
			// Each REST section is copied into the older SectionBean shape: caption becomes title,
			// display time becomes time, and section number becomes sequence.
			item.setSid(section.getSectionId());
			item.setTitle(section.getCaption());
			item.setTime(section.getDisplayTime());
			item.setSequence(section.getSectionNumber());
			items.add(item);
		}
		UserServiceManager.getInstance().addToDownloadlist(activity, activity, program, sections.get(0).getDate(),
				items, order, UserServiceManager.getInstance().getIsHD());
	}
}
