package com.pelsarix.archive.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.service.ARPlaybackService;
import com.pelsarix.myutil.log.Logger;

/**
 * The sleep timer: counts down the chosen minutes and stops the playback when they run out: a
 * live channel at once, a clip at once or, with the choice to finish it, at its end. The seconds
 * left are published each second; 0 while no timer runs.
 */
public class SleepTimerManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final MutableLiveData<Integer> remainingTime = new MutableLiveData<>(0);
    private static int selectedIndex = 0;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int left = remainingTime.getValue() - 1;
            remainingTime.setValue(left);
            if (left > 0) {
                handler.postDelayed(this, 1000);
            } else {
                Logger.info("SleepTimerManager: time is up, stop playback");
                selectedIndex = 0;
                Context context = ARApplication.getAppContext();
                ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
                if (info.isClip() && info.isActive()) {
                    context.startService(new Intent(context, ARPlaybackService.class).setAction(ARPlaybackService.ACTION_SLEEP));
                } else {
                    ARPlaybackManager.sendLiveCommand(context, KeyEvent.KEYCODE_MEDIA_STOP);
                }
            }
        }
    };

    /**
     * Replaces a running timer. index is the chosen option in the settings' list.
     */
    public static void start(int index, int minutes) {
        handler.removeCallbacks(tick);
        selectedIndex = index;
        remainingTime.setValue(minutes * 60);
        handler.postDelayed(tick, 1000);
    }

    public static void cancel() {
        handler.removeCallbacks(tick);
        selectedIndex = 0;
        remainingTime.setValue(0);
    }

    /**
     * The option of the running timer; 0 (the cancel option) while none runs.
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static LiveData<Integer> getRemainingTime() {
        return remainingTime;
    }
}
