package com.pelsarix.myutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pelsarix.myutil.log.Logger;

/**
 * The system's battery optimisation settings, where the user lets the app run in the background
 * (from API 23).
 */
public class BatteryOptimizationUtils {

    /**
     * With allList the list of all apps opens, otherwise the system asks about this app alone.
     */
    public static void openSettings(Activity activity, boolean allList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = allList ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                : new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        android.net.Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("BatteryOptimizationUtils: no settings screen for %s", intent.getAction());
        }
    }
}
