/*
 * Covers push handling under Robolectric. FCM messages and new tokens go through
 * MyFirebaseMessagingService. GCM messages and registrations go through the broadcast that starts
 * GCMIntentService. The connectivity and time-change receivers are covered too. The
 * StubBackend.Server rule provides the server that the tests read registered push tokens from.
 * GCMIntentServiceUnderTest replays Android's delivery path in order: broadcast, then service
 * start, then onHandleIntent. Results are read from the shadow NotificationManager, the
 * application's recorded service starts and ShadowLog.
 */
package com.pelsarix.archive.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsarix.archive.GCMIntentService;
import com.pelsarix.archive.MainActivity;
import com.pelsarix.archive.R;
import com.pelsarix.archive.SplashScreenActivity;
import com.pelsarix.archive.StubBackend;
import com.pelsarix.archive.fragment.SearchFragmentTest;
import com.pelsarix.archive.service.ContentUpdateService;
import com.pelsarix.archive.service.MyFirebaseMessagingService;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages, push registration and the system broadcasts the app listens to. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StubBackend.Server server = new StubBackend.Server();

    @Test
    public void aPushMessageOfEitherServiceShowsANotificationThatOpensTheApp() {
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.title", "New episode");
        fcm.putString("gcm.n.body", "Morning Talk is up");
        // The gcm.n.* keys make the RemoteMessage carry a notification title and body, as one that
        // arrives through FCM would.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The FCM notification is read back by the id it is posted under, then checked for its
        // channel, text and target.
        Notification shown = shadowOf(notifications).getNotification(4);
        assertEquals("fcm", shown.getChannelId());
        assertEquals("Morning Talk is up", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An FCM notification opens MainActivity, while the GCM one below opens
        // SplashScreenActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent gcm = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("payload", "Night Songs is up");
        new GCMIntentServiceUnderTest().handle(gcm);
        // Found by its text among all notifications posted so far, not by id.
        Notification pushed = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Night Songs is up".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().get();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(pushed.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSecondGcmPushOpensTheAppWithItsOwnPayload() {
        new GCMIntentServiceUnderTest().handle(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("payload", "first"));
        new GCMIntentServiceUnderTest().handle(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("payload", "second"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "second".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().get();
        // The second notification's intent carries "second", so a later push does not reuse the
        // extras of the first one's intent.
        assertEquals("second", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("payload"));
    }

    @Test
    public void aGcmRegistrationReachesTheServerWithTheDeviceIdAndToken() throws Exception {
        // Fixing ANDROID_ID gives the device id that the server is then queried with.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "push-token-7");
        new GCMIntentServiceUnderTest().handle(registration);
        // Both checks poll, because sending the token to the server and saving it under
        // GCM_SHARED_PREF_KEY_REG_ID need not be finished when handle returns.
        SearchFragmentTest.waitFor(() -> "push-token-7".equals(server.get().getPushToken("device-42")));
        SearchFragmentTest.waitFor(() -> "push-token-7".equals(AppUtils.getSharedPreferencesString("GCM_SHARED_PREF_KEY_REG_ID", "")));
    }

    @Test
    public void aNewFcmTokenReachesTheServerWithTheDeviceId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-9");
        // The FCM token is also stored on the server under the device id set above.
        StubBackend.waitFor(() -> "fcm-token-9".equals(server.get().getPushToken("device-42")));
    }

    @Test
    public void backOnlineSyncsAndATimeChangeIsLogged() {
        // Logging is switched on and ShadowLog cleared, so logged() only sees lines from this
        // test.
        Log.setEnable(true);
        ShadowLog.clear();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored after the offline step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // offline: no sync
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no active network, the connectivity broadcast starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // online: sync
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logged("NetworkChangedReceiver: network connection type"));
        // Once back online, the receiver starts ContentUpdateService.
        assertEquals(ContentUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(logged("TimeChangedReceiver: device time was changed"));
        assertTrue(logged("Analytics event: " + app.getString(R.string.ga_system_time_messed)));
    }

    private static boolean logged(String text) {
        // Substring match against the message of every captured log entry.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * The push service's broadcast as Android delivers it: the manifest's receiver starts the
     * intent service, which is created, then handed the intent.
     */
    private class GCMIntentServiceUnderTest {
        void handle(Intent intent) {
            // The package name as category makes the broadcast match this app's receiver for the
            // push service's action.
            app.sendBroadcast(intent.addCategory(app.getPackageName()));
            StubBackend.idle();
            // Robolectric records the receiver's service start without running it, so the started
            // intent is taken and the service is built by hand.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
            GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
            try {
                // onHandleIntent is protected in GCMBaseIntentService, so it is invoked by
                // reflection with the started intent, on the test thread.
                java.lang.reflect.Method handle = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, started);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
