package com.pelsarix.archive.config;

import android.content.Context;

import com.pelsarix.cricommonlibrary.config.CriConfig;

public class ConfigHelper {
	public static final String TAG = "ConfigHelper";

	public static void initConfig(Context applicationContext, boolean IS_PROD,
			boolean DEBUG) {
		if (IS_PROD) {
			if (DEBUG) {
				initConfigForProd(applicationContext);
			} else {
				initConfigForProdRelease(applicationContext);
			}
		} else {
			initConfigForDev(applicationContext);
		}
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
