/*
 * Broadcast receiver whose onReceive only writes a debug log line and takes no other action on the
 * intent.
 */
package com.pelsarix.cricommonlibrary.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsarix.cricommonlibrary.log.Log;

public class GCMBaseBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = "GCMBaseBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
	}
}
