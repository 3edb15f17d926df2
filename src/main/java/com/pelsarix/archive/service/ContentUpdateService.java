/*
 * Refreshes the app's local content in the background by fetching the server's last-updated
 * stamps, comparing them with the locally stored stamps, and refetching only the outdated parts.
 * The parts run in a fixed order: system config and its audio file, free clips, categories,
 * programs per category, then sections. onHandleIntent fills the shared fields (API manager, DAOs,
 * remote JSON and local Bundle of stamps) that every do* step reads, so those steps depend on it
 * running first. Each step fetches from the API, hands the parsed JSON to a DAO, and saves the
 * remote stamp only after the data is stored. Each step also catches its own exceptions, so one
 * failed part does not stop the others.
 */
package com.pelsarix.archive.service;

import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_AUDIO_FILE;
import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_AUDIO_URL;
import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_EXCLUDE_ID;
import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_INTERVAL_3_MIN;
import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_INTERVAL_FREE;
import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_MAX_FAVORITE;
import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_MAX_NEW_CLIP;
import static com.pelsarix.archive.bean.SystemConfigBean.SYSTEM_CONFIG_MAX_PLAYLIST;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.pelsarix.api881903.API881903Exception;
import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.api881903.API881903Util;
import com.pelsarix.archive.config.AppConfig;
import com.pelsarix.archive.dao.ArchiveProgramDao;
import com.pelsarix.archive.dao.CategoryDAO;
import com.pelsarix.archive.dao.FreeClipsDao;
import com.pelsarix.archive.dao.LastUpdateDao;
import com.pelsarix.archive.helper.FileDownloadHelper;
import com.pelsarix.archive.manager.ContentUpdateManager;
import com.pelsarix.archive.manager.UserServiceManager;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentUpdateService extends IntentService {
    public static final String CONFIG_KEY = "app_config";
    public static final String FREE_KEY = "free";
    public static final String CATEGORY_KEY = "category";
    public static final String PROGRAM_KEY = "program";
    public static final String SECTION_KEY = "section";
	private static final String TAG = "ContentUpdateService"; 
	/**
	 * Stamps loaded from LastUpdateDao at the start of each run; a missing key means that content
	 * was never stored locally and selects the first-time request in each do* step.
	 */
	private Bundle localLastUpdates = null;
	/**
	 * Parsed last_updated_date.json; its stamps are the values saved once a step's data is stored,
	 * and its program entry is an object of per-category stamps.
	 */
	private JSONObject remoteLastUpdates;
	
	private API881903Manager mAPIManager;
	

	private ArchiveProgramDao mArchiveProgramDao;
    private LastUpdateDao luDao;
	
	public ContentUpdateService(){
		super("ContentUpdateService");
	}
	
	/**
	 * The name argument is not used; both constructors give the worker the same name.
	 */
	public ContentUpdateService(final String name)
	{
		super("ContentUpdateService");
	}
	
	/**
	 * Copies the config fields into the systemconfigpref preferences and clears the stored audio
	 * file path, so the audio check in doConfigUpdate downloads the file again. A missing field
	 * makes getString/getInt throw, so nothing is committed and no stamp is saved.
	 */
	private void updateConfigData(final String response) {
		if (StringUtils.isNullOrEmpty(response)) return;
		
		try
		{
			final JSONObject config = API881903Util.parseJson(response);
            final SharedPreferences sp = getSharedPreferences("systemconfigpref", Context.MODE_PRIVATE);
            final Editor editor = sp.edit();
            editor.putString(SYSTEM_CONFIG_AUDIO_URL, config.getString(SYSTEM_CONFIG_AUDIO_URL));
            editor.putString(SYSTEM_CONFIG_AUDIO_FILE, null);
            editor.putInt(SYSTEM_CONFIG_INTERVAL_3_MIN, config.getInt(SYSTEM_CONFIG_INTERVAL_3_MIN));
            editor.putInt(SYSTEM_CONFIG_INTERVAL_FREE, config.getInt(SYSTEM_CONFIG_INTERVAL_FREE));
            editor.putInt(SYSTEM_CONFIG_MAX_FAVORITE, config.getInt(SYSTEM_CONFIG_MAX_FAVORITE));
            editor.putInt(SYSTEM_CONFIG_MAX_NEW_CLIP, config.getInt(SYSTEM_CONFIG_MAX_NEW_CLIP));
            editor.putInt(SYSTEM_CONFIG_MAX_PLAYLIST, config.getInt(SYSTEM_CONFIG_MAX_PLAYLIST));

            // Exclude IDs are stored as one comma-joined string, e.g. ["12","40"] becomes "12,40";
            // an empty array gives "".
            final JSONArray filters = config.getJSONArray(SYSTEM_CONFIG_EXCLUDE_ID);
            String filterStr = "";
            for (int i = 0; i < filters.length(); ++i)
            {
                if (i == 0)
                    filterStr += filters.getString(i);
                else
                    filterStr = filterStr + "," +filters.getString(i);
            }
            editor.putString(SYSTEM_CONFIG_EXCLUDE_ID, filterStr);
            editor.commit();
			// Saved only after the preferences commit, so a failed parse leaves the config key
			// absent and the config is requested again on the next run.
			luDao.updateLastUpdate(CONFIG_KEY, remoteLastUpdates.getString(CONFIG_KEY));
		}
		catch (Exception ex)
		{
			AppUtils.handleException(TAG, "updateConfigData exception", ex);
		}
	}
	/**
	 * Passes the whole parsed response to the DAO, then saves the section stamp; a null or empty
	 * response changes nothing, including the stamp.
	 */
	private void updateSectionData(final String response) throws JSONException, API881903Exception {
		if (response != null && response.length() > 0)
		{ 
			try
			{
				
				mArchiveProgramDao.updateSection(API881903Util.parseJson(response));
				luDao.updateLastUpdate(SECTION_KEY, remoteLastUpdates.getString(SECTION_KEY));
				Log.d(TAG, "section count=" + mArchiveProgramDao.getTotalNumOfSection());
			}
			catch (Exception ex)
			{
				AppUtils.handleException(TAG, "updateSectionData exception", ex);
			}
		}
	}

	/**
	 * Upserts the categories array, then deletes the IDs listed under delete_cat_id, then saves
	 * the category stamp. A missing categories array throws and is caught, so no stamp is saved.
	 */
	private void updateCategoryData(final String response)
			throws JSONException, API881903Exception {
		if (response == null || response.length() <= 0)
		{
			Log.w(TAG, "updateCategoryData response = null");
			return;
		}
		
		try
		{
			final JSONObject result = API881903Util.parseJson(response);
			final JSONArray categories = result.getJSONArray("categories");
			
			CategoryDAO.updateCategory(categories);
			if (result.has("delete_cat_id"))
			{
				final JSONArray removeCategories = result.getJSONArray("delete_cat_id");
				// Null for an empty delete list, in which case no delete is run.
				final String queryStr = queryIdStringFrom(removeCategories);
				if (queryStr != null)
				{
					CategoryDAO.deleteCategoryIn(queryStr);
				}
			}
			Log.d(TAG, "count=" + CategoryDAO.getTotalNumOfCategories());
			luDao.updateLastUpdate(CATEGORY_KEY, remoteLastUpdates.getString(CATEGORY_KEY));
			
		}
		catch (Exception ex)
		{
			AppUtils.handleException(TAG, "updateCategoryData Exception", ex);
		}
	}
	
	
	
	/**
	 * The config is fetched only while no config stamp exists locally; its remote date is never
	 * compared. The audio check below runs on every call.
	 */
	private void doConfigUpdate()
	{
		String url = null;
		try
		{
			if (!localLastUpdates.containsKey(CONFIG_KEY))
			{
				Log.d(TAG, "update system_config.json");
				url = "system_config.json";
				
				final String response = mAPIManager.request(url);
				updateConfigData(response);
			}
			else
			{
				Log.d(TAG, "no need doConfigUpdate");
			}

			// update audio
			final SharedPreferences sp = getSharedPreferences("systemconfigpref", Context.MODE_PRIVATE);
			
            final String audioURL = sp.getString(SYSTEM_CONFIG_AUDIO_URL, null);
            final String audioFile = sp.getString(SYSTEM_CONFIG_AUDIO_FILE, null);
            // Downloads only when a URL is known and no local path is stored, e.g. right after
            // updateConfigData has cleared it.
            if (audioURL != null && (audioFile == null || audioFile.length() <= 0))
            {
                final String localfile = FileDownloadHelper.downloadFile(audioURL, "setting", FileDownloadHelper.getFileName(audioURL), this);
                if (localfile != null && localfile.length() > 0)
                {
                	final Editor editor = sp.edit();
                    editor.putString(SYSTEM_CONFIG_AUDIO_FILE, localfile);
                    editor.commit();
                    // Runs only after a successful download has stored the new path.
                    UserServiceManager.getInstance().loadConfig(this);
                }
            }
		}
		catch (Exception ex)
		{
			AppUtils.handleException(TAG, "doConfigUpdate Exception", ex);
		}
	}
	
	private void doFreeClipsUpdate()
	{
		try
		{
			// Throws if the remote JSON has no free entry; the catch then skips this step.
			final String freeRemoteLastUpdate = remoteLastUpdates.getString(FREE_KEY);
			Log.d(TAG, "free.localLastUpdates=" + localLastUpdates.getString(FREE_KEY) + ", freeRemoteLastUpdate=" + freeRemoteLastUpdate);
			// Skips only when a local stamp exists, it is not a day before the remote one, and
			// AppConfig.IS_ALWAYS_UPDATE_CONTENT is off; otherwise the list is fetched.
			if (localLastUpdates.containsKey(FREE_KEY) && !DateUtil.isDayBefore(localLastUpdates.getString(FREE_KEY), freeRemoteLastUpdate) && !AppConfig.IS_ALWAYS_UPDATE_CONTENT)
			{
				Log.d(TAG, "Free clips No need update");
			}
			else
			{
				Log.d(TAG, "doFreeClipsUpdate; update");
				final String url = "free_list.json";
				final String response = mAPIManager.request(url);
				
				if (StringUtils.isNullOrEmpty(response))
				{
					Log.w(TAG, "doFreeClipsUpdate; response is null or 0");
				}
				else
				{
					FreeClipsDao.updateFreeClips(API881903Util.parseJson(response));
					// The stamp advances only when a non-empty response has been stored.
					luDao.updateLastUpdate(FREE_KEY, freeRemoteLastUpdate);
				}
			}
		}
		catch(Exception ex)
		{
			AppUtils.handleException(TAG, "doFreeClipsUpdate Exception", ex);
		}
	}
	private void doCategoryUpdate()
	{
		try
		{
			final String cateRemoteLastUpdate = remoteLastUpdates.getString(CATEGORY_KEY);
			Bundle bundle = null;
			String url = "servlet/GetCategoryList/json";
	        if (!localLastUpdates.containsKey(CATEGORY_KEY))
	        {
	        	bundle = new Bundle();
				// Without a local stamp, a fixed early date is sent in place of one.
				bundle.putString("date", "19000101000000");
	        }
	        else if (DateUtil.isDayBefore(localLastUpdates.getString(CATEGORY_KEY), cateRemoteLastUpdate))
	        {
	        	bundle = new Bundle();
				bundle.putString("date", localLastUpdates.getString(CATEGORY_KEY));
	        }
	        
	        // bundle stays null when the local stamp is not a day before the remote one, so no
	        // request is made.
	        if (bundle != null)
	        {
	        	final String response = mAPIManager.request(url, "GET", bundle);
				updateCategoryData(response);
	        }
	        else
	        {
	        	Log.d(TAG, "Category No need update");
	        }
		}
		catch (Exception ex)
		{
			AppUtils.handleException(TAG, "doCategoryUpdate Exception", ex);
		}
	}
	private void doProgramUpdate() {
        Bundle bundle = null;
        String url = "servlet/GetProgramList/json";
        try {

            // With no local program stamps, one request with cat 10000 is made. Otherwise only the
            // categories picked by getUpdatedCatProgramIDs are refetched.
            if (!localLastUpdates.containsKey(PROGRAM_KEY)) {
                bundle = new Bundle();
                bundle.putString("cat", "10000");
            } else {
                // Null on error and an empty list both leave bundle null, so no request is made.
                final ArrayList<String> catIDs = getUpdatedCatProgramIDs(remoteLastUpdates.getJSONObject(PROGRAM_KEY));
                if (catIDs != null && catIDs.size() > 0) {
        			final String catStr = ContentUpdateManager.getQueryFilterText(catIDs.toArray(new String[catIDs.size()]));

                    // Old programs of the changed categories are removed before refetching.
                    // Sections left without a program are removed once the refetched programs
                    // are stored (updateProgramData).
                    ArchiveProgramDao.deleteProgramIn(catStr);
					if (catStr != null)
					{
						bundle = new Bundle();
						bundle.putString("cat", catStr);
					}
                }
            }

            if (bundle != null) {
                String response = mAPIManager.request(url, "GET", bundle);
                // Stamps for the changed categories are saved inside updateProgramData, only after
                // the programs are stored.
                updateProgramData(response);
            } else {
                Log.d(TAG, "Program No need update");
            }
        } catch (Exception e) {
        	AppUtils.handleException(TAG, "doProgramUpdate Exception", e);

        }
    }

    private void doSectionUpdate()
	{
		try
		{
			final String cateDate = remoteLastUpdates.getString(SECTION_KEY);
			Bundle bundle = null;
			String url = null;

			// With no local section stamp, the static sectionlist.json is fetched without
			// parameters. With an outdated stamp, the servlet is asked with the local date and dir
			// n.
			if (!localLastUpdates.containsKey(SECTION_KEY))
			{
				// url only marks that an update is due here; since bundle stays null, the request
				// below uses sectionlist.json.
				url="archive/plist/sectionlist.json";
			}
			else if (DateUtil.isDayBefore(localLastUpdates.getString(SECTION_KEY), cateDate))
			{
				bundle = new Bundle();
				bundle.putString("date", localLastUpdates.getString(SECTION_KEY));
				bundle.putString("dir", "n");
				 url = "servlet/GetSectionList/json";
			}

			if (url != null)
			{
				String response;
				if (bundle == null)
					response = mAPIManager.request("sectionlist.json");
				else
					response = mAPIManager.request(url, "GET", bundle);
				updateSectionData(response);
			}
			else {
	        	Log.d(TAG, "Section No need update");
			}
		}
		catch (Exception ex)
		{
			AppUtils.handleException(TAG, "doSectionUpdate Exception", ex);
		}
	}

    /**
     * Stores the programs, removes sections that no longer have a program, then saves every
     * per-category stamp from the remote program object.
     */
    private void updateProgramData(final String response)
            throws JSONException, API881903Exception {
        if (response != null && response.length() > 0) {
            try {
                mArchiveProgramDao.updateProgram(API881903Util.parseJson(response));
                ArchiveProgramDao.deleteSectionByNotExistProgram();
                Log.d(TAG, "program count=" + mArchiveProgramDao.getTotalNumOfProgram());

                final JSONObject programs = remoteLastUpdates.getJSONObject(PROGRAM_KEY);
                if (programs != null) {
                    luDao.updateProgramLastUpdate(programs);
                }
            } catch (Exception ex) {
                AppUtils.handleException(TAG, "updateProgramData Exception", ex);
            }
        }
    }
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		Log.d(TAG, "ContentUpdateService onHandleIntent");
		try
		{
			// The shared fields must be set before any do* step runs, since all of those steps
			// read them.
			mAPIManager = API881903Manager.getInstance();
			mArchiveProgramDao = new ArchiveProgramDao();
			luDao = new LastUpdateDao();
			
			
			// A failed request or parse throws into the catch below, which marks the run as
			// failed. A null parse result only logs and marks nothing.
			final String response = mAPIManager.request("last_updated_date.json");
			remoteLastUpdates = API881903Util.parseJson(response);
			
			if (remoteLastUpdates != null)
			{ 
				Log.d(TAG, "get remoteLastUpdates success");

				// Loaded only after the remote stamps parse, so the do* steps always see both sets
				// of stamps together.
				localLastUpdates = luDao.getLastUpdates();
				
				doConfigUpdate();
				doFreeClipsUpdate();
				doCategoryUpdate();
				doProgramUpdate();
				doSectionUpdate();

                // Marked successful even when single steps failed, because each step swallows its
                // own exceptions.
                ContentUpdateManager.getInstance().updateLastUpdate(true);
			}
			else
			{
				Log.w(TAG, "remoteLastUpdates is null; response=" + response);
			}
		}
		catch(Exception ex)
		{
			AppUtils.handleException(TAG, "onHandleIntent Exception", ex);
			ContentUpdateManager.getInstance().updateLastUpdate(false);
		}
		
		// Sent on every path: success, failure or null remote stamps.
		final Intent myintent=new Intent();
		myintent.setAction("com.pelsarix.archive.contentupdatebroadcast");
		this.sendBroadcast(myintent);

	}
	
	/**
	 * Joins the array items with commas, e.g. [3,"8",15] gives "3,8,15". A null or empty array, or
	 * any error while reading items, gives null.
	 */
	private String queryIdStringFrom(final JSONArray array)
	{
		String s = null;
		if (array != null && array.length() > 0)
		{
			try
			{
				s = "";
				for (int i = 0; i < array.length(); ++i)
				{
					s += array.get(i).toString();
					if (i < array.length() -1)
					{
						s += ",";
					}
				}
			}
			catch (Exception ex)
			{
				s = null;
			}
		}
		return s;
	}
	/**
	 * Returns the remote category keys whose stamp is a day after the local one, or that have no
	 * local stamp (a new category). Local stamps are stored as "program_" plus the key, e.g.
	 * "program_5" for key "5". Returns null on any exception.
	 */
	private ArrayList<String> getUpdatedCatProgramIDs(final JSONObject categoryIDs)
	{
		try
		{
			final ArrayList<String> list = new ArrayList<String>();
			final Iterator<?> keys = categoryIDs.keys();
			//get local categories
			Bundle localCategoryIDs = localLastUpdates.getBundle(PROGRAM_KEY);

			while (keys.hasNext())
			{
				final String key = (String)keys.next();
				// The key is prefixed to match the local naming, so remote key "5" is checked
				// against "program_5".
				if (!localCategoryIDs.containsKey("program_" + key) || DateUtil.isDayBefore(localCategoryIDs.getString("program_" + key), categoryIDs.getString(key)))
				{
					list.add(key);
				}
			}
			return list;
		}
		catch (Exception ex)
		{
			AppUtils.handleException(TAG, "getUpdatedCatProgramIDs Exception", ex);
			return null;
		}
	}
}
