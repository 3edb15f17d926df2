package com.pelsarix.archive.receiver;

import android.os.Handler;

/**
 * Receives the download codes that DownloadClipHelper sends (100 starting, 200 progress, 300
 * paused, 400 downloaded, 500 error) and hands them to its listener on the handler's thread.
 */
public class DownloadClipReceiver extends MyResultReceiver {

    public DownloadClipReceiver(Handler handler) {
        super(handler);
    }
}
