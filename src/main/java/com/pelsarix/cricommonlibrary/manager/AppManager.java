/*
 * Runs one-time setup of the library's utility classes and tracking from a Context, guarded by a
 * static flag so repeated calls do nothing.
 */
package com.pelsarix.cricommonlibrary.manager;

import android.content.Context;

import com.pelsarix.cricommonlibrary.tracking.TrackingManager;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.DisplayUtils;
import com.pelsarix.cricommonlibrary.util.ImageUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

public class AppManager {

	protected static final String TAG = "AppManager";

	private static boolean mIsInitized = false;
	public static void initCriCommonLibrary(Context context){
		if (!mIsInitized){
			// The flag is set before the init calls, so a call that throws partway still counts as
			// done.
			mIsInitized = true;
			AppUtils.init(context);
			ImageUtils.init(context);
			SystemUtils.init(context);
			DisplayUtils.init(context);
			TrackingManager.init();
		}
	}
}
