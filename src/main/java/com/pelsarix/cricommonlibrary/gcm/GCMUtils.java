/*
 * Static GCM helpers. regGCM gets or requests a registration id and hands an unconfirmed one to
 * BaseSendGCMDataToServerThread for upload. The activity overload of createNotification builds the
 * launch intent and delegates to the intent overload, which wraps it in a PendingIntent, sets
 * vibration and the channel, and posts the notification.
 */
package com.pelsarix.cricommonlibrary.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.text.TextUtils;

import com.pelsarix.cricommonlibrary.config.CriConfig;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;
import com.pelsarix.cricommonlibrary.util.SystemUtils;
import com.google.android.gcm.GCMRegistrar;

public class GCMUtils {
	private static final String TAG = "GCMUtils";
	
	@SuppressWarnings("deprecation")
	/**
	 * 
	 * @param c Context
	 * @param payload Payload message from server. Optional
	 * @param mBuilder
	 * @param classzz Entry Activity of the App
	 * @param notificationId
	 */
	public static void createNotification(Context c, String payload, NotificationCompat.Builder mBuilder,
			Class<? extends Activity> classzz,  int notificationId) {
		// Creates an Intent for the Activity
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);

		// SINGLE_TOP delivers the tap to an activity already on top instead of stacking a new
		// copy. The payload extra may be null.
		Intent notificationIntent = new Intent(c, classzz);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("payload", payload);


		// Adds the back stack for the Intent
		stackBuilder.addParentStack(classzz);

		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(notificationIntent);

		GCMUtils.createNotification(c, notificationIntent, mBuilder, notificationId);
	}
	
	public static void createNotification(Context c, Intent notificationIntent,  NotificationCompat.Builder mBuilder, int notificationId) {
		NotificationManager mNotificationManager =
			    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

		// Gets a PendingIntent that starts the given Intent
		PendingIntent resultPendingIntent =
		        PendingIntent.getActivity(c,
		            0,
		            notificationIntent,
		            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// The pattern alternates off and on times in milliseconds: 10 off and 100 on, repeated
		// three times, about 330 ms in all.
		long[] vibrates = {10, 100, 10, 100, 10, 100};
		mBuilder.setVibrate(vibrates);
		// Clearing the defaults keeps the default vibration from replacing the custom pattern.
		mBuilder.setDefaults(0);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the same activity,
		// so the newest payload extra replaces the one held by older notifications still shown.
		// FLAG_IMMUTABLE is required from Android 12.
		mBuilder.setContentIntent(resultPendingIntent);
		// From Android 8 a notification shows only on a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second one, so calling
			// this for each notification is allowed. The channel is named after the app label.
			mNotificationManager.createNotificationChannel(new NotificationChannel("gcm",
					c.getApplicationInfo().loadLabel(c.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			mBuilder.setChannelId("gcm");
		}
		// A later call with the same notificationId replaces this notification.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}
	
	public static void sendGcmDataToServer(String regId) {
		// Each call starts its own thread, and nothing stops two uploads from running at once.
		BaseSendGCMDataToServerThread thread = new BaseSendGCMDataToServerThread(regId);
		thread.start();
	}
	
	public static void regGCM(Context context) {
		try {
			// These throw when the device or the manifest lacks GCM support; the catch below
			// reports it and nothing is registered.
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);								
			final String regId = GCMRegistrar.getRegistrationId(context);
			if (TextUtils.isEmpty(regId)) {
				Log.d(TAG, "regGCM; GCMRegistrar.register");
				// Registration is asynchronous, and the new id goes to the intent service, not to
				// this method.
				GCMRegistrar.register(context, CriConfig.GCM_PROJECT_ID);
			} else {
				Log.d(TAG, "regGCM ; Already registered; projectId=" + CriConfig.GCM_PROJECT_ID + ", regId=" + regId);
				
				String sRegIdOnServer = AppUtils.getSharedPreferencesString("GCM_SHARED_PREF_KEY_REG_ID", "");
				// The stored id is written only after the server replied "true". An empty default
				// or an older id therefore means this id was never confirmed; for example, ""
				// against a fresh id triggers an upload.
				if (!sRegIdOnServer.equals(regId)) {
					sendGcmDataToServer(regId);
				}
			}
		}
        catch(Exception e) {
        	SystemUtils.handleException(TAG, "regGCM error; ", e);
        }
	}
}
