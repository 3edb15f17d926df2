/*
 * Points the shared static configuration at the production hosts but keeps debug behaviour.
 * IS_PROD is true, DEBUG stays true and the common library's log is switched on. As in the dev
 * setup, it sets the test credentials and IS_ALWAYS_UPDATE_CONTENT and shows a "PROD" toast.
 */
package com.pelsarix.archive.config;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.cricommonlibrary.manager.AppManager;
import com.pelsarix.cricommonlibrary.util.AppUtils;

public class AppConfig_PROD extends AppConfig {

	public static final String TAG = "CriCommonLibraryConfig_UAT";
	
	public AppConfig_PROD(Context applicationContext) {
		super(applicationContext);
		Log.d(TAG, "create");

		IS_PROD = true;
		DEBUG = true;
		com.pelsarix.cricommonlibrary.log.Log.setEnable(true);
		
		IS_PAID_USER = false;
		
		TESTING_USERNAME = "tester@mail.example";
		TESTING_PASSWORD = "YOUR_TESTING_PASSWORD";
		
		
		IS_ALWAYS_UPDATE_CONTENT = true;
		
		// The domain must be assigned first, because GCM_API_REGISTRATION appends the push servlet
		// path to it.
		API881903Manager.CURRENT_DOMAIN = "http://api.radio.example";
		
		ENABLE_FULL_SCREEN_AD = true;
		ENABLE_BANNER_AD = true;

		GCM_CRI_APP_ID = CRI_APP_ID;
		GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
		GCM_API_REGISTRATION = API881903Manager.CURRENT_DOMAIN + "/iphoneapi/servlet/PushNotificationServlet";

		AppManager.initCriCommonLibrary(applicationContext);
		URL_SETTING_JSON = "http://api.radio.example"
				+ "/mobile/archive/android/setting.json";
		EVENT_BANNER_URL_PATH 
				= "http://mobileapi.radio.example/" + AppConfig.CRI_APP_ID + "/" + AppUtils.getAppVersion() + "/eventbanner";
		
		Toast toast = Toast.makeText(applicationContext, "This is for testing with PROD", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}

}
