/*
 * Holds one banner parsed from a JSON object. mobile_action and img are required, so the
 * constructor throws JSONException when either is missing. url, preroll_ad_key, group_id and
 * post_id default to empty strings and category_id defaults to -1; EventBannerManager treats these
 * defaults as absent when it validates a banner.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBanner{

	private final static String TAG = "EventBanner";
	private static final String KEY_MOBILE_ACTION = "mobile_action";
	private static final String KEY_IMG = "img";
	private static final String KEY_URL = "url";
	private static final String KEY_PREROLL_AD_KEY = "preroll_ad_key";
	private static final String KEY_CATEGORY_ID = "category_id";
	private static final String KEY_GROUP_ID = "group_id";
	private static final String KEY_POST_ID = "post_id";
	private String mobileAction;
	private String img;
	/**
	 * The constructor always overwrites these initial values.
	 */
	private String url = "";
	private String prerollAdKey = "";
	private int categoryId = -1;
	private String groupId = "";
	private String postId = "";
	
	public EventBanner(JSONObject json) throws JSONException {
		this.mobileAction = json.getString(KEY_MOBILE_ACTION);
		this.img = json.getString(KEY_IMG);
		this.url = json.has(KEY_URL) ? json.getString(KEY_URL) : "";
		this.prerollAdKey = json.has(KEY_PREROLL_AD_KEY) ? json.getString(KEY_PREROLL_AD_KEY) : "";
		// -1 marks a missing category; a program banner needs a value of 0 or more.
		this.categoryId = json.has(KEY_CATEGORY_ID) ? json.getInt(KEY_CATEGORY_ID) : -1;
		this.groupId = json.has(KEY_GROUP_ID) ? json.getString(KEY_GROUP_ID) : "";
		this.postId = json.has(KEY_POST_ID) ? json.getString(KEY_POST_ID) : "";
	}
	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
	
	public String getPrerollAdKey() {
		return prerollAdKey;
	}
	
	public int getCategoryId() {
		return categoryId;
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public String getPostId() {
		return postId;
	}
	
	public String getMobileAction() {
		return mobileAction;
	}
	
}
