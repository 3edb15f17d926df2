package com.pelsarix.archive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.myutil.log.Logger;

/**
 * The alarm's stored state, in the app's preferences.
 */
public class AppIcons {
    private static final String PREFS = "Alarm";
    private static final String KEY_ALARM_ON = "alarm_on";
    private static final String KEY_PENDING_ALARM = "pending_alarm";

    /**
     * The key of the channel the alarm plays, while no playback service has taken the alarm up;
     * "" when none waits.
     */
    public static String getPendingAlarm() {
        return preferences().getString(KEY_PENDING_ALARM, "");
    }

    public static void clearPendingAlarm() {
        preferences().edit().remove(KEY_PENDING_ALARM).apply();
    }

    /**
     * Whether the user switched the alarm on.
     */
    public static boolean isAlarmEnabled() {
        return preferences().getBoolean(KEY_ALARM_ON, false);
    }

    /**
     * From Android 10 an app in the background may start its alarm screen only with the
     * permission to draw over other apps.
     */
    public static boolean hasStartPermission(String tag) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(ARApplication.getAppContext());
        Logger.info("%s: alarm start permission = %b", tag, granted);
        return granted;
    }

    /**
     * Whether an alarm waits for a playback service.
     */
    public static boolean hasAlarm(String tag) {
        boolean pending = !getPendingAlarm().isEmpty();
        Logger.info("%s: alarm pending = %b", tag, pending);
        return pending;
    }

    public static void recordStart(String tag) {
        Logger.info("%s: started with the alarm on", tag);
    }

    private static SharedPreferences preferences() {
        return ARApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
