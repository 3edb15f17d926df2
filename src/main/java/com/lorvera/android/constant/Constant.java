package com.lorvera.android.constant;

public class Constant {

	/**
	 * Turns on the SDK's debug and info logs.
	 */
	public static boolean DEBUGGING = false;

	/**
	 * The ad server's API folder (the ad requests) and the survey server's; the host app may point
	 * them at another server.
	 */
	public static String AD_SERVER_URL = "http://ad.adserver.example/hmapi/api/";
	public static String SURVEY_SERVER_URL = "https://adserver.example/hmapi/api/";

	/**
	 * URLs that start with one of these load in the web view itself.
	 */
	public static final String[] directLoadList = { "http://", "https://", "about:" };

	/**
	 * URLs that end with one of these (files a web view does not show) go to another app.
	 */
	public static final String[] newIntentLoadList = { ".apk", ".mp3", ".mp4", ".3gp" };

	/**
	 * A link behind this prefix opens, without the prefix, in another app (the device's browser).
	 */
	public static final String[] externalURLprefixList = { "lorveraexternal://" };

	/**
	 * A link behind this prefix goes, without the prefix, to the host app's in-app callback.
	 */
	public static final String[] internalURLprefixList = { "lorverainapp://" };

	/**
	 * Links the device handles after a confirmation: a call, a message, the store. The order is
	 * the one LorveraWebViewClient picks the alert texts by.
	 */
	public static final String[] androidHandleList = { "tel:", "sms:", "market:" };

	public enum LORVERA_STATUS {
		LORVERA_STATUS_INIT,
		LORVERA_STATUS_LOADING,
		LORVERA_STATUS_LOADED
	}
}
