/*
 * Handles push callbacks from the base service. onMessage takes the "payload" string extra, builds
 * a plain auto-cancelling notification and passes it to GCMUtils with the splash screen class and
 * the configured app ID. onRegistered logs the new registration ID and forwards it to
 * GCMUtils.sendGcmDataToServer. CreateBigPictureNotification builds a richer notification off the
 * main thread: it downloads an image from a URL, sets it as the big picture and opens a landing
 * URL when tapped.
 */
package com.pelsarix.archive;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.gcm.CclGCMBaseIntentService;
import com.pelsarix.cricommonlibrary.gcm.GCMUtils;
import com.pelsarix.cricommonlibrary.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Intent Service handling GCM registration and push messages.
 */
public class GCMIntentService extends CclGCMBaseIntentService {

    protected static final String TAG = "GCMIntentService";

    public GCMIntentService() {
    }

    /**
     * Method is called when the Application receives a push notification.
     * Shows the payload as a plain notification that opens the splash screen.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // If the extra is absent, message is null and the notification has no body text.
        String message = intent.getStringExtra("payload");
        // notifies user

        NotificationCompat.Builder baseBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_archive)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message).setAutoCancel(true);
        
        // Passes the prebuilt builder, the activity to open and the app ID, and leaves posting the
        // notification to GCMUtils.
        GCMUtils.createNotification(context, message, baseBuilder, SplashScreenActivity.class,
                CriConfig.GCM_CRI_APP_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered; regId=" + registrationId);
        // Forwards the registration ID without checking it.
        GCMUtils.sendGcmDataToServer(registrationId);
    }

    /**
     * The constructor sets all four fields once, and doInBackground only reads them; the context
     * supplies resources and the notification target.
     */
    public class CreateBigPictureNotification extends AsyncTask<Void, Void, Void> {

        String imgUrl = null;
        String landingUrl = null;
        String msg = null;
        Context context = null;

        public CreateBigPictureNotification(
                String content, String imgUrl,
                String landingUrl, Context con) {

            this.imgUrl = imgUrl;
            this.landingUrl = landingUrl;
            msg = content;
            context = con;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap remote_picture = null;
            // Create BigPictureStyle notification
            
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setBigContentTitle(context.getResources().getString(R.string.app_name));
            notiStyle.setSummaryText(msg);
            
            // Retrieve bitmap from URL to create android rich notification
            InputStream in = null;
            // Only IOException is caught; after such a failure remote_picture stays null and the
            // notification is still built with it.
            try {
                in = (InputStream) new URL(imgUrl)
                                .getContent();
                remote_picture = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally whether or not decoding succeeded, and an error
                // while closing is only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
           // Set big picture for notification's content
            notiStyle.bigPicture(remote_picture);
            
            // Tapping the notification sends a VIEW intent for the landing URL, not an intent to
            // open an activity of this app.
            Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
            
            Bitmap icon = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.ic_launcher_archive);
            
            NotificationCompat.Builder baseBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher_archive).setLargeIcon(icon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(msg).setStyle(notiStyle).setAutoCancel(true);

            // API 16 and above get the highest priority; older versions get the compat high
            // priority instead.
            if (Build.VERSION.SDK_INT >= 16) {
                baseBuilder.setPriority(Notification.PRIORITY_MAX);
            } else {
                baseBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }

            // This overload takes the prepared result intent rather than an activity class.
            GCMUtils.createNotification(context, resultIntent, baseBuilder, CriConfig.GCM_CRI_APP_ID);
            return null;
        }

    }
}
