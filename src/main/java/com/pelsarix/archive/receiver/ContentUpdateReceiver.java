/*
 * Turns any broadcast it receives into a call on its one registered data-update listener, without
 * looking at the intent's action or extras.
 */
package com.pelsarix.archive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsarix.archive.listener.OnDataDidUpdateListener;

public class ContentUpdateReceiver extends BroadcastReceiver {

	private OnDataDidUpdateListener mOnDataDidUpdateListener;
	
	public void setOnDataDidUpdateListener(OnDataDidUpdateListener listener) {
		mOnDataDidUpdateListener=listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast that arrives before a listener is set is dropped, not queued.
		if (mOnDataDidUpdateListener!=null){
			mOnDataDidUpdateListener.OnDidUpdateEvent();
		}
	}

}
