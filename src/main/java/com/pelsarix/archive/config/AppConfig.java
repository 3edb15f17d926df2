package com.pelsarix.archive.config;

import android.content.Context;

import com.lorvera.android.constant.Constant;
import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.cricommonlibrary.config.CriConfig;

public class AppConfig extends CriConfig {

	public static String AD_LARGE_BANNER_UNITID = "/YOUR_AD_NETWORK_ID/Archive_Android_Standardbanner";

	public static String AD_POPUP_UNITID = "/YOUR_AD_NETWORK_ID/Archive_Android_FullPagead";

	/**
	 * common
	 */
	public static final boolean APP_CONFIG_IS_PROD = true;
	
	public static final boolean APP_CONFIG_DEBUG = false;
	
	/**
	 * function
	 */
	public static boolean ENABLE_BANNER_AD = true;

	public static boolean ENABLE_FULL_SCREEN_AD = true;

	public static boolean IS_PAID_USER = false;

	public static String TESTING_USERNAME = "";

	public static String TESTING_PASSWORD = "";

	public static boolean IS_ALWAYS_UPDATE_CONTENT = false;

	public static final int MAE_BANNER_AD_ZONE_ID = 7;

	public static final int MAE_FULL_SCREEN_AD_ZONE_ID = 8;

	public AppConfig(Context applicationContext) {
		super();
		CRI_APP_ID = 3006;
	}

	/**
	 * The setting (a system property) that points every server the app calls at one base URL,
	 * such as "http://127.0.0.1:8099"; without it the config's hosts stay.
	 */
	public static final String SERVER_PROPERTY = "archive.server";

	private static String pageServer;

	/**
	 * Keeps each URL's path and replaces its scheme and host with the given base URL.
	 */
	public static void useServer(String server) {
		API881903Manager.CURRENT_DOMAIN = server;
		GCM_API_REGISTRATION = onServer(GCM_API_REGISTRATION, server);
		URL_SETTING_JSON = onServer(URL_SETTING_JSON, server);
		EVENT_BANNER_URL_PATH = onServer(EVENT_BANNER_URL_PATH, server);
		Constant.AD_SERVER_URL = onServer(Constant.AD_SERVER_URL, server);
		Constant.SURVEY_SERVER_URL = onServer(Constant.SURVEY_SERVER_URL, server);
		pageServer = server;
	}

	/**
	 * A page of the app's own web views (terms, user guide, certificate guide): on the server
	 * that useServer names, at the same path; without one, as given.
	 */
	public static String page(String url) {
		return pageServer == null ? url : onServer(url, pageServer);
	}

	private static String onServer(String url, String server) {
		return url.replaceFirst("^https?://[^/]+", server);
	}

}
