/*
 * Logs whether the device is in power-save mode each time it receives a broadcast. The state is
 * read from PowerManager, not from the intent, so any intent delivered here triggers the same log
 * line.
 */
package com.pelsarix.archive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;

import com.pelsarix.myutil.log.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PowerSaveModeChangedReceiver extends BroadcastReceiver {

    public void logPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // getSystemService can return null, and in that case nothing is logged.
        if (powerManager != null) {
            Logger.log("power safe mode is %s", powerManager.isPowerSaveMode() ? "on" : "off");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logPowerSaveMode(context);
    }
}
