package com.pelsarix.archive.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * The screen for the alarm: on, over the lock screen and kept on while shown.
 */
public class ScreenUtils {

    public static void wakeUpScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
