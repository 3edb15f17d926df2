/*
 * Base GCM intent service that registers under the configured project id, ignores unregistration
 * and reports registration errors. Message and registration handling are left to subclasses.
 */
package com.pelsarix.cricommonlibrary.gcm;

import android.content.Context;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.util.SystemUtils;
import com.google.android.gcm.GCMBaseIntentService;

public abstract class CclGCMBaseIntentService extends GCMBaseIntentService {
	
	protected static final String TAG = "CclGCMBaseIntentService";
	
	protected Context mContext = this;
	
	public CclGCMBaseIntentService() {
		super(CriConfig.GCM_PROJECT_ID);
	}
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }
    
    @Override
    protected void onError(Context context, String errorId) {
    	// No Throwable exists here, so null is passed and the error id alone describes the
    	// failure.
    	String sErrMsg = "Register error; errorId=" + errorId;
    	SystemUtils.handleException(TAG, sErrMsg, null);
    }	

}
