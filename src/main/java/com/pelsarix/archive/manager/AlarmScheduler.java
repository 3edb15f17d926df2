package com.pelsarix.archive.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pelsarix.myutil.log.Logger;

/**
 * Hands the app's alarm to one subscriber. The alarm arrives as a broadcast of ACTION_ALARM with
 * its "enabled" flag and "time_key"; a subscriber hears it while subscribed.
 */
public class AlarmScheduler {
    public static final String ACTION_ALARM = "com.pelsarix.archive.ALARM";

    private static AlarmScheduler instance;

    private Context context;
    private BroadcastReceiver receiver;

    public interface AlarmListener {
        void onAlarm(boolean enabled, String timeKey);
    }

    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    private AlarmScheduler() {
    }

    /**
     * Replaces an earlier subscriber. The receiver is registered on context, so it goes with it.
     */
    public synchronized void subscribe(Context context, AlarmListener listener) {
        unsubscribe();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onAlarm(intent.getBooleanExtra("enabled", false), intent.getStringExtra("time_key"));
            }
        };
        this.context = context;
        IntentFilter filter = new IntentFilter(ACTION_ALARM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        Logger.info("AlarmScheduler: subscribed");
    }

    /**
     * Hands the alarm to the subscriber, if one is subscribed.
     */
    public void publish(Context context, boolean enabled, String timeKey) {
        context.sendBroadcast(new Intent(ACTION_ALARM).setPackage(context.getPackageName())
                .putExtra("enabled", enabled).putExtra("time_key", timeKey));
    }

    /**
     * Does nothing without a subscriber.
     */
    public synchronized void unsubscribe() {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
        context = null;
        Logger.info("AlarmScheduler: unsubscribed");
    }
}
