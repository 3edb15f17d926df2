/*
 * Production setup for release builds, with the same hosts and ad flags as AppConfig_PROD. DEBUG
 * is false, the library log follows APP_CONFIG_DEBUG (false) and no toast is shown. The testing
 * credentials and IS_ALWAYS_UPDATE_CONTENT are never assigned here, so they keep whatever values
 * the static fields already hold.
 */
package com.pelsarix.archive.config;

import android.content.Context;
import android.util.Log;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.cricommonlibrary.manager.AppManager;
import com.pelsarix.cricommonlibrary.util.AppUtils;

public class AppConfig_PROD_release extends AppConfig {

	public static final String TAG = "CriCommonLibraryConfig_UAT";
	
	public AppConfig_PROD_release(Context applicationContext) {
		super(applicationContext);
		Log.d(TAG, "create");

		IS_PROD = true;
		DEBUG = false;
		API881903Manager.CURRENT_DOMAIN = "http://api.radio.example";

		ENABLE_FULL_SCREEN_AD = true;
		ENABLE_BANNER_AD = true;
		
		GCM_CRI_APP_ID = CRI_APP_ID;
		GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
		GCM_API_REGISTRATION = API881903Manager.CURRENT_DOMAIN + "/iphoneapi/servlet/PushNotificationServlet";
		
		com.pelsarix.cricommonlibrary.log.Log.setEnable(APP_CONFIG_DEBUG);	

        AppManager.initCriCommonLibrary(applicationContext);
		URL_SETTING_JSON = "http://api.radio.example"
				+ "/mobile/archive/android/setting.json";
		EVENT_BANNER_URL_PATH
				= "http://mobileapi.radio.example/" + AppConfig.CRI_APP_ID + "/" + AppUtils.getAppVersion() + "/eventbanner";
	}

}
