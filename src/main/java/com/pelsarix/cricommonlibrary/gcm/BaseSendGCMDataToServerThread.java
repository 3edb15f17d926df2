/*
 * Background thread that posts a GCM registration to the app server as form pairs. Only when the
 * server replies "true" does it record the registration in shared preferences. The constructor
 * fills mArray and run() sends it. GCMUtils.regGCM later reads the stored id to decide whether to
 * send again.
 */
package com.pelsarix.cricommonlibrary.gcm;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.net.NetworkUtils;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseSendGCMDataToServerThread extends Thread {
	protected static final String TAG = "BaseSendGCMDataToServerThread";
	
	
	/**
	 * Form pairs that run() sends; the field is protected so a subclass can add more pairs before
	 * start() is called.
	 */
	protected List<NameValuePair> mArray = new ArrayList<NameValuePair>();
	String mRegId;
	
	public BaseSendGCMDataToServerThread(String regId) {
		addNameValuePair(regId);
		mRegId = regId;
	}
	
	private void addNameValuePair(String regId) {
		mArray.add(new BasicNameValuePair("appid", String.valueOf(CriConfig.GCM_CRI_APP_ID))); 
		mArray.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceID()));
		mArray.add(new BasicNameValuePair("version", AppUtils.getVersionName()));
		mArray.add(new BasicNameValuePair("fid", "register"));
		mArray.add(new BasicNameValuePair("deviceToken", regId));
	}
	
	@Override
	public void run() {
		try {
			String sResp = NetworkUtils.sendServer(CriConfig.GCM_API_REGISTRATION, mArray);
			Log.d(TAG, "sent gcm data to server; resp=" + sResp);
			// The reply must be "true", ignoring case. Anything else is only logged and nothing is
			// stored, so regGCM uploads again on its next call.
			if (sResp.equalsIgnoreCase("true")) {
				//Remember this regId after registration complete
				AppUtils.putSharedPreferences("GCM_SHARED_PREF_KEY_VERSION", AppUtils.getPackageInfo().versionName);
				// This is the key that regGCM compares with the current registration id.
				AppUtils.putSharedPreferences("GCM_SHARED_PREF_KEY_REG_ID", mRegId);
			} else {
				Log.w(TAG, "sResp is not true; sResp=" + sResp);
			}
		} catch (Exception e) {
        	SystemUtils.handleException(TAG, "send gcm data to server error", e);
		}
	}

}
