package com.pelsarix.archive.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.manager.ARPlaybackManager.PlaybackState;
import com.pelsarix.myutil.log.Logger;

/**
 * The media notification of the live player: the title playing, its status and play or pause and
 * stop buttons, which go to the media session. While it plays, the service is a foreground
 * media playback service.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "live";
    private static final int NOTIFICATION_ID = 91;

    private final Context context;
    private final MediaSessionManager mediaSession;
    private final NotificationManager notificationManager;
    private boolean mainActivityMissing;
    private boolean released;

    public NotificationHelper(Context context, MediaSessionManager mediaSession) {
        this.context = context;
        this.mediaSession = mediaSession;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.status_live), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * When MainActivity is not running (the alarm started the playback), a tap on the
     * notification starts the app as its launcher does; otherwise it brings MainActivity back.
     */
    public void setMainActivityMissing(boolean mainActivityMissing) {
        this.mainActivityMissing = mainActivityMissing;
    }

    public void showBuffering() {
        updateStatus(PlaybackState.Buffering);
    }

    /**
     * Pause leaves the foreground and keeps the notification, to play again from it; every other
     * status keeps the service in the foreground. Nothing shows after release.
     */
    public void updateStatus(PlaybackState status) {
        if (released) {
            return;
        }
        Notification notification = build(status);
        if (status == PlaybackState.Pause) {
            stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(notification);
        }
    }

    /**
     * Playback has stopped: the notification goes, and the next playback starts with MainActivity
     * taken as running.
     */
    public void dismiss() {
        mainActivityMissing = false;
        hide();
    }

    public void hide() {
        stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * The service is going: the notification goes and no later update shows it again.
     */
    public void release() {
        dismiss();
        released = true;
    }

    private Notification build(PlaybackState status) {
        boolean canPlay = status == PlaybackState.Pause || status == PlaybackState.Error;
        PendingIntent stop = mediaButton(PlaybackStateCompat.ACTION_STOP);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_archive)
                .setContentTitle(ARPlaybackManager.getInstance().getPlaybackInfo().getCurrentTitle())
                .setContentText(context.getString(statusText(status)))
                .setContentIntent(contentIntent())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(canPlay ? R.drawable.statusbar_playbtn : R.drawable.statusbar_pausebtn,
                        context.getString(R.string.status_toggle),
                        mediaButton(canPlay ? PlaybackStateCompat.ACTION_PLAY : PlaybackStateCompat.ACTION_PAUSE))
                .addAction(R.drawable.statusbar_stopbtn, context.getString(R.string.status_stop_action), stop)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(stop))
                .build();
    }

    private static int statusText(PlaybackState status) {
        switch (status) {
            case Playing:
                return R.string.status_live;
            case Pause:
                return R.string.status_stop;
            case Error:// retrying
            case UpdateChannel:
                return R.string.network_connecting;
            default:
                return R.string.status_buffering;
        }
    }

    private PendingIntent contentIntent() {
        Intent intent;
        if (mainActivityMissing) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The library's media button intent has no mutability flag, which Android 12 refuses; from
     * there the same intent is made immutable here. Null without a media button receiver.
     */
    private PendingIntent mediaButton(long action) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return MediaButtonReceiver.buildMediaButtonPendingIntent(context, action);
        }
        ComponentName receiver = MediaButtonReceiver.getMediaButtonReceiverComponent(context);
        if (receiver == null) {
            return null;
        }
        int keyCode = PlaybackStateCompat.toKeyCode(action);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(receiver)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Android 12 refuses a start in the foreground from the background: then the notification
     * only shows.
     */
    private void startForeground(Notification notification) {
        if (!(context instanceof Service)) {
            notificationManager.notify(NOTIFICATION_ID, notification);
            return;
        }
        Service service = (Service) context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(NOTIFICATION_ID, notification);
            }
        } catch (IllegalStateException e) {
            Logger.error(e, "NotificationHelper: startForeground");
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private void stopForeground(boolean removeNotification) {
        if (context instanceof Service) {
            ((Service) context).stopForeground(removeNotification);
        }
    }
}
