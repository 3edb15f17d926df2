/*
 * Fetches a promotional event description as JSON on a new thread and reports it through
 * EventCallbackInterface. updateEvent posts to a fixed address, copies version, img and url into
 * public fields, and then decides show. Show is true only when the feed's show flag is true and
 * the url's mobileaction parameter is one getMobileAction recognises. getMobileAction also sets
 * mobileAction, urlNoParams and channelKey from the url. Both callbacks run on the worker thread,
 * not the main thread.
 */
package com.pelsarix.archive.manager;

import android.os.Handler;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.cricommonlibrary.log.Log;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EventManager {
	private final String EVENT_URL = API881903Manager.CURRENT_DOMAIN + "/"
			+ "mobile/archive/android/" + "/event/event.json";
	private EventCallbackInterface eventCallback;
	private JSONObject eventJsonObject;
	final Handler handler = new Handler();
	public String img, url,version;
	public Boolean show = false;
	
	//Action 
	public static final int ACTION_WEBVIEW = 0;
	public static final int ACTION_BROWSER = 1;
	public static final int ACTION_VIDEO = 2;
	public static final int ACTION_GOOGLE_PLAY = 4;
	public static final int ACTION_NONE = -1;
	public static final int ACTION_NOT_SUPPORT = -2;
	
	private static final String ACTION_KEY_WEBVIEW = "inapp";
	private static final String ACTION_KEY_BROWSER = "browser";
	private static final String ACTION_KEY_VIDEO = "video";
	private static final String ACTION_KEY_GOOGLE_PLAY = "googleplay";
	private static final String ACTION_KEY_NO_ACTION = "noaction";
	
	private static final String TAG = EventManager.class.getSimpleName();
	private static final String MOBILE_ACTION = "mobileaction";
	private static final String CHANNEL_KEY = "channelKey";

	public int mobileAction = ACTION_NONE;
	/**
	 * url is still null when this initializer runs, so urlNoParams stays null until
	 * getMobileAction finds a parameter string.
	 */
	public String urlNoParams = this.url;
	public String channelKey = null;
	/**
	 * One map is reused across calls, so each success overwrites the same four keys and passes the
	 * same object again.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	public EventManager(EventCallbackInterface eventCallback) {
		this.eventCallback = eventCallback;
	}

	public interface EventCallbackInterface {
		void getEventSuccess(HashMap<String, String> map);
		void getEventFail();
	}

	public void updateEvent() {
		Thread updateEventThread = new Thread() {
			@Override
			public void run() {
				HttpPost httpRequest = new HttpPost(EVENT_URL);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpRequest);
					String returnMsg = EntityUtils.toString(httpResponse
							.getEntity());
					eventJsonObject = new JSONObject(returnMsg);
					version = eventJsonObject.getString("version");
					img = eventJsonObject.getString("img");
					url = eventJsonObject.getString("url");
					// The show value is compared after lower-casing, so "TRUE" and "True" also
					// count. A missing version, img, url or show key throws JSONException and ends
					// in getEventFail.
					if (eventJsonObject.getString("show").toLowerCase(
							Locale.TAIWAN).equals("true")) {
						getMobileAction();
						
						if (mobileAction == ACTION_NOT_SUPPORT) {
							show = false;
						} else {
							show = true;
						}
					} else {
						show = false;
					}
					
					// send callback
					map.put("version", eventJsonObject.getString("version"));
					map.put("img", eventJsonObject.getString("img"));
					map.put("url", eventJsonObject.getString("url"));
					if(show)
						map.put("show", "true");
					else
						map.put("show", "false");
					eventCallback.getEventSuccess(map);
				} catch (Exception e) {
					Log.e("msg", "Event error, startGetUpdateInfo: "
							+ e.getMessage());
					eventCallback.getEventFail();
				} finally {
					// Runs after success and failure alike, releasing the client's connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		updateEventThread.start();
	}
	
	private void getMobileAction() {
		try {
			if (this.url == null || this.url.length() < 1) {
				mobileAction = ACTION_NONE;
				return;
			} 
			
			// Parameters are found only when the url contains ?mobileaction. A url whose first
			// parameter has another name is reported as not supported.
			int tmpIndex = this.url.indexOf("?" + MOBILE_ACTION);
			if (tmpIndex <= -1 || tmpIndex + 1 >= this.url.length()) {
				mobileAction = ACTION_NOT_SUPPORT;
				return;
			}
			
			// url without params
			urlNoParams = this.url.substring(0, tmpIndex);
			
			String tmpStr = this.url.substring(tmpIndex);
			tmpIndex = this.url.indexOf(MOBILE_ACTION + "=");
			
			String[] needToParseStrs = null;
			// Parameters are separated by ';', not '&'. Example:
			// page?mobileaction=video;channelKey=abc splits into ?mobileaction=video, giving
			// ACTION_VIDEO, and channelKey=abc, giving channelKey abc; urlNoParams becomes page.
			if (tmpStr.contains(";")) {
				// multiple params
				needToParseStrs = tmpStr.split(";");
			} else {
				// single param
				needToParseStrs = new String[] { tmpStr };
			}
			
			if (needToParseStrs != null) {
				// Entries are checked in order, and each match overwrites mobileAction, so a later
				// unrecognised entry turns an earlier match into ACTION_NOT_SUPPORT. A channelKey
				// entry leaves mobileAction unchanged.
				for (String needToParseStr : needToParseStrs) {
					if (needToParseStr.endsWith(MOBILE_ACTION + "=" + ACTION_KEY_WEBVIEW)) {
						mobileAction = ACTION_WEBVIEW;
					} else if (needToParseStr.endsWith(MOBILE_ACTION + "="
							+ ACTION_KEY_BROWSER)) {
						mobileAction = ACTION_BROWSER;
					} else if (needToParseStr.endsWith(MOBILE_ACTION + "=" + ACTION_KEY_VIDEO)) {
						mobileAction = ACTION_VIDEO;
					} else if (needToParseStr.endsWith(MOBILE_ACTION + "=" + ACTION_KEY_GOOGLE_PLAY)) {
						mobileAction = ACTION_GOOGLE_PLAY;
					} else if (needToParseStr.endsWith(MOBILE_ACTION + "=" + ACTION_KEY_NO_ACTION)) {
						mobileAction = ACTION_NONE;
					} else if (needToParseStr.startsWith(CHANNEL_KEY + "=")
								&& needToParseStr.length() > CHANNEL_KEY.length() + 1) {
						channelKey = needToParseStr.substring(CHANNEL_KEY
								.length() + 1);
					} else {
						mobileAction = ACTION_NOT_SUPPORT;
					}
				}
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}
}
