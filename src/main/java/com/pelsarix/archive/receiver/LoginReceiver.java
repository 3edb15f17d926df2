/*
 * Forwards every broadcast it receives to its one login listener as a login event, without reading
 * the intent.
 */
package com.pelsarix.archive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsarix.archive.listener.OnLoginListener;

public class LoginReceiver extends BroadcastReceiver {

	private OnLoginListener onLoginListener;
	
	public void setOnLoginListener(OnLoginListener listener) {
		onLoginListener=listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener set, the broadcast is ignored.
		if (onLoginListener!=null){
			onLoginListener.OnDidLoginEvent();
		}
	}

}
