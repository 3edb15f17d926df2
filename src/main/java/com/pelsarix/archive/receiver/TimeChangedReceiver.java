/*
 * On any broadcast it receives, writes a log line and sends an analytics event identified by a
 * string resource, without reading the intent.
 */
package com.pelsarix.archive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsarix.archive.R;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.myutil.log.Logger;

public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("TimeChangedReceiver: device time was changed");
        Analytics.logEvent(R.string.ga_system_time_messed);
    }
}
