/*
 * Parses one section: its name, its list of banners and its display settings. section_name and
 * event_banners are required, and a single bad banner object makes the whole section throw.
 * scroll_interval defaults to 3 and display_type to "vertical". toEventBannerSectionList parses an
 * array of sections.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import com.pelsarix.cricommonlibrary.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBannerSection{

	private final static String TAG = "Section";
	private static final String KEY_SECTION_NAME = "section_name";
	private static final String KEY_SCROLL_INTERVAL = "scroll_interval";
	private static final String KEY_DISPLAY_TYPE = "display_type";
	private static final String KEY_EVENT_BANNERS = "event_banners";
	private int scrollInterval;
	private String displayType;
	private String sectionName;
	/**
	 * getEventBanners returns this list itself, so callers such as EventBannerManager's filter
	 * change it directly.
	 */
	private List<EventBanner> eventBanners = new ArrayList<EventBanner>();

	public EventBannerSection(JSONObject json) throws JSONException {
		this.sectionName = json.getString(KEY_SECTION_NAME);
		JSONArray tmpJsonArray = json.getJSONArray(KEY_EVENT_BANNERS);
		for (int i=0; i<tmpJsonArray.length();i++) {
			JSONObject tmpJson = tmpJsonArray.getJSONObject(i);
			eventBanners.add(new EventBanner(tmpJson));
		}
		
		this.scrollInterval = json.has(KEY_SCROLL_INTERVAL) ? json.getInt(KEY_SCROLL_INTERVAL) : 3;
		this.displayType = json.has(KEY_DISPLAY_TYPE) ? json.getString(KEY_DISPLAY_TYPE) : "vertical";
	}
	
	public static ArrayList<EventBannerSection> toEventBannerSectionList(JSONArray jsonArray) {
		ArrayList<EventBannerSection> array = new ArrayList<EventBannerSection>();
		try {
			// A JSONException stops the loop and keeps what was already parsed: for three sections
			// where the second is bad, the list holds only the first.
			for (int i=0; i<jsonArray.length();i++) {
				JSONObject tmpJson = jsonArray.getJSONObject(i);
				array.add(new EventBannerSection(tmpJson));
			}
		} catch (JSONException e) {
			Log.e(TAG, "toEventBannerSectionList JSONException; " + e.toString());
		}
		return array;
	}
	
	public int getScrollInterval() {
		return scrollInterval;
	}

	public String getDisplayType() {
		return displayType;
	}
	
	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}
	
	public String getSectionName() {
		return sectionName;
	}
	
	public List<EventBanner> getEventBanners() {
		return eventBanners;
	}
	
}
