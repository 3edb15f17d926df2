package com.pelsarix.archive.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.helper.DownloadClipHelper;

/**
 * Starts the download of one clip: the intent carries the item and the receiver that hears its
 * progress. The download itself runs in DownloadClipHelper's task.
 */
public class DownloadClipService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			ResultReceiver receiver = intent.getParcelableExtra("receiver");
			DownloadItem item = intent.getParcelableExtra("item");
			DownloadClipHelper.downloadClip(this, receiver, item);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
