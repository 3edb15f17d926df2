/*
 * Holds library-wide settings as public static fields that any code can read or reassign, with
 * defaults for a debug, non-production build. setConfig assigns every non-final field except
 * ACTIVITYLOG_DISPATCH_PERIOD_S, then checks that an app ID is set. The final String members are
 * fixed shared-preference names and keys.
 */
package com.pelsarix.cricommonlibrary.config;

import com.pelsarix.cricommonlibrary.log.Log;

public class CriConfig {
	private static final String TAG = "CriConfig";

	public static boolean DEBUG = true;
	public static boolean IS_PROD = false;
	public static int LOG_LEVEL = 2;// android.util.Log.VERBOSE
	
	public static int CRI_APP_ID = 0;
	public static boolean NET_ENABLE_DEBUG = false;
	public static String EVENT_BANNER_URL_PATH = "";
	
	public static int GCM_CRI_APP_ID = 0;
	public static String GCM_PROJECT_ID = "";
	public static String GCM_API_REGISTRATION = "";
	
	// Google Analytic config begin
	public static String GA_TRACKER_ID = "";
	public static String GA_ENV = "DEV";
	public static boolean GA_ENABLED = true;
	public static String GA_APP_NAME = null;
	public static String GA_APP_VERSION = null;
	public static int GA_DISPATCH_PERIOD = 30*60;
	public static boolean GA_DEBUG = false;
	/**
	 * This is a boxed Double, so null, the default, is a separate unset state that readers must
	 * handle before unboxing.
	 */
	public static Double GA_SAMPLE_RATE = null;
	public static boolean GA_ANONYMIZE_IP = false;
	public static boolean GA_REPORT_UNCAUGHT_EXCEPTIONS = false;
	public static long GA_SESSION_TIMEOUT = 0;
	public static final String GA_SHARED_PREF_DID_TRACK_INSTALL = "GA_SHARED_PREF_DID_TRACK_INSTALL";
	public static boolean GA_AUTO_ACTIVITY_TRACKING = false;
	public static int ACTIVITYLOG_DISPATCH_PERIOD_S = 60;
	// Google Analytic config end
	
	// shared pref keys and names begin
	public static final String SHARED_PREF_NAME_ALL_VERSION = "all_version";
	public static final String SHARED_PREF_KEY_APP_UTILS_IS_FIRST_LAUNCH = "SHARED_PREF_KEY_APP_UTILS_IS_FIRST_LAUNCH";
	public static final String SHARED_PREF_KEY_SETTING_JSON = "SHARED_PREF_KEY_SETTING_JSON";
	public static final String SHARED_PREF_KEY_SETTING_LAST_UPDATE_TIME_MS = "SHARED_PREF_KEY_SETTING_LAST_UPDATE";
	/**
	 * 24*60*60*1000 is 86,400,000, one day in milliseconds, and fits in an int before widening to
	 * long.
	 */
	public static long SHARED_PREF_VALID_SETTING_TIME = 24*60*60*1000;
	// shared pref keys and names end

	// gcm config begin
	public static final String GCM_SHARED_PREF_KEY_REG_ID = "GCM_SHARED_PREF_KEY_REG_ID";
	public static final String GCM_SHARED_PREF_KEY_VERSION = "GCM_SHARED_PREF_KEY_VERSION";
	// gcm config end

	// facebook user info saved into shared pref
	public static final String SHARED_PREF_NAME_FACEBOOK = "SHARED_PREF_NAME_FACEBOOK";
	public static final String SHARED_PREF_KEY_FACEBOOK_ID = "SHARED_PREF_KEY_FACEBOOK_ID";
	public static final String SHARED_PREF_KEY_FACEBOOK_NAME = "SHARED_PREF_KEY_FACEBOOK_NAME";
	// facebook user info saved into shared pref
	public static String FACEBOOK_APP_ID = "";
	// net config
	public static String API_REPORT_TRACKING = "";
	
	public static String URL_SETTING_JSON = "";

	/**
	 * Each right-hand side reads a static field through the config reference. Java resolves such a
	 * read by the declared type to CriConfig's own statics, so the values come from the class, not
	 * from the argument object. The argument is never dereferenced, so passing null does not
	 * throw.
	 */
	public static void setConfig(CriConfig config) {
		Log.d(TAG, "setConfig");
		DEBUG = config.DEBUG;
		IS_PROD = config.IS_PROD;
		LOG_LEVEL = config.LOG_LEVEL;
		
		CRI_APP_ID = config.CRI_APP_ID;
		NET_ENABLE_DEBUG = config.NET_ENABLE_DEBUG;
		EVENT_BANNER_URL_PATH = config.EVENT_BANNER_URL_PATH;
		
		// A GCM app ID of zero falls back to the main ID: with GCM_CRI_APP_ID at 0 and CRI_APP_ID
		// at 42, the result is 42.
		GCM_CRI_APP_ID = config.GCM_CRI_APP_ID!=0? config.GCM_CRI_APP_ID : config.CRI_APP_ID;
		GCM_PROJECT_ID = config.GCM_PROJECT_ID;
		GCM_API_REGISTRATION = config.GCM_API_REGISTRATION;
		
		GA_TRACKER_ID = config.GA_TRACKER_ID;
		GA_ENV = config.GA_ENV;
		GA_ENABLED = config.GA_ENABLED;
		GA_APP_NAME = config.GA_APP_NAME;
		GA_APP_VERSION = config.GA_APP_VERSION;
		GA_DISPATCH_PERIOD = config.GA_DISPATCH_PERIOD;
		GA_DEBUG = config.GA_DEBUG;
		GA_SAMPLE_RATE = config.GA_SAMPLE_RATE;
		GA_ANONYMIZE_IP = config.GA_ANONYMIZE_IP;
		GA_REPORT_UNCAUGHT_EXCEPTIONS = config.GA_REPORT_UNCAUGHT_EXCEPTIONS;
		GA_SESSION_TIMEOUT = config.GA_SESSION_TIMEOUT;
		GA_AUTO_ACTIVITY_TRACKING = config.GA_AUTO_ACTIVITY_TRACKING;
		
		SHARED_PREF_VALID_SETTING_TIME = config.SHARED_PREF_VALID_SETTING_TIME;
		FACEBOOK_APP_ID = config.FACEBOOK_APP_ID;
		API_REPORT_TRACKING = config.API_REPORT_TRACKING;
		URL_SETTING_JSON = config.URL_SETTING_JSON;
		
		// The check only logs; setConfig still returns normally and leaves CRI_APP_ID at 0.
		if (CRI_APP_ID==0) {
			Log.e(TAG, "setConfig error; CRI_APP_ID must be set");
		}
	}
}
