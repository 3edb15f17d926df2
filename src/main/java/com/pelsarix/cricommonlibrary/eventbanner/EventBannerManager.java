/*
 * Process-wide singleton that fetches banner sections from the server and hands each section to
 * the view registered under its name. Callers call init with an Activity, then create views with
 * createEventBannerViewWithSectionName, which stores them in a shared map. refreshEventBanner then
 * runs a worker thread that downloads the versioned JSON and clears the image cache when the
 * version timestamp changes. That thread also drops invalid banners and calls onEventBannerUpdated
 * on each matching view. The manager also keeps the last page position for each section and the
 * screen density.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.json.VersionedJsonResponse;
import com.pelsarix.cricommonlibrary.net.NetworkUtils;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBannerManager {
	private final static String TAG = "EventBannerManager";
	public static final String MOBILE_ACTION_BROWSER = "browser";
	public static final String MOBILE_ACTION_APPSTORE = "appstore";
	public static final String MOBILE_ACTION_VIDEO = "video";
	public static final String MOBILE_ACTION_INTERACTIVE = "interactive";
	public static final String MOBILE_ACTION_WEBVIEW = "webview";
	public static final String MOBILE_ACTION_PROGRAM = "program";
	public static final String MOBILE_ACTION_VOTE = "vote";
	public static final String MOBILE_ACTION_NOACTION = "noaction";
	private static final String JSON_KEY_SECTIONS = "sections";
	private static EventBannerManager self;
	private static final String SP_KEY_LAST_VERSION = "SP_KEY_LAST_VERSION";
	/**
	 * Version timestamp of the last fetched data, loaded from SharedPreferences in init; it is 0
	 * before init or when nothing was stored. It is static, so every instance shares it.
	 */
	private static long mModifyTs = 0;
	private float mDensity;
	/**
	 * Maps each section name to its view. The caller's thread writes to it and the refresh thread
	 * reads it, so both accesses take this map's lock.
	 */
	private Map<String, MultipleEventBannerView> mMultipleEventBannerViewMap = new HashMap<String, MultipleEventBannerView>();
	
	private Map<String, Integer> mLastPagePositionMap = new HashMap<String, Integer>();
	
	/**
	 * Held weakly so the manager does not keep an Activity alive; getContext returns null before
	 * init or once the context is collected.
	 */
	private WeakReference<Context> weakContext = new WeakReference<Context>(null);
	
	public void init(Context context) {
		weakContext = new WeakReference<Context>(context);
		DisplayMetrics dm = new DisplayMetrics();
		// The context must be an Activity; otherwise this cast throws ClassCastException.
		Activity activity = (Activity)context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = context.getResources().getDisplayMetrics().density;
		Log.d(TAG, "mDensity=" + mDensity);
		mModifyTs = AppUtils.getSharedPreferences().getLong(SP_KEY_LAST_VERSION, 0);
	}
	
	public Context getContext() {
		Context context = weakContext.get();
		if (context == null) {
			Log.e(TAG, "getContext error; context is null; maybe init has not called");
		}
		return context;
	}
	
	public void refreshEventBanner() {
		Thread updateEventThread = new Thread() {
			public void run() {
				JSONObject json = null;
				Log.d(TAG, "getUrlEventBanner=" + CriConfig.EVENT_BANNER_URL_PATH);
				
				try {
					 // Gives this worker thread its own Looper; without one, creating a Handler on
					 // this thread throws.
					 Looper.prepare(); 
		            String content = NetworkUtils.getContentByGet(CriConfig.EVENT_BANNER_URL_PATH, null);
		            
		            if (!StringUtils.isNullOrEmpty(content)) {
		            	VersionedJsonResponse vjr = new VersionedJsonResponse(content);
						json = vjr.getData();
		            	if (json == null) {
							Log.e(TAG, "updateEvent; json is null");
						} else {
							long modifyTs = vjr.getModifyTs();
							// a new version invalidates the cached banner images
			            	if (mModifyTs != modifyTs) {
			            		Log.d(TAG, "refreshBanner; new version; lastVersion=" + mModifyTs + ", modifyTs=" + modifyTs);
			            		mModifyTs = modifyTs;
			            		SharedPreferences.Editor editor = AppUtils.getSharedPreferences().edit();
			            		editor.putLong(SP_KEY_LAST_VERSION, mModifyTs);
			            		// commit writes synchronously; this runs on the worker thread, not
			            		// the UI thread.
			            		editor.commit();
			            		DownloadImageToImageViewTask.clearImageCache();
			            	}
			            	JSONArray jSections = json.getJSONArray(JSON_KEY_SECTIONS);
			            	Log.d(TAG, "jSections.length=" + jSections.length());
							// A JSONException in any section jumps to the catch below, so later
							// sections are not delivered, while earlier sections already were.
							for (int i = 0; i < jSections.length(); i ++) {
								JSONObject jSection = jSections.getJSONObject(i);
								EventBannerSection eventBannerSection = new EventBannerSection(jSection);
								// Removes entries in place from the section's own list, so the
								// view receives only valid banners.
								filterInvalidEventBanners(eventBannerSection.getEventBanners());
								Log.d(TAG, "eventBanner name=" + eventBannerSection.getSectionName() + ", size=" + eventBannerSection.getEventBanners().size());
								Map<String, MultipleEventBannerView> viewMap;
								synchronized (mMultipleEventBannerViewMap) {
									// Copying the map under the lock lets the loop below call into
									// views without holding the lock while new views are
									// registered.
									viewMap = new HashMap<String, MultipleEventBannerView>(mMultipleEventBannerViewMap);
								}
								// Scans every key; because map keys are unique, at most one view
								// matches each section.
								for (String sectionNameInMap : viewMap.keySet()) {
									if (eventBannerSection.getSectionName().equals(sectionNameInMap)) {
										MultipleEventBannerView multipleEventBannerView = viewMap.get(sectionNameInMap);
										if (multipleEventBannerView != null) {
											// Runs on this worker thread, not the UI thread.
											multipleEventBannerView.onEventBannerUpdated(eventBannerSection);
										} else {
											Log.w(TAG, "section not find in map; sectionNameInMap=" + sectionNameInMap + ", map size=" + viewMap.size());
										}
									}
								}
							}
						}
		            } else {
		            	Log.e(TAG, "updateEvent; cannot get content; content is null or empty");
		            }
				} catch (JSONException e) {
					Log.e(TAG, "updateEvent JSONException; " + e.toString());
				} catch (Exception e) {
					Log.e(TAG, "updateEvent Exception; " + e.toString());
				}
			}
		};
		updateEventThread.start();
	}

	private void filterInvalidEventBanners(List<EventBanner> eventBanners) {
		// Uses the iterator's own remove, which lets the list drop entries during iteration
		// without a ConcurrentModificationException.
		for (Iterator<EventBanner> iterator = eventBanners.iterator(); iterator.hasNext();) {
			EventBanner eventBanner = iterator.next();
			if (!isValidBanner(eventBanner)) {
				Log.w(TAG, "invalid eventBanner");
				iterator.remove();
			}
		}
	}

	/**
	 * mobile_action must be one of the eight constants and img must be non-empty. browser,
	 * appstore, video, interactive and webview also need url, and interactive also needs
	 * preroll_ad_key. program needs a category_id of 0 or more plus group_id and post_id; vote
	 * needs group_id and post_id; noaction needs only img. For example, a vote banner with img and
	 * group_id "g" but no post_id fails at the postId check. An empty action or img returns false
	 * without logging.
	 */
	private boolean isValidBanner(EventBanner eventBanner) {
		boolean isValid = false;
		String mobileAction = eventBanner.getMobileAction();
		String img = eventBanner.getImg();
		String url = eventBanner.getUrl();
		String prerollAdKey = eventBanner.getPrerollAdKey();
		int categoryId = eventBanner.getCategoryId();
		String groupId = eventBanner.getGroupId();
		String postId = eventBanner.getPostId();
		if (!StringUtils.isNullOrEmpty(mobileAction)) {
			if (mobileAction.equals(MOBILE_ACTION_BROWSER)
					|| mobileAction.equals(MOBILE_ACTION_APPSTORE)
					|| mobileAction.equals(MOBILE_ACTION_VIDEO)
					|| mobileAction.equals(MOBILE_ACTION_INTERACTIVE)
					|| mobileAction.equals(MOBILE_ACTION_WEBVIEW)
					|| mobileAction.equals(MOBILE_ACTION_PROGRAM)
					|| mobileAction.equals(MOBILE_ACTION_VOTE)
					|| mobileAction.equals(MOBILE_ACTION_NOACTION)) {
				if (!StringUtils.isNullOrEmpty(img)) {
					if ((mobileAction.equals(MOBILE_ACTION_BROWSER)
							|| mobileAction.equals(MOBILE_ACTION_APPSTORE)
							|| mobileAction.equals(MOBILE_ACTION_VIDEO)
							|| mobileAction.equals(MOBILE_ACTION_INTERACTIVE)
							|| mobileAction.equals(MOBILE_ACTION_WEBVIEW))
							&& StringUtils.isNullOrEmpty(url)) {
						Log.w(TAG, "isValidBanner invalid field; url is null or empty; mobileAction=" + mobileAction);
					} else if (mobileAction.equals(MOBILE_ACTION_INTERACTIVE) && StringUtils.isNullOrEmpty(prerollAdKey)) {
						Log.w(TAG, "isValidBanner invalid field; prerollAdKey is null or empty; mobileAction=" + mobileAction);
					} else if (mobileAction.equals(MOBILE_ACTION_PROGRAM) && categoryId < 0) {
						Log.w(TAG, "isValidBanner invalid field; categoryId < 0; mobileAction=" + mobileAction);
					} else if ((mobileAction.equals(MOBILE_ACTION_PROGRAM) || mobileAction.equals(MOBILE_ACTION_VOTE)) && StringUtils.isNullOrEmpty(groupId)) {
						Log.w(TAG, "isValidBanner invalid field; groupId is null or empty; mobileAction=" + mobileAction);
					} else if ((mobileAction.equals(MOBILE_ACTION_PROGRAM) || mobileAction.equals(MOBILE_ACTION_VOTE)) && StringUtils.isNullOrEmpty(postId)) {
						Log.w(TAG, "isValidBanner invalid field; postId is null or empty; mobileAction=" + mobileAction);
					} else {
						isValid = true;
					}
				}
			} else {
				Log.w(TAG, "isValidBanner invalid field; unknown mobileAction; mobileAction=" + mobileAction);
			}
		}
		return isValid;
	}
	
	/**
	 * Stores the view under sectionName, replacing any view stored earlier for that name; the next
	 * refresh delivers that section to the new view.
	 */
	public MultipleEventBannerView createEventBannerViewWithSectionName(Context context, String sectionName, EventBannerListener eventBannerListener, ViewGroup.LayoutParams layoutParams) {
		MultipleEventBannerView multipleEventBannerView = new MultipleEventBannerView(context, sectionName, eventBannerListener, layoutParams);
		synchronized (mMultipleEventBannerViewMap) {
			mMultipleEventBannerViewMap.put(sectionName, multipleEventBannerView);
		}
		return multipleEventBannerView;
	}
	
	public void setLastPagePosition(String sectionName, int lastPagePosition) {
		mLastPagePositionMap.put(sectionName, lastPagePosition);
	}
	
	public int getLastPagePosition(String sectionName) {
		// Returns -1 when no position was stored for this section.
		return mLastPagePositionMap.containsKey(sectionName) ? mLastPagePositionMap.get(sectionName) : -1;
	}
	
	public long getModifyTs() {
		return mModifyTs;
	}

	/**
	 * Created lazily on the first call; init must still run before getContext or getDensity return
	 * useful values.
	 */
	public static EventBannerManager getInstance() {
		if (self == null) {
			self = new EventBannerManager();
		}
		return self;
	}
	
	public float getDensity() {
		return mDensity;
	}

}
