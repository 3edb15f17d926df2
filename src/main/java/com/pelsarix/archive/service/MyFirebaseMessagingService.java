/*
 * Turns Firebase Cloud Messaging callbacks into app behaviour: the title and body of a received
 * message's notification are posted as a system notification that opens MainActivity, and a newly
 * issued token is handed to GCMUtils for upload. showNotification builds the notification for
 * channel "fcm", creates that channel on Android O and later before posting, and always posts
 * under the same id, so a newer message replaces one still on screen.
 */
package com.pelsarix.archive.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsarix.cricommonlibrary.gcm.GCMUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    @Override
    public void onNewToken(String s) {
        // Firebase calls this whenever it issues a new registration token, so the server copy is
        // refreshed on each change.
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
        // the push servlet keeps it per device, as for a GCM registration
        GCMUtils.sendGcmDataToServer(token);
    }

    private void showNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, activities above it are cleared rather than
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE sets the mutability explicitly, which apps targeting Android 12 or later
        // must do; FLAG_ONE_SHOT lets the intent be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "fcm")
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder.setChannelId("fcm");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not duplicate it, so calling this
            // for every message is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("fcm",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 4 makes each post replace the previous notification from this service.
        notificationManager.notify(4, notificationBuilder.build());
    }
}
