package com.pelsarix.archive.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.AlarmOverlayActivity;
import com.pelsarix.archive.service.PlaybackService;
import com.pelsarix.archive.util.AppIcons;
import com.pelsarix.myutil.log.Logger;

import java.util.Calendar;
import java.util.List;

/**
 * The alarm's clock. schedule sets the system alarm for the next stored time and starts
 * PlaybackService, which takes the alarm's channel up; when the alarm goes off, it starts that
 * service again (Android may have stopped it since), which takes the alarm up once more and has
 * AlarmScheduler hand it the alarm; it plays the channel, and AlarmOverlayActivity shows.
 */
public class AlarmController {
    private static AlarmController instance;

    private Listener listener;

    /**
     * The overlay while it is shown: the status of the alarm's playback.
     */
    public interface Listener {
        void setStatusText(boolean error, String text);
    }

    /**
     * The system alarm's receiver.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlarmController.getInstance().onAlarm(context);
        }
    }

    public static synchronized AlarmController getInstance() {
        if (instance == null) {
            instance = new AlarmController();
        }
        return instance;
    }

    private AlarmController() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets the system alarm for the next stored time: on one of the stored days, or the next such
     * time of any day without days.
     */
    public void schedule(Context context) {
        long time = nextTime(AppIcons.getHour(), AppIcons.getMinute(), AppIcons.parseDayIndexes(AppIcons.getSelectedDaysString()));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, null), operation(context));
        Logger.info("AlarmController: alarm set for %tc", time);
        context.startService(new Intent(context, PlaybackService.class));
    }

    public void cancel(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation(context));
    }

    /**
     * Plays the channel at the stored volume (0 leaves it) and shows the overlay; a weekly alarm
     * is set again for its next day.
     */
    void onAlarm(Context context) {
        Logger.info("AlarmController: alarm goes off");
        int volume = AppIcons.getVolume();
        if (volume > 0) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        // the alarm waits for the service again, which takes it up as it starts
        AppIcons.saveSoundSetting("AlarmController", AppIcons.getAlarmChannel(), false);
        context.startService(new Intent(context, PlaybackService.class).setAction(AlarmScheduler.ACTION_ALARM));
        context.startActivity(new Intent(context, AlarmOverlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (AppIcons.isRepeating()) {
            schedule(context);
        }
    }

    /**
     * The overlay's status button pauses the playing channel or plays it again.
     */
    public void handleStatusClick() {
        Context context = ARApplication.getAppContext();
        ARPlaybackManager.PlaybackInfo info = ARPlaybackManager.getInstance().getPlaybackInfo();
        boolean playing = info != null && info.isActive();
        ARPlaybackManager.sendLiveCommand(context, playing ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY);
        if (listener != null) {
            listener.setStatusText(playing, playing ? null : info == null ? "" : info.getCurrentTitle());
        }
    }

    public void stopAlarm(String tag, boolean stopPlayback, boolean closeOverlay) {
        Logger.info("%s: stop alarm", tag);
        if (stopPlayback) {
            ARPlaybackManager.sendLiveCommand(ARApplication.getAppContext(), KeyEvent.KEYCODE_MEDIA_STOP);
        }
        if (closeOverlay) {
            AppIcons.closeOverlay();
        }
    }

    private static PendingIntent operation(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The first time after now at hour:minute on one of days (0 Sunday to 6 Saturday), or on any
     * day without days.
     */
    private static long nextTime(int hour, int minute, List<Integer> days) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        while (time.getTimeInMillis() <= System.currentTimeMillis()
                || (!days.isEmpty() && !days.contains(time.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))) {
            time.add(Calendar.DATE, 1);
        }
        return time.getTimeInMillis();
    }
}
