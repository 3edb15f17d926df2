/*
 * Routes two broadcast actions to two separate listeners: the playback action fires a change event
 * and the alert action fires an alert event.
 */
package com.pelsarix.archive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsarix.archive.listener.OnPlaybackChangeListener;
import com.pelsarix.archive.listener.OnRequireAlertListener;

public class PlaybackReceiver extends BroadcastReceiver {

	private OnPlaybackChangeListener playbackChangeListener;
	private OnRequireAlertListener playbackAlertListener;
	public void setOnPlaybackChangeListener(OnPlaybackChangeListener listener) {
		playbackChangeListener=listener;
	}
	
	/**
	 * Setting a listener again replaces the earlier one, and passing null turns that event off.
	 */
	public void setOnRequireAlertListener(OnRequireAlertListener listener){
		playbackAlertListener=listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// At most one listener fires per broadcast, and any other action is ignored.
		if (playbackChangeListener!=null&&intent.getAction().equals("com.pelsarix.archive.playbackbroadcast")){
			playbackChangeListener.OnDidChangeEvent();
		}else if (playbackAlertListener!=null&&intent.getAction().equals("com.pelsarix.archive.playbackalertbroadcast")){
			playbackAlertListener.OnRequireAlertEvent();
		}
	}

}
