/*
 * Picks and installs one environment configuration at startup. A system property can then redirect
 * all servers to one base URL. Finally the API manager singleton is given the app version and
 * device ID.
 */
package com.pelsarix.archive.config;

import android.content.Context;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

public class ConfigHelper {
	public static final String TAG = "ConfigHelper";

	public static void initConfig(Context applicationContext, boolean IS_PROD,
			boolean DEBUG) {
		// IS_PROD with DEBUG selects AppConfig_PROD and IS_PROD alone selects
		// AppConfig_PROD_release; when IS_PROD is false, AppConfig_DEV is used whatever DEBUG is.
		if (IS_PROD) {
			if (DEBUG) {
				initConfigForProd(applicationContext);
			} else {
				initConfigForProdRelease(applicationContext);
			}
		} else {
			initConfigForDev(applicationContext);
		}
		String server = System.getProperty(AppConfig.SERVER_PROPERTY);
		if (server != null) {
			AppConfig.useServer(server);
		}
		API881903Manager manager = API881903Manager.getInstance();
		manager.setAppVersion(AppUtils.getAppVersion());
		manager.setDeviceId(SystemUtils.getDeviceID());
	}

	protected static void initConfigForDev(Context applicationContext) {
		CriConfig.setConfig(new AppConfig_DEV(applicationContext));
	}

	protected static void initConfigForProd(Context applicationContext) {
		CriConfig.setConfig(new AppConfig_PROD(applicationContext));
	}

	protected static void initConfigForProdRelease(Context applicationContext) {
		CriConfig.setConfig(new AppConfig_PROD_release(applicationContext));
	}
}
