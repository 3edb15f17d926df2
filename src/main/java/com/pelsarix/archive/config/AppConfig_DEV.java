/*
 * Sets up the app for the development servers. Constructing it overwrites static fields that every
 * config shares: the dev API and banner hosts, the test ad banner unit, test credentials and
 * IS_ALWAYS_UPDATE_CONTENT. It also initialises the common library and shows a centred "DEV"
 * toast.
 */
package com.pelsarix.archive.config;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.cricommonlibrary.manager.AppManager;
import com.pelsarix.cricommonlibrary.util.AppUtils;

public class AppConfig_DEV extends AppConfig {

	public static final String TAG = "CriCommonLibraryConfig_UAT";

	public AppConfig_DEV(Context applicationContext) {
		super(applicationContext);
		Log.d(TAG, "create");

		IS_PROD = false;
		DEBUG = true;
		
		ENABLE_BANNER_AD = true;
		ENABLE_FULL_SCREEN_AD = true;

		IS_PAID_USER = false;
		
		TESTING_USERNAME = "tester@mail.example";
		TESTING_PASSWORD = "YOUR_TESTING_PASSWORD";
		
		IS_ALWAYS_UPDATE_CONTENT = true;
		
		// This is set before GCM_API_REGISTRATION, because that URL is built by appending the push
		// servlet path to this domain.
		API881903Manager.CURRENT_DOMAIN = "http://api.dev.radio.example";
		
		GCM_CRI_APP_ID = CRI_APP_ID;
		GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
		GCM_API_REGISTRATION = API881903Manager.CURRENT_DOMAIN + "/iphoneapi/servlet/PushNotificationServlet";
		
		AD_LARGE_BANNER_UNITID = "/YOUR_AD_NETWORK_ID/Archive_TestingForMaxiBanner";
		AD_POPUP_UNITID = "/YOUR_AD_NETWORK_ID/Archive_Android_FullPagead";
		
		AppManager.initCriCommonLibrary(applicationContext);
		URL_SETTING_JSON = "http://api.dev.radio.example"
				+ "/mobile/archive/android/setting.json";
		EVENT_BANNER_URL_PATH 
				= "http://dev.mobileapi.radio.example/" + AppConfig.CRI_APP_ID + "/" + AppUtils.getAppVersion() + "/eventbanner";
		
		Toast toast = Toast.makeText(applicationContext, "This is for testing with DEV", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}

}
