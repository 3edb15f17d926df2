package com.pelsarix.archive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.AlarmOverlayActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.manager.AlarmController;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.myutil.log.Logger;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The alarm's stored state, in the app's preferences.
 */
public class AppIcons {
    private static final String PREFS = "Alarm";
    private static final String KEY_ALARM_ON = "alarm_on";
    private static final String KEY_PENDING_ALARM = "pending_alarm";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_TIME = "time";
    private static final String KEY_REPEAT_COUNT = "repeat_count";
    private static final String KEY_DAYS = "days";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_REPEATING = "repeating";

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
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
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

    public static void setAlarmOn(boolean on) {
        preferences().edit().putBoolean(KEY_ALARM_ON, on).apply();
    }

    /**
     * Whether the alarm comes back on its days each week.
     */
    public static boolean isRepeating() {
        return preferences().getBoolean(KEY_REPEATING, false);
    }

    public static void setRepeating(boolean repeating) {
        preferences().edit().putBoolean(KEY_REPEATING, repeating).apply();
    }

    /**
     * Switches the alarm on with its settings: the channel's name (sound), "HH:mm", the repeat
     * count, the day names joined by ", " (weekly on those days; once without) and the volume (0
     * leaves the volume alone).
     */
    public static void saveAlarmSettings(String sound, String time, int repeatCount, String days, int volume) {
        preferences().edit().putString(KEY_SOUND, sound).putString(KEY_TIME, time).putInt(KEY_REPEAT_COUNT, repeatCount)
                .putString(KEY_DAYS, days).putInt(KEY_VOLUME, volume).putBoolean(KEY_ALARM_ON, true)
                .putBoolean(KEY_REPEATING, !TextUtils.isEmpty(days)).apply();
    }

    /**
     * Makes channelKey the alarm's channel, waiting for a playback service, and with schedule
     * sets the alarm for its next time.
     */
    public static void saveSoundSetting(String tag, String channelKey, boolean schedule) {
        Logger.info("%s: alarm plays channel %s", tag, channelKey);
        preferences().edit().putString(KEY_CHANNEL, channelKey).putString(KEY_PENDING_ALARM, channelKey).apply();
        if (schedule) {
            AlarmController.getInstance().schedule(ARApplication.getAppContext());
        }
    }

    public static void removeAlarm(String tag) {
        Logger.info("%s: alarm removed", tag);
        AlarmController.getInstance().cancel(ARApplication.getAppContext());
        clearPendingAlarm();
    }

    public static String getSoundName() {
        return preferences().getString(KEY_SOUND, "");
    }

    /**
     * The key of the stored channel named as the alarm's sound; "" when none is.
     */
    public static String getSoundUri() {
        for (ChannelBean channel : new ChannelRepository(ARApplication.getAppContext()).getChannels()) {
            if (getSoundName().equals(channel.getChannelName())) {
                return channel.getChannelKey();
            }
        }
        return "";
    }

    /**
     * The key of the channel the alarm plays; "" without an alarm.
     */
    public static String getAlarmChannel() {
        return preferences().getString(KEY_CHANNEL, "");
    }

    public static int getHour() {
        String time = preferences().getString(KEY_TIME, "");
        return time.isEmpty() ? 0 : Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute() {
        String time = preferences().getString(KEY_TIME, "");
        return time.isEmpty() ? 0 : Integer.parseInt(time.split(":")[1]);
    }

    public static String getTimeString() {
        return getTimeText(getHour(), getMinute());
    }

    public static String getTimeText(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static String getCurrentTimeText() {
        Calendar now = Calendar.getInstance();
        return getTimeText(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public static int getRepeatCount() {
        return preferences().getInt(KEY_REPEAT_COUNT, 0);
    }

    public static String getRepeatText(int repeatCount) {
        return repeatCount == 0 ? ARApplication.getAppContext().getString(R.string.custom_alarm_no_repeat)
                : ARApplication.getAppContext().getString(R.string.custom_alarm_repeat_count, repeatCount);
    }

    /**
     * Sunday to Saturday, short, in the device's language.
     */
    public static String[] getDayNames() {
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            names[i] = weekdays[Calendar.SUNDAY + i];
        }
        return names;
    }

    public static String getSelectedDaysString() {
        return preferences().getString(KEY_DAYS, "");
    }

    /**
     * The indexes in getDayNames of the names in days ("Mon, Wed" gives 1 and 3).
     */
    public static List<Integer> parseDayIndexes(String days) {
        List<Integer> indexes = new ArrayList<>();
        String[] names = getDayNames();
        for (int i = 0; i < names.length; i++) {
            if (!TextUtils.isEmpty(days) && ("," + days.replace(" ", "") + ",").contains("," + names[i] + ",")) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    public static String getDaysText(String days) {
        return TextUtils.isEmpty(days) ? ARApplication.getAppContext().getString(R.string.custom_alarm_once) : days;
    }

    public static int getVolume() {
        return preferences().getInt(KEY_VOLUME, 0);
    }

    public static String getVolumeText(int volume) {
        return volume == 0 ? ARApplication.getAppContext().getString(R.string.custom_alarm_sun_volume_control_off)
                : volume + "/" + getMaxVolume();
    }

    public static int getMaxVolume() {
        return audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static boolean hasNoVolumeControl() {
        return audioManager().isVolumeFixed();
    }

    /**
     * The alarm icon of the settings' alarm row: on or off.
     */
    public static int getIconRes() {
        return isAlarmEnabled() ? R.drawable.ic_alarm_on : R.drawable.ic_alarm_off;
    }

    public static void closeOverlay() {
        ActivityUtils.finishActivity(AlarmOverlayActivity.class);
    }

    private static AudioManager audioManager() {
        return (AudioManager) ARApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static SharedPreferences preferences() {
        return ARApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
